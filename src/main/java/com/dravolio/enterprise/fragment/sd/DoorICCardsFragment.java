/*
 * Lists a smart lock's IC cards for one room and brand, loaded in one request as a JSON string and
 * parsed with Gson. initView finds the views, sets up the adapter and then starts the first load.
 * Pull to refresh and the IC card bus events run the same load again. Tapping a card opens the
 * edit screen with the card, the lock info set by the host, and the brand id. The request is tied
 * to the fragment's lifecycle and stops at destroy.
 */
package com.dravolio.enterprise.fragment.sd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.sd.CustomICCardActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SmartDeviceApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.LazyLoadFragment;
import com.dravolio.enterprise.model.sd.SmartLockICCard;
import com.dravolio.enterprise.model.sd.SmartLockInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁的 IC 卡列表（一次取全，不分页）；点击打开 CustomICCardActivity 修改，增删改后重新加载
 */
public class DoorICCardsFragment extends LazyLoadFragment {

    SwipeRefreshLayout swipe_refresh;
    /**
     * Both stay 0 when no arguments were set.
     */
    private int brandId, roomId;
    /**
     * Set by the host; it stays null until setLockInfo is called and is forwarded unchanged.
     */
    SmartLockInfo lockInfo;
    /**
     * The initial backing list for the adapter; setNewData replaces it with the parsed results.
     */
    private List<SmartLockICCard> cards = new ArrayList<>();
    private BaseQuickAdapter<SmartLockICCard, BaseViewHolder> mAdapter;
    private RecyclerView rv_list;

    public static DoorICCardsFragment newInstance(int brandId, int roomId) {
        DoorICCardsFragment fragment = new DoorICCardsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("brandId", brandId);
        bundle.putInt("roomId", roomId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b;
        if ((b = getArguments()) != null) {
            brandId = b.getInt("brandId");
            roomId = b.getInt("roomId");
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_sd_door_list;
    }

    public void setLockInfo(SmartLockInfo info) {
        lockInfo = info;
    }

    @Override
    protected void fragmentStatus(boolean isVisible) {

    }

    @Override
    protected void initData() {
        // Shows the spinner straight away for the first load; pull to refresh shows it through the
        // widget itself.
        swipe_refresh.setRefreshing(true);
        loadData();
    }

    @Override
    protected void initView() {
        swipe_refresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
        rv_list = (RecyclerView) getView().findViewById(R.id.rv_list);
        // The adapter must exist before initData, since a successful load writes into it.
        initAdapter();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(() -> loadData());
        initData();
    }

    private void initAdapter() {
        mAdapter = new BaseQuickAdapter<SmartLockICCard, BaseViewHolder>(R.layout.item_smart_device, cards) {
            @Override
            protected void convert(BaseViewHolder holder, SmartLockICCard item) {
                holder.setText(R.id.tv_name1, item.getCardName());
                // Cards with an end time show their expiry date; the others show as permanently
                // valid.
                holder.setText(R.id.tv_name2, item.isTime() ? item.getEnd() + "到期" : "永久有效");
                holder.setText(R.id.tv_name3, item.getCardNumber());
            }
        };
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.addItemDecoration(new RecycleViewDivider(mContext, false));
        rv_list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            SmartLockICCard icCard = mAdapter.getData().get(position);
            // The card is given this fragment's room id before it is passed on.
            icCard.setRoomId(roomId);
            Bundle bundle = new Bundle();
            bundle.putSerializable("icCard", icCard);
            bundle.putSerializable("lockInfo", lockInfo);
            bundle.putInt("brandId", brandId);
            startActivity(CustomICCardActivity.class, bundle);
        });
        EmptyStatusView emptyStatusView = new EmptyStatusView(getContext());
        emptyStatusView.setTvEmptyTop("暂无IC卡");
        // The empty view appears whenever the list is empty, including after a load that returns
        // no cards.
        mAdapter.setEmptyView(emptyStatusView);
    }

    /**************************** 数据获取 ********************************/

    public void loadData() {
        showLoading();
        // doOnTerminate stops the spinner on both success and error. bindUntilEvent disposes the
        // request when the fragment is destroyed, so no callback reaches a dead view.
        SmartDeviceApi.getInstance().getLockICCards(roomId, brandId)
                .compose(RxSchedulers.io_main()).doOnTerminate(() -> swipe_refresh.setRefreshing(false))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        swipe_refresh.setRefreshing(false);
                        // 应答为 SmartLockICCard 的 JSON 数组
                        mAdapter.setNewData(new Gson().fromJson(o.toString(), new TypeToken<List<SmartLockICCard>>() {
                        }.getType()));
                        // setNewData replaces the whole list, so a deleted card disappears after a
                        // reload; a response of [] leaves the list empty and shows the empty view.
                        hideLoading();
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        // The parent's handling runs first; every key not listed below leaves the list as it is.
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            // IC 卡新增、修改、删除
            case 11010:
            case 11011:
            case 11012:
                // Every change reloads the full list rather than patching a single row.
                loadData();
                break;
        }
    }
}
