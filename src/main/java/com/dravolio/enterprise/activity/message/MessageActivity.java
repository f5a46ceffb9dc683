/*
 * Message list with two filters, house and category, shown in a pull-to-refresh, load-more
 * XRecyclerView. The first load fetches the house and category lists together, builds the filter
 * entries from them, and then requests page 1 of messages. Filter choices, refreshes, load-more
 * and certain event bus keys all go through loadData, which shares pageIndex, houseId and
 * categoryType with the first load. Rows can be marked read one at a time on tap or all at once
 * with the right button. The adapter reads the same messages list object the activity mutates, so
 * that list is only ever cleared, filled or trimmed in place.
 */
package com.dravolio.enterprise.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FilterBean;
import com.dravolio.enterprise.model.FilterData;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.MessageBean;
import com.dravolio.enterprise.model.MessageCategory;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.filter.FilterManyCondView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

    private Context mContext;

    private FilterManyCondView filter;
    private EmptyStatusView mEmptyView;

    private XRecyclerView rv_lists;
    private CommonAdapter mAdapter;

    /**
     * Assigned once in initView before the adapter is built around it; reassigning it later would
     * leave the adapter showing the old list.
     */
    private List<MessageBean.ListBean> messages = null;
    private List<MessageCategory> messageCategories = new ArrayList<>();
    private List<HouseInfo> houseInfos = new ArrayList<>();

    /**
     * Both ids start at -1, the key given to the leading "all" filter entries, and are sent to
     * getMessages as the current filter.
     */
    private int categoryType = -1;
    private int houseId = -1;

    private FilterData filterData = new FilterData();
    /**
     * Index of the last filter group the user opened: 0 is the house group and any other value is
     * treated as the category group, matching the order groups are added in initFilter.
     */
    private int filterPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentLayout(R.layout.activity_message);

        setTopBarTitle(R.string.text_message);
        setRightText(R.string.text_mark_read);

        initView();
    }

    /**
     * Marks every message as read; pos -1 is the all-messages case in readMessage.
     */
    @Override
    public void onRightClick() {
        super.onRightClick();
        readMessage(-1, 0);
    }

    private void initView() {
        rv_lists = findViewById(R.id.rv_lists);
        mEmptyView = findViewById(R.id.mEmpty);
        filter = findViewById(R.id.filter);
        initFilter();

        rv_lists.setLayoutManager(new LinearLayoutManager(mContext));
        rv_lists.setEmptyView(mEmptyView);

        messages = new ArrayList<>();
        mAdapter = new CommonAdapter<MessageBean.ListBean>(mContext, messages, R.layout.item_message) {

            @Override
            public void convert(BaseViewHolder holder, MessageBean.ListBean item) {
                holder.setText(R.id.tv_type_name, item.getCategoryTypeName());
                holder.setText(R.id.tv_title, item.getTitle());
                holder.setText(R.id.tv_date, item.getCreateTime());
                // The read marker is visible only for readStatus 1, the value readMessage sets.
                holder.setVisible(R.id.tv_read, item.getReadStatus() == 1);
            }
        };
        rv_lists.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener((view, holder, position) -> {

            // Adapter positions are offset by one from messages, so position 0 is ignored and
            // position 3 maps to messages.get(2).
            if (position < 1) {
                return;
            }
            MessageBean.ListBean bean = messages.get(position - 1);
            readMessage(position - 1, bean.getMessageId());

            Intent intent = new Intent(mContext, MessageDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("message", bean);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        rv_lists.setLoadingListener(loadingListener);
        loadFirst();
    }

    /**
     * Registers the house group first and the category group second, which fixes their indexes at
     * 0 and 1; both lists are still empty here and are filled later by setFilters.
     */
    private void initFilter() {

        filterData.getFilterinfos().add(houseNames);
        filterData.getFilterinfos().add(categoryTypes);

        filter.setFilterData(mContext, filterData);

        filter.addGroupClickListener(index -> {
            filterPosition = index;
            filter.show(index);
        });

        // Selecting an entry stores its key in the field for the open group and reloads from page
        // 1.
        filter.addItemClickListener(data -> {
            if (filterPosition == 0) {
                houseId = data.getKey();
                loadData(false);
            } else {
                categoryType = data.getKey();
                loadData(false);
            }
        });
    }

    /**
     * Fetches the houses and categories in parallel with Observable.zip; the combiner parses both
     * into the activity's lists with Gson and returns an unused empty string only so the chain can
     * flatMap into the first page of messages, requested with pageIndex 1 and both filter ids
     * still at -1.
     */
    private void loadFirst() {
        showLoading();
        Observable.zip(
                NoticeApi.getInstance().getMessageHouses(),
                NoticeApi.getInstance().getMessageCategory(),
                (houseData, categoryData) -> {
                    houseInfos = new Gson().fromJson(houseData.toString(), new TypeToken<List<HouseInfo>>() {
                    }.getType());
                    messageCategories = new Gson().fromJson(categoryData.toString(), new TypeToken<List<MessageCategory>>() {
                    }.getType());
                    return "";
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .flatMap(result -> NoticeApi.getInstance().getMessages(pageIndex, categoryType, houseId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // setFilters runs only here, after zip has filled houseInfos and
                        // messageCategories.
                        hideLoading();

                        setFilters();

                        messages.clear();
                        MessageBean bean = MessageBean.objectFromData(result.toString());
                        messages.addAll(bean.getList());

                        loadComplete(false, bean);
                    }
                });
    }

    List<FilterBean> houseNames = new ArrayList<>();
    List<FilterBean> categoryTypes = new ArrayList<>();

    /**
     * Appends entries to houseNames and categoryTypes without clearing them, then pushes each list
     * to its filter group.
     */
    private void setFilters() {
        for (HouseInfo info : houseInfos) {
            FilterBean temp = new FilterBean(info.getHouseId(), info.getHouseName());
            houseNames.add(temp);
        }
        // Each list gets a leading entry with key -1, and the matching field is reset to that key,
        // so the default selection agrees with the -1 ids used by the first request.
        houseNames.add(0, new FilterBean(-1, "全部房产"));
        houseId = houseNames.get(0).getKey();

        filter.setFilterCondData(houseNames, 0);

        for (MessageCategory category : messageCategories) {
            FilterBean temp = new FilterBean(category.getCategoryType(), category.getCategoryName());
            categoryTypes.add(temp);
        }
        categoryTypes.add(0, new FilterBean(-1, "全部类型"));
        categoryType = categoryTypes.get(0).getKey();
        filter.setFilterCondData(categoryTypes, 1);
    }

    /**
     * A refresh or filter change restarts at page 1; load-more keeps the current pageIndex, which
     * loadComplete has already advanced.
     */
    private void loadData(boolean isLoadMore) {
        showLoading();
        if (!isLoadMore) {
            pageIndex = 1;
        }
        NoticeApi.getInstance().getMessages(pageIndex, categoryType, houseId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // A refresh replaces the list contents, while load-more appends the new
                        // page to them.
                        if (!isLoadMore) {
                            messages.clear();
                        }
                        MessageBean bean = MessageBean.objectFromData(result.toString());
                        messages.addAll(bean.getList());

                        loadComplete(isLoadMore, bean);
                    }
                });
    }

    /**
     * pageIndex is advanced after every successful page, e.g. the first load requests page 1 and
     * leaves 2, and the next load-more requests 2 and leaves 3.
     */
    private void loadComplete(boolean isLoadMore, MessageBean bean) {
        pageIndex++;
        if (isLoadMore) {
            rv_lists.loadMoreComplete();
            // An empty page during load-more turns off further load-more; a refresh only ends the
            // pull indicator.
            if (bean.getList().size() == 0) {
                rv_lists.setNoMore(true);
            }
        } else {
            rv_lists.refreshComplete();
        }
        hideLoading();
        mAdapter.notifyDataSetChanged();
    }

    // 标记已读或删除
    MessageBean.ListBean message = null;

    /**
     * pos -1 marks all messages, forcing messageId to 0; otherwise the row is taken from messages
     * before the request, and the callback updates that same object when the server replies.
     */
    private void readMessage(int pos, int messageId) {
        if (pos == -1) {
            messageId = 0;
        } else {
            message = messages.get(pos);
        }

        NoticeApi.getInstance().readOrDelMessage(messageId, true)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // For the all case only rows with readStatus 0 are set to 1; the adapter
                        // is redrawn in both cases.
                        if (pos == -1) {
                            for (MessageBean.ListBean bean : messages) {
                                if (bean.getReadStatus() == 0) {
                                    bean.setReadStatus(1);
                                }
                            }
                        } else {
                            message.setReadStatus(1);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Keys 407 and 543 reload page 1; key 508 carries a message id and removes the first row with
     * that id, stopping after one removal.
     */
    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 407:
            case 543:
                loadData(false);
                break;
            case 508:
                // The event payload is cast to int, so it must be an Integer for key 508.
                int messageId = (int) event.getRxBusData();
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getMessageId() == messageId) {
                        messages.remove(i);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Pull-to-refresh reloads page 1, and scrolling to the end loads the page held in pageIndex.
     */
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

    /**
     * Next page to request; starts at 1, is reset to 1 by refreshes and is increased by
     * loadComplete.
     */
    private int pageIndex = 1;
}
