/*
 * Shows the report period header: a period label, left and right arrows, a popup for choosing a
 * month, quarter or year mode or a custom range, and, unless the profit attribute is set, a
 * balance total. curYear and curMonth anchor the shown period. setCurDate turns them and dateIndex
 * into the label and the startDate and endDate strings, then posts RxBus event 901 with an empty
 * payload so listeners can read the getters. A confirmed custom range overwrites the dates
 * directly and hides the arrows until a preset is chosen again. The constructor must run initView
 * before initDate, because setCurDate writes to tv_date_statistics, and initDate before
 * initFilter, because the popup is seeded with the computed dates.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.popupWindow.ReportDateFilterPopup;

public class ReportHeadView extends LinearLayout implements View.OnClickListener {
    private Context mContext;

    private ImageView iv_left, iv_right;

    private TextView tv_date_statistics, tv_total, tv_date;

    private ReportDateFilterPopup dateFilterPopup;

    //0=月，1=季度，2=年
    private int dateIndex = 0;
    /**
     * Range strings that the getters hand out; setCurDate fills them during construction, so they
     * are not empty after the constructor.
     */
    private String startDate = "";
    private String endDate = "";
    /**
     * Year and month (1 to 12) anchoring the shown period; the arrow handlers move them and the
     * popup presets reset them to today.
     */
    private int curYear;
    private int curMonth;
    //是否可以滚动日期，选择过时间后，禁止滚动
    private boolean isScrollDate = true;

    /**
     * Read once from the first ReportHead attribute; it picks the layout and decides whether
     * tv_total exists.
     */
    private boolean isProfit;

    public ReportHeadView(Context context) {
        this(context, null);
    }

    public ReportHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // The attribute must be read before initView, because it chooses which layout is inflated.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ReportHead);
        isProfit = typedArray.getBoolean(0, false);

        initView();
        initDate();
        initFilter();
    }

    private void initView() {
        // The profit layout has no total view, so tv_total stays null there and setData checks
        // isProfit before using it.
        LayoutInflater.from(mContext).inflate(isProfit ? R.layout.view_report_head_no_total : R.layout.view_report_head, this, true);

        tv_date = findViewById(R.id.tv_date);
        tv_date_statistics = findViewById(R.id.tv_date_statistics);
        iv_left = findViewById(R.id.iv_left);
        iv_right = findViewById(R.id.iv_right);

        if (!isProfit) {
            tv_total = findViewById(R.id.tv_total);
        }

        tv_date.setOnClickListener(this);
        iv_left.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    private void initDate() {
        curYear = CalendarUtils.getCurYear();
        curMonth = CalendarUtils.getCurMonth();

        setCurDate();
    }

    private void setCurDate() {

        String date = "";

        switch (dateIndex) {
            case 0://月
                // Pads single-digit months, so month 3 gives the year followed by 年03月 before
                // CalendarUtils formats it.
                date = curYear + "年" + (curMonth < 10 ? "0" + curMonth : curMonth) + "月";
                date = CalendarUtils.getDateStrByFormat(date);
                // The month is not padded here; both range ends go through
                // CalendarUtils.getDateStrByFormat.
                startDate = CalendarUtils.getDateStrByFormat(curYear + "-" + curMonth + "-01");
                endDate = CalendarUtils.getDateStrByFormat(curYear + "-" + curMonth + "-" + CalendarUtils.getMaxDayByYM(curYear, curMonth));
                break;
            case 1://季度
                // The helper returns two numbers joined by a dash; the first is used as the start
                // month and the second as the end month. A part that is not numeric makes parseInt
                // throw NumberFormatException.
                String tempDate = CalendarUtils.getQuartersTempByYearMonth(curMonth);
                String[] temps = tempDate.split("-");
                int temp1 = Integer.parseInt(temps[0]);
                int temp2 = Integer.parseInt(temps[1]);
                date = CalendarUtils.getQuartersByYearMonth(curYear, curMonth);
                startDate = CalendarUtils.getDateStrByFormat(curYear + "-" + temp1 + "-01");
                endDate = CalendarUtils.getDateStrByFormat(curYear + "-" + temp2 + "-" + CalendarUtils.getMaxDayByYM(temp1, temp2));

                break;
            case 2://年
                date = curYear + "年";
                // Year mode builds both range ends directly, without the formatter.
                startDate = curYear + "-01-01";
                endDate = curYear + "-12-31";
                break;
        }

        tv_date_statistics.setText(date);
        // Posted after every recompute, including the one in the constructor, so subscribers
        // always re-read startDate and endDate.
        RxBus.getDefault().post(new RxBusEvent<>(901, ""));
    }

    private void initFilter() {
        dateFilterPopup = new ReportDateFilterPopup(mContext);
        dateFilterPopup.setData(dateIndex, startDate, endDate);
        // Positions below 3 are presets that reset the anchor to today, close the popup and
        // recompute. Custom dates are only applied when the click comes from the tv_sure confirm
        // view.
        dateFilterPopup.addItemClickListener((viewId, position) -> {

            dateIndex = position;
            if (position < 3) {
                curYear = CalendarUtils.getCurYear();
                curMonth = CalendarUtils.getCurMonth();
                dateFilterPopup.dismiss();
                setCurDate();
            }

            if (viewId == R.id.tv_sure) {
                dateIndex = position;

                startDate = dateFilterPopup.getStartDate();
                endDate = dateFilterPopup.getEndDate();
                // When compare returns 1, the start date is after the end date. The early return
                // keeps the popup open and leaves the arrow visibility as it was.
                if (CalendarUtils.compare(startDate, endDate) == 1) {
                    ToolUtils.Toast_S("结束日期不能小于开始日期");
                    return;
                }

                // The label is built from the two popup dates, not from curYear and curMonth, so
                // the anchor stays wherever it was.
                String dateSelect = CalendarUtils.formatStr3(startDate) + "-" + CalendarUtils.formatStr3(endDate);
                tv_date_statistics.setText(dateSelect);

                dateFilterPopup.dismiss();

                RxBus.getDefault().post(new RxBusEvent<>(901, ""));
            }

            // Confirming a custom range hides the arrows and blocks scrolling; any other click in
            // the popup enables them again.
            isScrollDate = viewId != R.id.tv_sure;
            iv_left.setVisibility(isScrollDate ? VISIBLE : GONE);
            iv_right.setVisibility(isScrollDate ? VISIBLE : GONE);

        });

    }

    private void showDateSelect() {
        // The popup is anchored under the date view, 30 units lower.
        dateFilterPopup.setOffsetY(30)
                .setBackground(0)
                .showPopupWindow(tv_date);
    }

    /**
     * Shows the balance under the 结余 label; on the profit layout the call does nothing.
     */
    public void setData(double total) {
        if (!isProfit)
            tv_total.setText("结余\n" + StringUtils.double2Str(total));
    }

    @Override
    public void onClick(View view) {
        // A tap on the date view returns early, so only the arrows lead to a recompute.
        switch (view.getId()) {
            case R.id.tv_date:
                showDateSelect();
                return;
            case R.id.iv_left:
                if (!isScrollDate) return;
                switch (dateIndex) {
                    case 0:
                        // Month mode wraps around the year: stepping left from month 1 gives month
                        // 12 of the previous year.
                        curMonth--;
                        if (curMonth <= 0) {
                            curYear--;
                            curMonth = 12;
                        }
                        break;
                    case 1:
                        // Quarter mode steps three months. For example, month 5 becomes 2 in the
                        // same year, while month 2 becomes -1, which rolls to month 12 of the
                        // previous year.
                        curMonth = curMonth - 3;
                        if (curMonth <= 0) {
                            curYear--;
                            curMonth = 12;
                        }
                        break;
                    case 2:
                        curYear--;
                        break;
                }
                break;
            case R.id.iv_right:
                if (!isScrollDate) return;
                switch (dateIndex) {
                    case 0:
                        curMonth++;
                        if (curMonth > 12) {
                            curYear++;
                            curMonth = 1;
                        }
                        break;
                    case 1:
                        // For example, month 11 becomes 14, which rolls to month 1 of the next
                        // year.
                        curMonth = curMonth + 3;
                        if (curMonth > 12) {
                            curYear++;
                            curMonth = 1;
                        }
                        break;
                    case 2:
                        curYear++;
                        break;
                }
                break;
        }

        // Recomputes the label and range and posts the refresh event after either arrow moves the
        // anchor.
        setCurDate();
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
