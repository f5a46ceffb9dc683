/*
 * Shows an income or expense breakdown for a date range as a pie view plus a list of fee entries.
 * loadFees is called from outside, or on RxBus event 901 while visible. It writes the header dates
 * into the filter, fetches the fees and caches them with their totals. showReport then fills the
 * list and the pie from the cached income or expense side. The pie's type switch redraws from the
 * cache without a new request, and tapping an entry opens ReportFeeItemsActivity with the stored
 * filter narrowed to that fee.
 */
package com.dravolio.enterprise.fragment.finance;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.finance.ReportFeeItemsActivity;
import com.dravolio.enterprise.adapter.ReportTotalAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.FinanceApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.LazyLoadFragment;
import com.dravolio.enterprise.model.FinanceFees;
import com.dravolio.enterprise.model.FinanceInfo;
import com.dravolio.enterprise.model.finance.FinanceFilterInfo;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.dravolio.enterprise.widgets.ReportHeadView;
import com.dravolio.enterprise.widgets.ReportPieView;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

public class ReportFragment extends LazyLoadFragment {
    @BindView(R.id.view_head)
    public ReportHeadView view_head;

    @BindView(R.id.rv_report)
    public RecyclerView rv_report;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_report;
    }

    private ReportTotalAdapter mAdapter = null;
    private ReportPieView pv_report;
    /**
     * Last successful reply, kept so the income and expense switch can redraw without reloading.
     */
    private FinanceFees reportFeeTotal;
    /**
     * True shows the expense side and false the income side; the value is also sent to the detail
     * screen as 1 or 0.
     */
    private boolean showExpenses;
    private double incomeTotal;
    private double expensesTotal;
    private double surplus;

    private List<FinanceInfo> reportFees = new ArrayList<>();
    /**
     * Replaced by the filter passed to loadFees. Item clicks write the fee name and side into this
     * same object before sending it.
     */
    private FinanceFilterInfo resFilter = new FinanceFilterInfo();

    @Override
    protected void initView() {
        // The pie view is created in code rather than found in the layout.
        pv_report = new ReportPieView(mContext);
        mAdapter = new ReportTotalAdapter<FinanceInfo>(mContext, reportFees);
        rv_report.setLayoutManager(new LinearLayoutManager(mContext));
        rv_report.addItemDecoration(new RecycleViewDivider(mContext, false));
        rv_report.setAdapter(mAdapter);
        pv_report.addChangeTypeClickListener((showExpenses)->{
            this.showExpenses = showExpenses;
            showReport();
        });
        mAdapter.setOnItemClickListener((v, holder, position)->{
            // The adapter position is shifted back by two before indexing reportFees. The
            // placeholder that showReport inserts has node id 1 and opens nothing.
            FinanceInfo financeInfo = reportFees.get(position-2);
            if (financeInfo.getNodeId()==1) {
                return;
            }
            resFilter.setFeeName(financeInfo.getFeeName());
            resFilter.setIncomeOrExpenses(showExpenses?1:0);
            Intent intent = new Intent(mContext, ReportFeeItemsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("filter", resFilter);
            bundle.putDouble("feeMoney", financeInfo.getFeeMoney());
            intent.putExtras(bundle);
            startActivity(intent);
        });
    }

    /**
     * Keeps the caller's filter object and changes it in place: the header's start and end dates
     * are written into it before the request.
     */
    public void loadFees(FinanceFilterInfo filter) {
        this.resFilter = filter;
        showLoading();
        filter.setReceiptBeginDate(view_head.getStartDate());
        filter.setReceiptEndDate(view_head.getEndDate());
        FinanceApi.getInstance().getReportFees(filter)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {

                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        FinanceFees fees = FinanceFees.objectFromData(data.toString());
                        // A missing body or missing income list leaves the current report as it is.
                        if(fees==null||fees.getIncomeFees()==null){
                            return;
                        }
                        reportFeeTotal = fees;
                        reportFeeTotal.setIncomeTotal();
                        reportFeeTotal.setExpensesTotal();
                        incomeTotal = reportFeeTotal.getIncomeTotal();
                        expensesTotal = reportFeeTotal.getExpensesTotal();
                        // The surplus shown in the header is the two totals combined through
                        // AccountUtils.add.
                        surplus = AccountUtils.add(incomeTotal, expensesTotal);
                        view_head.setData(surplus);
                        reportFeeTotal.setTotalMoney(incomeTotal);
                        reportFeeTotal.setTotalMoney(expensesTotal);
                        showReport();
                    }
                });
    }

    private void showReport() {
        reportFees.clear();
        // Picks the cached expense or income list, depending on the current switch.
        reportFees.addAll(showExpenses?reportFeeTotal.getExpensesFees():reportFeeTotal.getIncomeFees());
        // With more than seven entries, a placeholder with node id 1 and a fixed label is inserted
        // at index 7. For 10 entries the list grows to 11, and the original eighth entry moves to
        // index 8.
        if(reportFees.size()>7){
            FinanceInfo info = new FinanceInfo();
            info.setNodeId(1);
            info.setFeeName("其他");
            reportFees.add(7,info);
        }
        // The pie gets both totals, whichever side is shown.
        pv_report.setData(reportFees, showExpenses, reportFeeTotal.getIncomeTotal(), reportFeeTotal.getExpensesTotal());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Nothing loads on lazy init; data arrives only through loadFees.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void fragmentStatus(boolean visible) {
      
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // report refresh requested while visible
        if (event.getRxBusKey() == 901&&mIsVisible) {
            loadFees(resFilter);
        }
    }
}
