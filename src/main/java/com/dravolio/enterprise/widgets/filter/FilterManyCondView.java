/*
 * Turns the base filter panel into a bar with two condition groups, each with a title and an
 * arrow, backed by one list of FilterBean per group inside FilterData. Tapping a group only
 * records its position and reports it to the group listener. When show is called, the overridden
 * setFilterAdapter rebuilds the list for the recorded group. Picking an item stores it as that
 * group's selection, updates the group title, reports it to the item listener and hides the panel.
 * setFilterData and setFilterCondData must supply the group lists before a group is opened.
 */
package com.dravolio.enterprise.widgets.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.FilterBaseAdapter;
import com.dravolio.enterprise.model.FilterBean;
import com.dravolio.enterprise.model.FilterData;
import com.dravolio.enterprise.utils.AnimatorUtils;

import java.util.List;

public class FilterManyCondView extends BaseFilterView {

    /**
     * Group indices. They serve both as indices into FilterData's outer list and as the cases of
     * the arrow hooks.
     */
    public static final int POSITION_FILTER_COND1 = 0;
    public static final int POSITION_FILTER_COND2 = 1;

    private Context mContext;

    public LinearLayoutCompat ll_top;
    private LinearLayout ll_filter_cond1;
    private TextView tv_filter_cond_title1;
    private ImageView iv_filter_arrow1;
    private LinearLayout ll_filter_cond2;
    private TextView tv_filter_cond_title2;
    private ImageView iv_filter_arrow2;

    private FilterBaseAdapter filterAdapter;
    private FilterData filterData;
    private List<List<FilterBean>> lists;

    /**
     * This class's own record of the chosen group, set by group taps and read by setFilterAdapter
     * to choose both the list and the stored selection.
     */
    private int filterPosition = -1;
    /**
     * Current selection per group. It is null until setFilterCondData or an item tap assigns it,
     * and it is handed to the adapter to mark the selected row.
     */
    private FilterBean filterInfo1;
    private FilterBean filterInfo2;


