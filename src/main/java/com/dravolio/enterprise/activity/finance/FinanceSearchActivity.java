/*
 * Searches waste book entries by keyword and lists them page by page. Each change of the search
 * text either clears the list (empty text) or requests page 1 for the new keyword. Scrolling to
 * the end loads the next page through the XRecyclerView load-more callback. pageIndex is shared
 * between these paths and advances after each successful response. Tapping a row opens
 * WasteBookDetailActivity for that entry's financialId.
 */
package com.dravolio.enterprise.activity.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.WasteBookSearchAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.FinanceApi;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.WasteBook;
import com.dravolio.enterprise.model.WasteBooks;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.SearchView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 财务管理中的搜索界面
 */

public class FinanceSearchActivity extends BaseActivity {
    private XRecyclerView rv_lists;
    private EmptyStatusView mEmpty;
    private WasteBookSearchAdapter adapter;
    private Context mContext;
    private SearchView sv_search;
    private TextView tv_cancel;
    private List<WasteBook> lists = null;
    /**
     * Next page number to request; it is set to 1 on each new search and incremented after every
     * successful load.
     */
    private int pageIndex;
    private String filter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentLayout(LayoutInflater.from(this).inflate(R.layout.activity_finance_search, null));
        initTopBar();
        initView();
    }

    private void initTopBar() {
        hideToolBar();
        sv_search = (SearchView) findViewById(R.id.sv_search);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        sv_search.setHint(R.string.text_wastebook_search_hint);
        tv_cancel.setOnClickListener(view -> finish());
    }

    private void initView() {
        rv_lists = (XRecyclerView) findViewById(R.id.rv_lists);
        mEmpty = (EmptyStatusView) findViewById(R.id.mEmpty);
        // Pull-to-refresh is off, so results come only from the search box and from load-more.
        rv_lists.setPullRefreshEnabled(false);
        rv_lists.setLayoutManager(new LinearLayoutManager(mContext));
        rv_lists.setEmptyView(mEmpty);

        lists = new ArrayList<>();
        adapter = new WasteBookSearchAdapter(mContext, (ArrayList<WasteBook>) lists);
        rv_lists.setAdapter(adapter);
        rv_lists.setLoadingListener(loadingListener);

        // 列表含一个头部，位置需减一
        adapter.setOnItemClickListener((view, viewHolder, position) -> {
            WasteBook wasteBook = lists.get(position - 1);
            Intent intent = new Intent(mContext, WasteBookDetailActivity.class);
            intent.putExtra("financialId", wasteBook.getFinancialId());
            startActivity(intent);
        });
        sv_search.addSearchListener(string -> {
            filter = string;
            if (StringUtils.isEmpty(string)) {
                // Empty text resets paging and clears the results. setNoMore(false) re-enables
                // load-more in case an earlier search had reached its end.
                pageIndex = 1;
                lists.clear();
                rv_lists.setNoMore(false);
                adapter.notifyDataSetChanged();
            } else {
                loadData(false);
            }
        });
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

    private void loadData(boolean isLoadMore) {
        // A non-load-more call restarts at page 1. Example: a new keyword requests page 1, then
        // load-more requests pages 2 and 3.
        showLoading();
        if (!isLoadMore) {
            pageIndex = 1;
        }
        FinanceApi.getInstance().searchWasteBoos(pageIndex, filter)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        WasteBooks wasteBooks = WasteBooks.objectFromData(result.toString());
                        List<WasteBook> temp = wasteBooks.getList();
                        // The old results are cleared only once the new first page arrives, so
                        // they stay on screen while the request is running.
                        if (!isLoadMore) {
                            lists.clear();
                        }
                        lists.addAll(temp);
                        loadComplete(isLoadMore, temp);
                    }
                });
    }

    private void loadComplete(boolean isLoadMore, List<WasteBook> temp) {
        // The page counter advances even when a page comes back empty. An empty load-more page
        // marks the list as having no more data, which stops further load-more requests.
        pageIndex++;
        if (isLoadMore) {
            rv_lists.loadMoreComplete();
            if (temp.size() == 0) rv_lists.setNoMore(true);
        } else
            rv_lists.refreshComplete();
        hideLoading();
        adapter.notifyDataSetChanged();
    }
}
