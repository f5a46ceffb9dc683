/*
 * Shows a per-house profit report for the date range selected in the report header. When the
 * lazy-loading base calls initData, loadFees requests the report, parses the JSON reply into
 * FinanceProfit items and refreshes the list. For each item the adapter shows the house name, the
 * total profit and the tenant deposit.
 */
package com.dravolio.enterprise.fragment.finance;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.FinanceApi;
import com.dravolio.enterprise.common.FinanceUtils;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.LazyLoadFragment;
import com.dravolio.enterprise.model.FinanceProfit;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.dravolio.enterprise.widgets.ReportHeadView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

public class ProfitReportFragment extends LazyLoadFragment {
    @BindView(R.id.view_head)
    public ReportHeadView view_head;

    @BindView(R.id.rv_report)
    public RecyclerView rv_report;

    private CommonAdapter mAdapter = null;
    /**
     * The adapter holds this same list, so it is only cleared and refilled, never reassigned.
     */
    private List<FinanceProfit> reportFees = new ArrayList<>();

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_profit_report;
    }

    @Override
    protected void initView() {
        rv_report.setLayoutManager(new LinearLayoutManager(mContext));
        rv_report.addItemDecoration(new RecycleViewDivider(mContext, false));
        mAdapter = new CommonAdapter<FinanceProfit>(mContext, reportFees, R.layout.item_profit_report) {
            @Override
            public void convert(BaseViewHolder holder, FinanceProfit itemInfo) {
                holder.setText(R.id.tv_house, itemInfo.getHouseName());
                // Both money columns go through FinanceUtils.setItemMoney; the surplus column is
                // filled from the tenant deposit.
                FinanceUtils.setItemMoney((TextView) holder.getView(R.id.tv_profit), itemInfo.getTotalProfit());
                FinanceUtils.setItemMoney((TextView) holder.getView(R.id.tv_surplus), itemInfo.getTenantDeposit());

            }
        };
        rv_report.setAdapter(mAdapter);
    }

    private void loadFees() {
        showLoading();
        // The start and end dates are read from the header at call time, and the subscription is
        // tied to the fragment lifecycle until DESTROY.
        FinanceApi.getInstance().getProfitReport(view_head.getStartDate(), view_head.getEndDate())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {

                    @Override
                    protected void onHandleSuccess(Object data) {
                        // The reply arrives as a string, and Gson turns it into a
                        // List<FinanceProfit> through the TypeToken. The loading state is hidden
                        // only on this success path.
                        reportFees.clear();
                        reportFees.addAll(new Gson().fromJson(data.toString(),
                                new TypeToken<List<FinanceProfit>>() {
                                }.getType()));
                        mAdapter.notifyDataSetChanged();
                        hideLoading();
                    }
                });
    }

    @Override
    protected void initData() {
        loadFees();
    }

    /**
     * Visibility changes start nothing here; data is loaded only through initData.
     */
    @Override
    protected void fragmentStatus(boolean visible) {

    }

}
