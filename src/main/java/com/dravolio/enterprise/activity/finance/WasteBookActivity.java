/*
 * Shows one calendar year of income and expense as twelve month rows plus a header of yearly
 * totals, and lets the user open a month to see its entries grouped by day. On create, setCurDate
 * sets a January-to-December range on resFilter, and loadFees fetches the year's statistics. It
 * rebuilds the month list, fills the header and the bar scale, then calls loadCurrMonth to fetch
 * and expand the month held in curMonth. Tapping a month row fetches that month's entries and
 * expands it, or collapses it if it is already open. Filter results, year arrows and some bus
 * events all reuse resFilter and restart this load chain.
 */
package com.dravolio.enterprise.activity.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Constraints;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.WasteBookAdapter;
import com.dravolio.enterprise.adapter.base.HeaderAndFooterWrapper;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.FinanceApi;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FinanceFees;
import com.dravolio.enterprise.model.WasteBook;
import com.dravolio.enterprise.model.finance.FinanceFilterInfo;
import com.dravolio.enterprise.utils.AccountUtils;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.widgets.WasteBookHeadView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 流水账
 */
public class WasteBookActivity extends BaseActivity {

    private RecyclerView rv_waste_book;
    private TextView tv_date;
    private ImageView iv_filter;
    private LinearLayout ll_add;

    private Context context;

    private List<WasteBook> wasteBooks;
    private WasteBookAdapter wasteBookAdapter;
    private HeaderAndFooterWrapper headAdapter;
    private WasteBookHeadView wasteBookHeadView;

    /**
     * Set in initView and changed only by the year arrows; every range and month request is built
     * from it.
     */
    private int curYear;  //当前年
    /**
     * Starts as the calendar month but is overwritten whenever a month row is expanded, so after a
     * reload the last month the user opened is expanded again.
     */
    private int curMonth = CalendarUtils.getCurMonth();//当前月

    /**
     * Filled by setCurDate from curYear: a year Y gives Y-01-01 and Y-12-31.
     */
    private String startDate = "";
    private String endDate = "";

    /**
     * resFilter is sent with every request; tempFilter only holds what the filter screen returned,
     * and its fields are copied into resFilter.
     */
    private FinanceFilterInfo resFilter = new FinanceFilterInfo(); //用来存放原始值
    private FinanceFilterInfo tempFilter = new FinanceFilterInfo(); // 用来存放临时值


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;


        setContentLayout(R.layout.activity_waste_book);


        // initView must run before setCurDate, because setCurDate writes tv_date and its load
        // callbacks use the adapters and header view.
        initView();
        initTopView();

