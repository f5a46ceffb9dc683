/*
 * Provides a two-tab filter bar for meter reading, with a house tab and a meter tab, each showing
 * a title and an arrow. Clicking a tab stores its index in filterPosition and passes that index to
 * groupClickListener. setFilterAdapter then builds a list over that tab's options and preselects
 * the remembered choice. Picking a row stores the bean, shows its label in the tab title, forwards
 * it to itemClickListener and calls hide(). setFilterData must run before setHouseFilterData and
 * setMeterFilterData, which load each tab's options and default to the first one.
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
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.model.FilterBean;
import com.dravolio.enterprise.model.FilterData;
import com.dravolio.enterprise.utils.AnimatorUtils;

import java.util.List;

public class MeterReadingFilterView extends BaseFilterView {

    /**
     * Tab indices, also used as indexes into filterData.getFilterinfos() and as the positions
     * passed to the arrow methods.
     */
    public static final int POSITION_FILTER_HOUSE = 0;
    public static final int POSITION_FILTER_METER = 1;
    /**
     * Stays -1 until a tab is clicked; setFilterAdapter uses it as a list index.
     */
    private int filterPosition = -1;
    private LinearLayout mLl_filter_house;
    private TextView mTv_filter_house_title;
    private ImageView mIv_filter_house_arrow;
    private LinearLayout mLl_filter_meter;
    private TextView mTv_filter_meter_title;
    private ImageView mIv_filter_meter_arrow;

    private FilterData filterData;
    private FilterBaseAdapter filterAdapter;
    private List<List<FilterBean>> lists;

    private Context mContext;

    // 记录选择项
    private FilterBean HouseFilterInfo;
    /**
     * Both stay null until options are loaded or a row is picked; setFilterText ignores a null
     * bean.
     */
    private FilterBean MeterFilterInfo;

    public MeterReadingFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bindView(context);
    }

    public MeterReadingFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        bindView(context);
    }

    /**
     * Order matters: the layout must be inflated by super.bindView before initView looks up ids,
     * and initListener needs those views to be non-null.
     */
    private void bindView(Context context) {
        mContext = context;

        super.bindView(context, R.layout.view_filter_meter_reading);

        initView();
        initListener();
    }

    @Override
    public void initView() {
        super.initView();

        mLl_filter_house = (LinearLayout) findViewById(R.id.ll_filter_house);
        mTv_filter_house_title = (TextView) findViewById(R.id.tv_filter_house_title);
        mIv_filter_house_arrow = (ImageView) findViewById(R.id.iv_filter_house_arrow);

        mLl_filter_meter = (LinearLayout) findViewById(R.id.ll_filter_meter);
        mTv_filter_meter_title = (TextView) findViewById(R.id.tv_filter_meter_title);
        mIv_filter_meter_arrow = (ImageView) findViewById(R.id.iv_filter_meter_arrow);

    }

    @Override
    public void initListener() {
        super.initListener();
        mLl_filter_house.setOnClickListener(this);
        mLl_filter_meter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any other id gets only the base handling above.
        switch (v.getId()) {
            case R.id.ll_filter_house:
                filterPosition = POSITION_FILTER_HOUSE;
                if (groupClickListener != null) {
                    groupClickListener.itemClick(filterPosition);
                }
                break;

            case R.id.ll_filter_meter:
                filterPosition = POSITION_FILTER_METER;
                if (groupClickListener != null) {
                    groupClickListener.itemClick(filterPosition);
                }
                break;
        }
    }

    @Override
    public void resetViewStatus() {
        // Sets both images directly with no animation, whatever their current rotation is.
        mIv_filter_house_arrow.setImageResource(R.drawable.ic_filter_drop_down);
        mIv_filter_meter_arrow.setImageResource(R.drawable.ic_filter_drop_down);
    }

    @Override
    public void setFilterAdapter(FilterBaseAdapter filterAdapter) {
        this.filterAdapter = filterAdapter;
        // Needs filterPosition to be 0 or 1, so a tab click must come first; at -1, get(-1) would
        // throw.
        this.filterAdapter = new FilterBaseAdapter(mContext, filterData.getFilterinfos().get(filterPosition));
        this.filterAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, BaseViewHolder holder, int position) {

                // Any position other than the house tab is handled as the meter tab.
                if (filterPosition == POSITION_FILTER_HOUSE) {
                    // position is the row in the active tab's list, so tapping the third row of
                    // the house tab picks getFilterinfos().get(0).get(2).
                    HouseFilterInfo = filterData.getFilterinfos().get(filterPosition).get(position);
                    setFilterText(mTv_filter_house_title, HouseFilterInfo);
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(HouseFilterInfo);
                    }
                } else {
                    MeterFilterInfo = filterData.getFilterinfos().get(filterPosition).get(position);
                    setFilterText(mTv_filter_meter_title, MeterFilterInfo);
                    if (itemClickListener != null) {
                        itemClickListener.itemClick(MeterFilterInfo);
                    }
                }
                hide();
            }
        });

        // Marks the stored choice so the list that opens shows the current selection.
        if (filterPosition == POSITION_FILTER_HOUSE) {
            this.filterAdapter.setSelected(HouseFilterInfo);
        } else {
            this.filterAdapter.setSelected(MeterFilterInfo);
        }
        super.setFilterAdapter(this.filterAdapter);
    }

    private void setFilterText(TextView mTvFilterTitle, FilterBean bean) {
        // A null bean leaves the title's current text unchanged.
        if (bean != null) {
            mTvFilterTitle.setText(bean.getLabel());
        }

    }

    @Override
    public void setFilterData(Context context, FilterData data) {
        super.setFilterData(context, data);
        filterData = data;
    }

    public void setHouseFilterData(List<FilterBean> data) {
        // List.add with an index inserts at slot 0 and shifts any lists already there up by one.
        // filterData must already be set here.
        filterData.getFilterinfos().add(POSITION_FILTER_HOUSE, data);
        // An empty list shows the placeholder title and keeps any previous HouseFilterInfo.
        if (data.size() > 0) {
            HouseFilterInfo = data.get(0);
            setFilterText(mTv_filter_house_title, HouseFilterInfo);
        } else {
            mTv_filter_house_title.setText(R.string.text_filter_house);
        }
    }

    public void setMeterFilterData(List<FilterBean> data) {
        // Inserting at slot 1 needs at least one list already present, so the house data normally
        // comes first. Otherwise add throws IndexOutOfBoundsException.
        filterData.getFilterinfos().add(POSITION_FILTER_METER, data);
        // As for houses: the first option becomes the default, and an empty list falls back to the
        // placeholder string.
        if (data.size() > 0) {
            MeterFilterInfo = data.get(0);
            setFilterText(mTv_filter_meter_title, MeterFilterInfo);
        } else {
            mTv_filter_meter_title.setText(R.string.text_filter_meter);
        }
    }

    @Override
    public void rotateArrowUp(int position) {
        // Positions other than the two tab constants are ignored, and so is the -1 start value.
        switch (position) {
            case POSITION_FILTER_HOUSE:
                AnimatorUtils.rotateArrow(mIv_filter_house_arrow, AnimatorUtils.AnimationUp);
                break;

            case POSITION_FILTER_METER:
                AnimatorUtils.rotateArrow(mIv_filter_meter_arrow, AnimatorUtils.AnimationUp);
                break;
        }

    }

    @Override
    public void rotateArrowDown(int position) {
        // Mirrors rotateArrowUp with the down animation on the same arrow.
        switch (position) {
            case POSITION_FILTER_HOUSE:
                AnimatorUtils.rotateArrow(mIv_filter_house_arrow, AnimatorUtils.AnimationDown);
                break;

            case POSITION_FILTER_METER:
                AnimatorUtils.rotateArrow(mIv_filter_meter_arrow, AnimatorUtils.AnimationDown);
                break;
        }
    }

}
