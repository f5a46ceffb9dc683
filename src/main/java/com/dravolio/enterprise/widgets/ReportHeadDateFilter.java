/*
 * Shows a single-select list of date-range options loaded from the report_date_filter string
 * array, plus a panel for custom start and end dates. Checking the last row opens the custom
 * panel. Picking one of the first three rows reports it at once to the DateTypeClickListener with
 * empty dates, while a custom range is reported only when the confirm view is tapped, as type 4
 * with the text of both dates. dateType holds the checked position, and setData sets it, the date
 * texts and the checked flags from outside.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseSingleSelectAdapter;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.model.FilterBean;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportHeadDateFilter extends LinearLayout implements View.OnClickListener {
    private RecyclerView rv_date;
    private BaseSingleSelectAdapter mAdapter;
    /**
     * Row i is built with i as the first FilterBean argument and the i-th label; setData matches
     * type against each bean's getKey.
     */
    List<FilterBean> dates = new ArrayList<>();
    private Context mContext;
    private LinearLayout ll_custom_date;
    private TextView tv_date_sure;
    private TextView tv_start_date;
    private TextView tv_end_date;
    private int dateType;
    private String endDate;
    private String startDate;

    public ReportHeadDateFilter(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ReportHeadDateFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.view_report_head_date_filter, this, true);
        rv_date = findViewById(R.id.rv_date);
        ll_custom_date = findViewById(R.id.ll_custom_date);
        tv_start_date = findViewById(R.id.tv_start_date);
        tv_end_date = findViewById(R.id.tv_end_date);
        tv_date_sure = findViewById(R.id.tv_date_sure);
        tv_start_date.setOnClickListener(this);
        tv_end_date.setOnClickListener(this);
        tv_date_sure.setOnClickListener(this);
        getDatas();
        mAdapter = new BaseSingleSelectAdapter(mContext, dates, R.layout.item_filter_base) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                FilterBean bean = (FilterBean) item;
                if (bean.isChecked()) {
                    holder.setTextColor(R.id.tv_title, R.color.main_color);
                } else {
                    holder.setTextColor(R.id.tv_title, R.color.text_color2);
                }
                holder.setVisible(R.id.iv_selected, bean.isChecked());
                holder.setText(R.id.tv_title, bean.getLabel());
            }
        };
        rv_date.setLayoutManager(new LinearLayoutManager(mContext));
        rv_date.addItemDecoration(new RecycleViewDivider(mContext));
        rv_date.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            // Compares against dateType, which tracks the currently checked row. A click on the
            // already checked row is ignored.
            if (dateType == position) {
                return;
            }
            // Because dateType starts at 0, a first click on row 0 is also ignored until setData
            // sets another type. For example, clicking row 1 checks it, sets dateType to 1, hides
            // the custom panel unless row 1 is last, and reports (1, "", "").
            mAdapter.checkSingle(position);
            dateType = position;
            ll_custom_date.setVisibility(position == dates.size() - 1 ? View.VISIBLE : View.GONE);
            // Positions 3 and up are not reported on click.
            if (position < 3 && dateTypeClickListener != null) {
                dateTypeClickListener.dateTypeClick(position, "", "");
            }
        });

    }


    private void getDatas() {
        // dates starts empty, so at construction this always builds the list; the size check stops
        // a second call from adding the rows twice.
        if (dates.size() == 0) {
            dates = new ArrayList<>();
            String[] arrays = CommonUtils.getStringArray(R.array.report_date_filter);
            for (int i = 0; i < arrays.length; i++) {
                dates.add(new FilterBean(i, arrays[i]));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_date:
                // Each dialog writes into its own TextView and gets the other field's current
                // text: the start picker gets the end date as the sixth argument, and the end
                // picker gets the start date as the fifth.
                DialogUtils.ShowDateDialog(mContext, tv_start_date, R.string.text_start_date, 0, "", StringUtils.getViewStr(tv_end_date), null);
                break;
            case R.id.tv_end_date:
                DialogUtils.ShowDateDialog(mContext, tv_end_date, R.string.text_end_date, 0, StringUtils.getViewStr(tv_start_date), "", null);
                break;
            case R.id.tv_date_sure:
                if (dateTypeClickListener != null) {
                    // Reports type 4 with whatever text the two date fields hold at the time of
                    // the tap.
                    dateTypeClickListener.dateTypeClick(4, StringUtils.getViewStr(tv_start_date), StringUtils.getViewStr(tv_end_date));
                }
                break;
        }
    }

    /***
     * 设置初始值
     * @param startDate
     * @param endDate
     * @param type
     */
    public void setData(String startDate, String endDate, int type) {
        tv_start_date.setText(startDate);
        tv_end_date.setText(endDate);
        dateType = type;
        // The flags are set on the beans directly, so notifyDataSetChanged below is what redraws
        // the rows; a type that matches no key leaves every row unchecked.
        for (FilterBean bean : dates) {
            bean.setChecked(bean.getKey() == type);
        }
        ll_custom_date.setVisibility(type == dates.size() - 1 ? VISIBLE : GONE);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 时间选择callback
     */
    public interface DateTypeClickListener {
        void dateTypeClick(int type, String start, String end);
    }

    DateTypeClickListener dateTypeClickListener;

    public void addDateTypeClickListener(DateTypeClickListener dateTypeClickListener) {
        this.dateTypeClickListener = dateTypeClickListener;
    }

}
