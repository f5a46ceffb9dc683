/*
 * Lists the individual bills behind one fee category of the report, a page at a time. It reads the
 * filter, which carries the fee name, and the category total from the intent extras, and shows
 * both above the list. The list's first refresh and every pull or scroll-to-end go through
 * loadingListener into loadData, which requests a page from FinanceApi. loadComplete then advances
 * pageIndex and ends the list's refresh or load-more state. Tapping a row opens
 * WasteBookDetailActivity for that bill's financialId.
 */
package com.dravolio.enterprise.activity.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.FinanceApi;
import com.dravolio.enterprise.common.FinanceUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FinanceInfo;
import com.dravolio.enterprise.model.finance.FinanceFilterInfo;
import com.dravolio.enterprise.model.finance.GetReportList;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 收支报表的账单项目列表
 */
public class ReportFeeItemsActivity extends BaseActivity {

    private Context mContext;
    /**
     * Read from the "filter" extra in onCreate; initView reads its fee name, so it must be set
     * first.
     */
    private FinanceFilterInfo filter;
    private CommonAdapter mAdapter;
    private TextView tv_fee_name;
    private TextView tv_fee_money;
    private XRecyclerView rv_fee_items;
    /**
     * The next page to request; a refresh resets it to 1.
     */
    private int pageIndex;
    /**
     * The category total passed in as "feeMoney"; it defaults to 0 when the extra is absent.
     */
    private double feeMoney;
    /**
     * The adapter holds this same list, so loads change it in place and then notify.
     */
    private List<FinanceInfo> fee_items = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_report_fee_items);
        mContext = this;
        filter = (FinanceFilterInfo) getIntent().getSerializableExtra("filter");
        feeMoney = getIntent().getDoubleExtra("feeMoney", 0);
        setTopBarTitle(R.string.text_report_fee_items_title);
        initView();
    }

    private void initView() {
        tv_fee_name = findViewById(R.id.tv_fee_name);
        tv_fee_money = findViewById(R.id.tv_fee_money);
        rv_fee_items = findViewById(R.id.rv_fee_items);

        fee_items = new ArrayList<>();
        rv_fee_items.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new CommonAdapter(mContext,fee_items,R.layout.item_report_fee_items) {
            @Override
            public void convert(BaseViewHolder holder, Object object) {
                // The row label joins the house, room and customer names with "-", leaving out
                // empty parts. House "A", room "101" and no customer give "A-101".
                FinanceInfo info = (FinanceInfo) object;
                String houseName = info.getHouseName();
                if (!TextUtils.isEmpty(info.getRoomName())) {
                    houseName += "-" + info.getRoomName();
                }
                String customerName = info.getCustomerName();
                if (!TextUtils.isEmpty(customerName)) {
                    houseName += "-" + customerName;
                }
                holder.setText(R.id.tv_item_name, houseName);
                holder.setText(R.id.tv_date, info.getReceiptDate());
                TextView tv_money = (TextView) holder.getView(R.id.tv_money);
                FinanceUtils.setItemMoney(tv_money, info.getFeeMoney());
            }
        };
        rv_fee_items.setAdapter(mAdapter);
        rv_fee_items.setLoadingListener(loadingListener);
        // Starts the first load through onRefresh, which calls loadData(false).
        rv_fee_items.refresh();

        //item点击事件
        mAdapter.setOnItemClickListener((view, holder, position) -> {
            // Subtracting 1 turns the adapter position back into an index in fee_items.
            FinanceInfo info = fee_items.get(position - 1);
            Intent intent = new Intent(mContext, WasteBookDetailActivity.class);
            intent.putExtra("financialId", info.getFinancialId());
            startActivity(intent);
        });

        tv_fee_name.setText(filter.getFeeName());
        FinanceUtils.setItemMoney(tv_fee_money, feeMoney);
    }


    private void loadData(final boolean isLoadMore) {
        showLoading();
        // A refresh always restarts at page 1, while load-more keeps the current page number.
        if (!isLoadMore) pageIndex = 1;
        FinanceApi.getInstance().getReportFeeDetails(pageIndex, filter)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object baseModel) {
                        GetReportList list = GetReportList.objectFromData(baseModel.toString());
                        // Only a refresh clears the list; load-more appends the new page after the
                        // rows already there.
                        if (!isLoadMore) fee_items.clear();
                        fee_items.addAll(list.getList());
                        loadComplete(isLoadMore, list);
                    }
                });
    }

    private void loadComplete(boolean isLoadMore, GetReportList list) {
        // Advanced after every successful load. A refresh fetches page 1 and leaves 2, so the next
        // load-more asks for page 2.
        pageIndex++;
        if (isLoadMore) {
            rv_fee_items.loadMoreComplete();
            // An empty page on load-more is the only thing that marks the list as having no more
            // data.
            if (list.getList().size() == 0) rv_fee_items.setNoMore(true);
        } else {
            rv_fee_items.refreshComplete();
        }
        hideLoading();
        mAdapter.notifyDataSetChanged();
    }

    XRecyclerView.LoadingListener loadingListener = new XRecyclerView.LoadingListener() {
        @Override
        public void onRefresh() {
            loadData(false);
        }

        @Override
        public void onLoadMore() {
            loadData(true);
        }
    };

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {

    }

}
