/*
 * Adds a bar of four drop-down headers (house, room, receipt path, review status) on top of
 * BaseFilterView, which supplies the layout binding, shared click handling and hide. A header tap
 * stores its index in filterPosition and passes it to groupClickListener. setFilterAdapter then
 * builds a list from the options stored at that index of filterData, so setFilterData must come
 * first. Choosing an option writes its label into the matching header, reports the FilterBean to
 * itemClickListener and closes the drop-down. The parallel lists of header views, label ids and
 * arrows share the index order of the POSITION constants.
 */
package com.dravolio.enterprise.widgets.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.FilterBaseAdapter;
import com.dravolio.enterprise.model.FilterBean;
import com.dravolio.enterprise.model.FilterData;
import com.dravolio.enterprise.utils.AnimatorUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportFilterView extends BaseFilterView {
    /**
     * 房产
     */
    public static final int POSITION_FILTER_HOUSE = 0;
    /**
     * 房间
     */
    public static final int POSITION_FILTER_ROOM = 1;

    /**
     * 收款方式
     */
    public static final int POSITION_FILTER_PATH = 2;

    /**
     * 审核状态
     */
    public static final int POSITION_FILTER_REVIEW = 3;

    private Context mContext;
    private FilterBaseAdapter filterAdapter;
    private FilterData filterData;
    private FilterBean currFilterInfo;

    private LinearLayout ll_filter_house;
    private TextView tv_filter_house_title;
    private ImageView iv_filter_house_arrow;

    private LinearLayout ll_filter_room;
    private TextView tv_filter_room_title;
    private ImageView iv_filter_room_arrow;

    private LinearLayout ll_filter_receipt_path;
    private TextView tv_filter_receipt_path_title;
    private ImageView iv_filter_receipt_path_arrow;

    private LinearLayout ll_filter_review;
    private TextView tv_filter_review_title;
    private ImageView iv_filter_review_arrow;


    /**
     * 当前选中的筛选项位置
     */
    private int filterPosition = -1;

    /**
     * Parallel lists indexed by the POSITION constants, filled once in initView in the order
     * house, room, receipt path, review.
     */
    private List<TextView> filterLabelTvs = new ArrayList<>();
    private List<Integer> filterLabelIds = new ArrayList<>();
    private List<ImageView> filterIvs = new ArrayList<>();

    public ReportFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindView(context);
    }

    public ReportFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindView(context);
    }

    private void bindView(Context context) {
        mContext = context;
        // Inflates the report layout through the base class before initView looks up its children.
        super.bindView(mContext, R.layout.view_filter_report);
        initView();
        initListener();
    }

    @Override
    public void initView() {
        super.initView();
        ll_filter_house = findViewById(R.id.ll_filter_house);
        tv_filter_house_title = findViewById(R.id.tv_filter_house_title);
        iv_filter_house_arrow = findViewById(R.id.iv_filter_house_arrow);

        ll_filter_room = findViewById(R.id.ll_filter_room);
        tv_filter_room_title = findViewById(R.id.tv_filter_room_title);
        iv_filter_room_arrow = findViewById(R.id.iv_filter_room_arrow);

        ll_filter_receipt_path = findViewById(R.id.ll_filter_receipt_path);
        tv_filter_receipt_path_title = findViewById(R.id.tv_filter_receipt_path_title);
        iv_filter_receipt_path_arrow = findViewById(R.id.iv_filter_receipt_path_arrow);

        ll_filter_review = findViewById(R.id.ll_filter_review);
        tv_filter_review_title = findViewById(R.id.tv_filter_review_title);
        iv_filter_review_arrow = findViewById(R.id.iv_filter_review_arrow);

        filterLabelTvs.add(tv_filter_house_title);
        filterLabelTvs.add(tv_filter_room_title);
        filterLabelTvs.add(tv_filter_receipt_path_title);
        filterLabelTvs.add(tv_filter_review_title);
        filterLabelIds.add(R.string.text_house_name);
        filterLabelIds.add(R.string.text_room_name);
        filterLabelIds.add(R.string.text_receipt_path_all);
        filterLabelIds.add(R.string.text_review_all);
        filterIvs.add(iv_filter_house_arrow);
        filterIvs.add(iv_filter_room_arrow);
        filterIvs.add(iv_filter_receipt_path_arrow);
        filterIvs.add(iv_filter_review_arrow);
    }

    @Override
    public void initListener() {
        super.initListener();
        ll_filter_house.setOnClickListener(this);
        ll_filter_room.setOnClickListener(this);
        ll_filter_receipt_path.setOnClickListener(this);
        ll_filter_review.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The base class handles shared clicks first. A tap on the mask background then returns
        // early, so groupClickListener is not told about it. An id matching none of the cases
        // leaves filterPosition unchanged, so the listener receives the previous index.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_filter_house:
                filterPosition = POSITION_FILTER_HOUSE;
                break;
            case R.id.view_mask_bg:
                return;
            case R.id.ll_filter_room:
                filterPosition = POSITION_FILTER_ROOM;
                break;
            case R.id.ll_filter_receipt_path:
                filterPosition = POSITION_FILTER_PATH;
                break;
            case R.id.ll_filter_review:
                filterPosition = POSITION_FILTER_REVIEW;
                break;
        }
        if (null != groupClickListener) {
            groupClickListener.itemClick(filterPosition);
        }
    }

    @Override
    public void resetViewStatus() {
        // Resets all four arrows to the drop-down icon without animation.
        for (int i = 0; i < 4; i++) {
            filterIvs.get(i).setImageResource(R.drawable.ic_filter_drop_down);
        }
    }

    @Override
    public void setFilterAdapter(FilterBaseAdapter filterAdapter) {
        this.filterAdapter = filterAdapter;
        // The list is built from the option list at filterPosition. For example, tapping the room
        // header gives index 1 and the room options.
        this.filterAdapter = new FilterBaseAdapter(mContext, filterData.getFilterinfos().get(filterPosition));
        this.filterAdapter.setOnItemClickListener((itemView, viewHolder, position) -> {
            // Looks up the tapped option in filterData by the current filterPosition and the item
            // position, then sets the header text, notifies the listener, marks the option
            // selected and closes the drop-down.
            currFilterInfo = filterData.getFilterinfos().get(filterPosition).get(position);
            setFilterText(filterLabelTvs.get(filterPosition), currFilterInfo);
            if (null != itemClickListener) {
                itemClickListener.itemClick(currFilterInfo);
            }
            this.filterAdapter.setSelected(currFilterInfo);
            hide();//关闭下拉选择框
        });
        super.setFilterAdapter(this.filterAdapter);
    }

    private void setFilterText(TextView title, FilterBean filterInfo) {
        // A null bean leaves the header text as it was.
        if (null == filterInfo) {
            return;
        }
        title.setText(filterInfo.getLabel());
    }

    @Override
    public void setFilterData(Context context, FilterData filterData) {
        super.setFilterData(context, filterData);
        // Kept for setFilterAdapter, which reads the option lists by filterPosition.
        this.filterData = filterData;
    }

    /***
     * 设置当前筛选条件的信息
     */
    public void setCurrFilterData(int position, List<FilterBean> filterPositions) {
        //选中项
        currFilterInfo = filterPositions.get(0);
        //设置title
        setFilterText(filterLabelTvs.get(position), currFilterInfo);
    }

    @Override
    public void rotateArrowUp(int position) {
        // -1 means no header has been chosen, so there is no arrow to rotate.
        if (position == -1) {
            return;
        }
        AnimatorUtils.rotateArrow(filterIvs.get(position), AnimatorUtils.AnimationUp);
    }

    @Override
    public void rotateArrowDown(int position) {
        if (position == -1) {
            return;
        }
        AnimatorUtils.rotateArrow(filterIvs.get(position), AnimatorUtils.AnimationDown);
    }
}