        setCurDate();
    }

    /**
     * 初始化toolbar
     */
    private void initTopView() {
        setTopBarTitle(R.string.text_waste_book_title);
        setRightIcon(R.drawable.ic_menu_search);
    }


    @Override
    public void onRightClick() {
        super.onRightClick();
        startActivity(new Intent(context, FinanceSearchActivity.class));
    }

    private void initView() {

        wasteBooks = new ArrayList<>();

        tv_date = findViewById(R.id.tv_date);
        curYear = CalendarUtils.getCurYear();
        wasteBookHeadView = new WasteBookHeadView(context);
        rv_waste_book = findViewById(R.id.rv_waste_book);
        iv_filter = findViewById(R.id.iv_filter);
        ll_add = findViewById(R.id.ll_add);


        wasteBookAdapter = new WasteBookAdapter(context, wasteBooks);
        linearLayoutManager = new LinearLayoutManager(context);
        rv_waste_book.setLayoutManager(linearLayoutManager);
        rv_waste_book.setLayoutManager(linearLayoutManager);

        Constraints.LayoutParams params = new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_PARENT,
                Constraints.LayoutParams.WRAP_CONTENT);
        wasteBookHeadView.setLayoutParams(params);
        // The wrapper must exist before setAdapter; all later refreshes call notifyDataSetChanged
        // on the wrapper, not on the inner adapter.
        initHeaderAndFooter(wasteBookHeadView);
        rv_waste_book.setAdapter(headAdapter);


        wasteBookAdapter.setOnItemClickListener((view, holder, position) -> {
            // Turns a wrapper position into an index in wasteBooks; with one header and no
            // footers, position 3 gives index 2.
            int index_waste_book = position - headAdapter.getHeadersCount() - headAdapter.getFootersCount();
            // 进行展开和收起操作
            WasteBook wasteBook = wasteBooks.get(index_waste_book);
            // nodeId 0 marks a month row, 1 a day group built by groupList, and 2 a single entry;
            // a click on a day group does nothing.
            if (wasteBook.getNodeId() == 0) { // 说明是月份

                if (wasteBook.isExpend()) { //是当前点击的item 并且已经展开
                    wasteBookAdapter.onExpandOrHide(wasteBook, index_waste_book); // 折叠点击的月份
                    headAdapter.notifyDataSetChanged();
                } else {
                    // Recorded before the request so a later full reload re-expands this month.
                    curMonth = wasteBook.getCurentMonth();
                    // getDate is followed by "-01" to form the first day of the month sent to the
                    // server.
                    loadDayFees(wasteBook.getDate() + "-01", wasteBook, index_waste_book);
                }
            } else if (wasteBook.getNodeId() == 2) { // 说明是流水单

                Intent intentDetail = new Intent(context, WasteBookDetailActivity.class);
                intentDetail.putExtra("financialId", wasteBook.getFinancialId());
                startActivity(intentDetail);
            }
        });

        // The adapter reports an index to bring to the top, which is handed to the two-phase
        // scroll below.
        wasteBookAdapter.setOnScrollToListener(mIndex -> {

            moveToPosition(mIndex);
        });


        rv_waste_book.addOnScrollListener(new RecyclerViewListener());


        // The add button is shown only when permission 98 passes.
        ll_add.setVisibility(AuthorityUtils.checkPermissions(98) ? View.VISIBLE : View.GONE);

    }

    LinearLayoutManager linearLayoutManager;

    private void initHeaderAndFooter(View headView) {
        headAdapter = new HeaderAndFooterWrapper<>(wasteBookAdapter);
        headAdapter.addHeaderView(headView);
    }

    private void loadDayFees(String date, final WasteBook wasteBook, int position) {
        showLoading();
        // bindUntilEvent ends the subscription when the activity is destroyed; hideLoading is
        // called only in the success callback shown here.
        FinanceApi.getInstance().getListByDate(resFilter, date).compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {

                    @Override
                    protected void onHandleSuccess(Object o) {
                        // The response is read as a JSON array of entries.
                        List<WasteBook> wasteBookList = new Gson().fromJson(o.toString(), new TypeToken<List<WasteBook>>() {
                        }.getType());

                        // Children are attached before onExpandOrHide so the expansion has day
                        // groups to show.
                        wasteBook.setChildren(groupList(wasteBookList));


                        hideLoading();

                        wasteBookAdapter.onExpandOrHide(wasteBook, position);
                        headAdapter.notifyDataSetChanged();
                    }

                });
    }

    /**
     * 把天的数据分开
     */
    private List<WasteBook> groupList(List<WasteBook> data) {
        // A LinkedHashMap keeps day groups in the order their dates first appear: entries dated A,
        // B, A give two groups, A holding the first and third entries and B holding the second.
        List<WasteBook> returndata = new ArrayList<WasteBook>();
        Map<String, WasteBook> hashTable = new LinkedHashMap<String, WasteBook>();
        for (WasteBook item : data) {
            // Every entry is marked as a leaf (2) and every new group as a day row (1), matching
            // the click handling in initView.
            item.setNodeId(2);
            WasteBook tmp = hashTable.get(item.getReceiptDate());
            if (tmp == null) {
                tmp = new WasteBook();
                tmp.setNodeId(1);
                tmp.setReceiptDate(item.getReceiptDate());
                hashTable.put(item.getReceiptDate(), tmp);
                returndata.add(tmp);
            }
            tmp.getChildren().add(item);

        }

        return returndata;
    }

    private void setCurDate() {

        String tempTitle = curYear + "年";
        startDate = curYear + "-01-01";
        endDate = curYear + "-12-31";
        tv_date.setText(tempTitle);


        loadFees();
    }

    /**
     * 按年获取
     */
    private void loadFees() {
        showLoading();
        // 设置选中的时间
        resFilter.setReceiptBeginDate(startDate);
        resFilter.setReceiptEndDate(endDate);

        FinanceApi.getInstance().getReportFees(resFilter).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(context) {

                    @Override
                    protected void onHandleSuccess(Object o) {
                        hideLoading();
                        FinanceFees financeFees = FinanceFees.objectFromData(o.toString());

                        // The list is rebuilt from the first twelve statistics, and index i gets
                        // month 12 - i, so index 0 is December and index 11 is January.
                        wasteBooks.clear();
                        double totalIncome = 0;
                        double totalExpense = 0;
                        double totalBalance = 0;

                        for (int i = 0; i < 12; i++) {
                            WasteBook wasteBook = financeFees.getStatistics().get(i);
                            wasteBook.setCurentMonth(12 - i);
                            wasteBooks.add(wasteBook);
                            totalIncome = AccountUtils.add(totalIncome, wasteBook.getIncome());
                            totalExpense = AccountUtils.add(totalExpense, wasteBook.getExpense());
                            // Balance is recomputed on each pass from the running totals, so after
                            // the last month it is total income minus total expense, with scale
                            // argument 2.
                            totalBalance = AccountUtils.sub(totalIncome, totalExpense, 2);
                        }

                        wasteBookHeadView.setData(wasteBooks, totalIncome,
                                totalExpense, totalBalance);

                        // Runs after the list is rebuilt so the scale covers all twelve months.
                        setMaxMoney();

                        loadCurrMonth();
                    }

                });


    }


    /**
     * 列表项中最大的收入、支出 用做指标比例
     */
    private void setMaxMoney() {
        // The scale is the largest monthly income or absolute expense: income 500 and expense -800
        // give 800. A year with no amounts gives 0.
        double maxMoney = 0;

        for (WasteBook wasteBook : wasteBooks) {
            if (wasteBook.getIncome() > maxMoney) {
                maxMoney = wasteBook.getIncome();
            }

            if (Math.abs(wasteBook.getExpense()) > maxMoney) {
                maxMoney = Math.abs(wasteBook.getExpense());
            }
        }

        wasteBookAdapter.setMaxMoney(maxMoney);
        headAdapter.notifyDataSetChanged();
    }

    /**
     * 加载当前月份的数据
     */
    private void loadCurrMonth() {
        // Reverses the month-to-index mapping: curMonth 3 gives index 9.
        int index_current_month = 12 - curMonth;
        WasteBook wasteBook = wasteBooks.get(index_current_month);

        // The month is not zero-padded, so March becomes Y-3-01, while a clicked row uses getDate
        // + "-01".
        String date = curYear + "-" + curMonth + "-01";
        loadDayFees(date, wasteBook, index_current_month);

    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        int rxBusEventKey = rxBusEvent.getRxBusKey();
        // Any of these bus keys triggers a full reload of the year with the current filter.
        if (rxBusEventKey == 401
                || rxBusEventKey == 408
                || rxBusEventKey == 902
                || rxBusEventKey == 905
                || rxBusEventKey == 1008
                || rxBusEventKey == 10011) {

            loadFees();
        }
    }


    @Override
    public void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Only the year changes; curMonth is kept, so the same month is expanded in the
                // new year.
                curYear--;
                setCurDate();
                break;
            case R.id.iv_right:
                curYear++;
                setCurDate();
                break;

            case R.id.ll_add:

                startActivity(new Intent(context, FinanceAddActivity.class));

                break;

            case R.id.iv_filter:

                Intent intent = new Intent(context, FinanceFilterActivity.class);

                Bundle bundle = new Bundle();
                // The current filter goes to the filter screen, and request code 0 is the one
                // onActivityResult accepts.
                bundle.putSerializable("filter", resFilter);
                bundle.putBoolean("isWasteBook", true);
                intent.putExtras(bundle);

                startActivityForResult(intent, 0);

                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listed fields are copied one by one, and the receipt dates stay as they are because
        // loadFees rewrites them before the request.
        if (resultCode == RESULT_OK && requestCode == 0) {
            tempFilter = (FinanceFilterInfo) data.getSerializableExtra("filter"); // 筛选页返回值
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
            // The icon follows tempFilter.isFilter, meaning the state returned by the filter
            // screen.
            iv_filter.setImageResource(tempFilter.isFilter() ? R.drawable.ic_filter_blue_full : R.drawable.ic_filter_black);

        }
    }

    /**
     * Second phase of moveToPosition: once a long scroll stops with the target visible, nudges it
     * to the top.
     */
    class RecyclerViewListener extends RecyclerView.OnScrollListener {
        @Override

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Acts only once per marked jump; clearing move first stops later idle events from
            // scrolling again.
            if (move && newState == RecyclerView.SCROLL_STATE_IDLE) {

                move = false;

                //获取要置顶的项在当前屏幕的位置，mIndex是记录的要置顶项在RecyclerView中的位置
                int n = mIndex - linearLayoutManager.findFirstVisibleItemPosition();

                // Skips the nudge if the target did not end up among the visible children.
                if (0 <= n && n < rv_waste_book.getChildCount()) {
                    //获取要置顶的项顶部离RecyclerView顶部的距离
                    int top = rv_waste_book.getChildAt(n).getTop();
                    //滑动到item处于顶部（即滑动距离后，该item已处于屏幕之中，只是未处于顶部）
                    rv_waste_book.smoothScrollBy(0, top);
                }
            }
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }

    /**
     * Set only in moveToPosition's third case and cleared by the scroll listener.
     */
    private boolean move;//记录是否需要在第二阶段滑动

    private int mIndex;//记录要置顶项

    /**
     * Moves adapter position n to the top of the list, in one or two phases.
     */
    private void moveToPosition(int n) {
        mIndex = n;
        //获取第一个和最后一个可见项的位置
        int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = linearLayoutManager.findLastVisibleItemPosition();

        if (n <= firstItem) {//跳转位置在第一个可见项之前
            // When the target is above the view, smoothScrollToPosition ends with it at the top,
            // so one step is enough.
            rv_waste_book.smoothScrollToPosition(n);
        } else if (n <= lastItem) {//跳转位置在第一个可见项之后，最后一个可见项之前
            // When the target is already visible, scrolling by its child's top moves it straight
            // to the top.
            int top = rv_waste_book.getChildAt(n - firstItem).getTop();
            rv_waste_book.smoothScrollBy(0, top);
        } else {//跳转位置在最后可见项之后
            // When the target is below the view, the scroll stops with it at the bottom edge, so
            // move is set and the listener finishes the job.
            rv_waste_book.smoothScrollToPosition(n);
            move = true;//标记需要在onScrollStateChanged中滑动
        }
    }


}
