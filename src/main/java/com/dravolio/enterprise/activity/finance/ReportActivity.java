/*
 * Shows an income and expense report made of a header with the date range and surplus, a pie chart
 * header and a list of fee categories. The filter icon opens FinanceFilterActivity, and its result
 * is merged into resFilter before a reload; a bus event with key 901 also reloads. loadFees sends
 * resFilter with the header's dates to FinanceApi, keeps the response in reportFeeTotal and hands
 * off to showReport. showReport rebuilds the shared reportFees list for whichever side
 * showExpenses picks, and both the pie view and the adapter draw from that one list.
 */
package com.dravolio.enterprise.activity.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.ReportTotalAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.FinanceApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FinanceFees;
import com.dravolio.enterprise.model.FinanceInfo;
import com.dravolio.enterprise.model.finance.FinanceFilterInfo;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.dravolio.enterprise.widgets.ReportHeadView;
import com.dravolio.enterprise.widgets.ReportPieView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 收支报表
 */
public class ReportActivity extends BaseActivity {

    private Context mContext = null;
    private ReportHeadView view_head;
    private XRecyclerView rv_report;
    private ReportPieView pv_report;
    /**
     * Set only from a successful load, from the totals the response object computes.
     */
    private double incomeTotal;//收入总计
    private double expensesTotal;//支出总计
    private double surplus;//结余

    /**
     * Shared filter that is sent with every load and passed to both child screens; fields set here
     * stay set until something overwrites them.
     */
    private FinanceFilterInfo resFilter = new FinanceFilterInfo();
    private ReportTotalAdapter mAdapter = null;
    private List<FinanceInfo> reportFees = new ArrayList<>();
    private FinanceFees reportFeeTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_report);
        mContext = this;
        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_report_title);
        setRightIcon(R.drawable.ic_filter_write);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        Intent intent = new Intent(mContext, FinanceFilterActivity.class);
        Bundle bundle = new Bundle();
        // -1 is written into the filter just before it goes to the filter screen; the income or
        // expense choice stored on return comes from that screen.
        resFilter.setIncomeOrExpenses(-1);
        bundle.putSerializable("filter", resFilter);
        bundle.putBoolean("isWasteBook", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
    }

    private void initView() {
        view_head = findViewById(R.id.view_head);
        rv_report = findViewById(R.id.rv_report);
        // The pie view is built in code and added as a list header, so it scrolls with the fee
        // rows.
        pv_report = new ReportPieView(mContext);

        mAdapter = new ReportTotalAdapter(mContext, reportFees);
        rv_report.setLayoutManager(new LinearLayoutManager(mContext));
        rv_report.addItemDecoration(new RecycleViewDivider(mContext, false));
        rv_report.setAdapter(mAdapter);
        rv_report.setPullRefreshEnabled(false);
        rv_report.setLoadingMoreEnabled(false);
        rv_report.addHeaderView(pv_report);


        //切换
        pv_report.addChangeTypeClickListener(isShowExpenses -> {
            showExpenses = isShowExpenses;
            showReport();
        });

        //点击事件
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            // Subtracting 2 turns the clicked adapter position back into an index in reportFees,
            // since the list holds rows ahead of the fee items, the pie header among them.
            FinanceInfo info = reportFees.get(position - 2);
            // Node id 1 marks the synthetic "其他" entry that showReport inserts, which has no
            // detail screen.
            if (info.getNodeId() == 1) return;
            // The fee name stays in resFilter afterwards, so later report loads send it as well.
            resFilter.setFeeName(info.getFeeName());
            resFilter.setIncomeOrExpenses(showExpenses ? 1 : 0);
            Intent intent = new Intent(mContext, ReportFeeItemsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("filter", resFilter);
            bundle.putDouble("feeMoney", info.getFeeMoney());
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    private void loadFees() {
        showLoading();
        // The date range comes from the header view at the time of each load, not from the filter
        // screen.
        resFilter.setReceiptBeginDate(view_head.getStartDate());
        resFilter.setReceiptEndDate(view_head.getEndDate());
        FinanceApi.getInstance().getReportFees(resFilter)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object baseModel) {
                        hideLoading();
                        FinanceFees fees = FinanceFees.objectFromData(baseModel.toString());
                        // A null result or missing income list is ignored, so the last report
                        // stays shown.
                        if (fees == null || fees.getIncomeFees() == null) {
                            return;
                        }
                        reportFeeTotal = fees;
                        reportFeeTotal.setIncomeTotal();
                        reportFeeTotal.setExpensesTotal();

                        // The two totals must be computed on reportFeeTotal first, by the two
                        // setters above.
                        incomeTotal = reportFeeTotal.getIncomeTotal();
                        expensesTotal = reportFeeTotal.getExpensesTotal();
                        // The surplus shown in the header is the sum of the two totals, made with
                        // AccountUtils.add.
                        surplus = AccountUtils.add(incomeTotal, expensesTotal);
                        view_head.setData(surplus);

                        reportFeeTotal.setTotalMoney(incomeTotal);
                        reportFeeTotal.setTotalMoney(expensesTotal);
                        showReport();
                    }
                });
    }

    private boolean showExpenses;

    private void showReport() {
        // Before the first successful load there is nothing to draw, so a toggle on the pie view
        // does nothing.
        if (reportFeeTotal == null) return;
        reportFees.clear();
        // The list is cleared and refilled in place because the adapter was given this same list
        // object.
        reportFees.addAll(showExpenses
                ? reportFeeTotal.getExpensesFees()
                : reportFeeTotal.getIncomeFees());
        // With more than 7 entries an "其他" marker is inserted at index 7. For 10 entries the list
        // becomes 11: entries 0 to 6, then the marker, then the old entries 7 to 9 at 8 to 10.
        if (reportFees.size() > 7) {
            FinanceInfo endInfo = new FinanceInfo();
            endInfo.setNodeId(1);
            endInfo.setFeeName("其他");
            reportFees.add(7, endInfo);
        }
        // Both totals are passed whichever side is shown.
        pv_report.setData(reportFees, showExpenses, reportFeeTotal.getIncomeTotal(), reportFeeTotal.getExpensesTotal());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            // Key 901 is the only bus event that triggers a reload here.
            case 901:
                loadFees();
                break;
        }
    }

    private FinanceFilterInfo tempFilter = new FinanceFilterInfo();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the filter screen started from onRightClick.
        if (resultCode == RESULT_OK && requestCode == 0) {
            // Only the fields copied below are taken from the returned filter; the dates and fee
            // name in resFilter are kept.
            tempFilter = (FinanceFilterInfo) data.getSerializableExtra("filter");
            resFilter.setHouseId(tempFilter.getHouseId());
            resFilter.setHouseName(tempFilter.getHouseName());
            resFilter.setRoomId(tempFilter.getRoomId());
            resFilter.setRoomName(tempFilter.getRoomName());
            resFilter.setIncomeOrExpenses(tempFilter.getIncomeOrExpenses());
            resFilter.setCategorys(tempFilter.getCategorys());
            resFilter.setReceiptPathIds(tempFilter.getReceiptPathIds());
            resFilter.setReviewStatus(tempFilter.getReviewStatus());
            resFilter.setSelectRoomIds(tempFilter.getSelectRoomIds());
            resFilter.setSelectHouseIds(tempFilter.getSelectHouseIds());
            loadFees();
            // The icon switches to its filled form when the merged filter reports an active
            // filter.
            setRightIcon(resFilter.isFilter() ? R.drawable.ic_filter_white_full : R.drawable.ic_filter_write);
        }
    }

}