    public FilterManyCondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindView(context);
    }

    public FilterManyCondView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindView(context);
    }

    /**
     * The base inflates view_filter_many_cond into this view, so that layout must also hold the
     * base's mask, content and recycler IDs.
     */
    private void bindView(Context context) {
        this.mContext = context;
        super.bindView(context, R.layout.view_filter_many_cond);

        initView();
        initListener();
    }


    @Override
    public void initView() {
        super.initView();

        ll_top = findViewById(R.id.ll_top);
        ll_filter_cond1 = findViewById(R.id.ll_filter_cond1);
        tv_filter_cond_title1 = findViewById(R.id.tv_filter_cond_title1);
        iv_filter_arrow1 = findViewById(R.id.iv_filter_arrow1);
        ll_filter_cond2 = findViewById(R.id.ll_filter_cond2);
        tv_filter_cond_title2 = findViewById(R.id.tv_filter_cond_title2);
        iv_filter_arrow2 = findViewById(R.id.iv_filter_arrow2);
    }

    @Override
    public void initListener() {
        super.initListener();

        ll_filter_cond1.setOnClickListener(this);
        ll_filter_cond2.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The base handles the mask tap by hiding the panel; group taps reach the cases below.
        super.onClick(view);

        switch (view.getId()) {
            // Only the position is recorded and reported; nothing is opened here.
            case R.id.ll_filter_cond1:
                filterPosition = POSITION_FILTER_COND1;

                if (groupClickListener != null) {
                    groupClickListener.itemClick(filterPosition);
                }
                break;

            case R.id.ll_filter_cond2:
                filterPosition = POSITION_FILTER_COND2;

                if (groupClickListener != null) {
                    groupClickListener.itemClick(filterPosition);
                }
                break;
        }
    }


    @Override
    public void resetViewStatus() {
        // Both arrows get the drop-down icon before show or hide rotates one of them.
        iv_filter_arrow1.setImageResource(R.drawable.ic_filter_drop_down);
        iv_filter_arrow2.setImageResource(R.drawable.ic_filter_drop_down);
    }

    @Override
    public void setFilterAdapter(FilterBaseAdapter adapter) {
        filterAdapter = adapter;

        // The list comes from the group at filterPosition. filterPosition must therefore be 0 or 1
        // with a list at that index, or get throws IndexOutOfBoundsException, and filterData must
        // already be set.
        filterAdapter = new FilterBaseAdapter(mContext, filterData.getFilterinfos().get(filterPosition));
        // Picks are routed by filterPosition at tap time: 0 updates filterInfo1 and the first
        // title, and any other value updates the second. Example: tapping row 2 while group 1 is
        // open stores the list at 1, item 2, in filterInfo2 and shows its label.
        filterAdapter.setOnItemClickListener((view, viewHolder, position) -> {
            // 更新filterCond1
            if (filterPosition == POSITION_FILTER_COND1) {
                filterInfo1 = filterData.getFilterinfos().get(filterPosition).get(position);
                setFilterText(tv_filter_cond_title1, filterInfo1);

                if (itemClickListener != null) {
                    itemClickListener.itemClick(filterInfo1);
                }
            }

            // 更新filterCond2
            else {
                filterInfo2 = filterData.getFilterinfos().get(filterPosition).get(position);
                setFilterText(tv_filter_cond_title2, filterInfo2);

                if (itemClickListener != null) {
                    itemClickListener.itemClick(filterInfo2);
                }
            }

            // Closing after each pick allows one selection per opening.
            hide();
        });

        // Marks the stored selection of the open group in the new adapter; a null selection is
        // passed on as it is.
        if (filterPosition == POSITION_FILTER_COND1) {
            filterAdapter.setSelected(filterInfo1);
        } else {
            filterAdapter.setSelected(filterInfo2);
        }

        super.setFilterAdapter(filterAdapter);
    }

    private void setFilterText(TextView tv, FilterBean info) {
        // A null selection leaves the title unchanged.
        if (info != null) {
            tv.setText(info.getLabel());
        }
    }

    @Override
    public void setFilterData(Context context, FilterData filterData) {
        super.setFilterData(context, filterData);
        // Keeps its own reference as well, because setFilterAdapter and setFilterCondData read
        // this class's field.
        this.filterData = filterData;
    }


    public void setFilterCondData(List<FilterBean> infos, int position) {
        // List.add with an index inserts rather than replaces: it shifts any list already at that
        // index up by one and needs 0 <= position <= current size. Example: adding group 0 and
        // then group 1 to an empty list gives the two lists in that order.
        filterData.getFilterinfos().add(position, infos);

        // A non-empty list preselects its first entry and shows its label. An empty list shows a
        // no-data message and leaves the stored selection as it was.
        if (infos.size() > 0) {
            // 更新filterCond1
            if (position == POSITION_FILTER_COND1) {
                filterInfo1 = infos.get(0);
                setFilterText(tv_filter_cond_title1, filterInfo1);
            }
            // 更新filterCond2
            else {
                filterInfo2 = infos.get(0);
                setFilterText(tv_filter_cond_title2, filterInfo2);
            }
        } else {
            // 更新filterCond1
            if (position == POSITION_FILTER_COND1) {
                tv_filter_cond_title1.setText("无可筛选数据");
            }
            // 更新filterCond2
            else {
                tv_filter_cond_title2.setText("无可筛选数据");
            }
        }
    }


    @Override
    public void rotateArrowUp(int position) {
        // Positions other than 0 and 1, such as the -1 passed by show and hide when no group was
        // open, match no case and do nothing.
        switch (position) {
            case POSITION_FILTER_COND1:
                AnimatorUtils.rotateArrow(iv_filter_arrow1, AnimatorUtils.AnimationUp);
                break;

            case POSITION_FILTER_COND2:
                AnimatorUtils.rotateArrow(iv_filter_arrow2, AnimatorUtils.AnimationUp);
                break;
        }
    }

    @Override
    public void rotateArrowDown(int position) {
        switch (position) {
            case POSITION_FILTER_COND1:
                AnimatorUtils.rotateArrow(iv_filter_arrow1, AnimatorUtils.AnimationDown);
                break;

            case POSITION_FILTER_COND2:
                AnimatorUtils.rotateArrow(iv_filter_arrow2, AnimatorUtils.AnimationDown);
                break;
        }
    }

}
