/*
 * Shows a door lock's passcodes or its log records in one swipe-to-refresh list, chosen by the
 * isPassword flag that newInstance packs into the arguments. initView wires the views and adapter,
 * then initData starts the first loadData. loadData parses the JSON reply into SmartDoor rows and
 * hands them to loadComplete, which replaces or appends adapter data and advances pageInfo. Only
 * the log mode pages with load-more. Tapping a row remembers it and opens a detail screen, and
 * RxBus events later insert, update or remove rows through that remembered row.
 */
package com.dravolio.enterprise.fragment.sd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.sd.CustomLockLogDetailActivity;
import com.dravolio.enterprise.activity.sd.CustomLockPwdActivity;
import com.dravolio.enterprise.adapter.LockPwdAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SmartDeviceApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.LazyLoadFragment;
import com.dravolio.enterprise.model.PageInfo;
import com.dravolio.enterprise.model.sd.SmartDevice;
import com.dravolio.enterprise.model.sd.SmartDoor;
import com.dravolio.enterprise.model.sd.SmartLockInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

public class DoorPassCodesFragment extends LazyLoadFragment {

    SwipeRefreshLayout swipe_refresh;

    SmartDevice smartDevice;
    SmartLockInfo lockInfo;
    private SmartDoor smartDoor;
    private List<SmartDoor> doors = new ArrayList<>();
    private LockPwdAdapter mAdapter;
    private PageInfo pageInfo = new PageInfo();
    /**
     * Chooses between appending the next page (true, set by the load-more listener) and starting
     * over from the first page (false).
     */
    private boolean isLoadMore;
    /**
     * Position of the last tapped row, paired with smartDoor. The RxBus handlers below edit or
     * remove exactly this row, so they assume a tap happened first.
     */
    private int curPos;
    private RecyclerView rv_list;
    boolean isPassword;

    public static DoorPassCodesFragment newInstance(SmartDevice smartDevice, boolean isPassword) {
        DoorPassCodesFragment fragment = new DoorPassCodesFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("smartDevice", smartDevice);
        bundle.putBoolean("isPassword", isPassword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b;
        // Unpacks what newInstance stored. Without arguments smartDevice stays null, and loadData
        // and the click handler dereference it.
        if ((b = getArguments()) != null) {
            smartDevice = (SmartDevice) b.getSerializable("smartDevice");
            isPassword = b.getBoolean("isPassword");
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
        swipe_refresh.setRefreshing(true);
        refresh();
    }

    /**
     * Restarts from the first page. pageInfo.reset makes loadComplete treat the reply as a first
     * page and replace the rows.
     */
    private void refresh() {
        mAdapter.getLoadMoreModule().setEnableLoadMore(!isPassword);
        pageInfo.reset();
        loadData();
    }

    @Override
    protected void initView() {
        swipe_refresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
        rv_list = (RecyclerView) getView().findViewById(R.id.rv_list);
        // The views must be looked up before initAdapter and initRefreshLayout use them. initData
        // comes last because refresh needs mAdapter.
        initAdapter();
        initRefreshLayout();
        initLoadMore();
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        // SwipeRefreshLayout keeps a single listener, so this replaces the one set in
        // initRefreshLayout: a pull clears isLoadMore and reloads through loadData directly.
        swipe_refresh.setOnRefreshListener(() -> {
            isLoadMore = false;
            loadData();
        });
        initData();
    }

    private void initAdapter() {
        mAdapter = new LockPwdAdapter(R.layout.item_smart_device, doors, isPassword);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.addItemDecoration(new RecycleViewDivider(mContext, false));
        rv_list.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            curPos = position;
            // The device's room and brand ids are copied onto the tapped door so the opened screen
            // receives them along with lockInfo and the custom device id.
            smartDoor = (SmartDoor) mAdapter.getData().get(position);
            smartDoor.setRoomId(smartDevice.getRoomId());
            smartDoor.setBrandId(smartDevice.getBrandId());
            Bundle bundle = new Bundle();
            bundle.putSerializable("smartDoor", smartDoor);
            bundle.putSerializable("lockInfo", lockInfo);
            bundle.putInt("customDeviceId", smartDevice.getCustomDeviceId());
            startActivity(isPassword ? CustomLockPwdActivity.class : CustomLockLogDetailActivity.class, bundle);
        });
        initEmpty();
    }

    private void initRefreshLayout() {
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color));
        swipe_refresh.setOnRefreshListener(() -> refresh());
    }

    private void initLoadMore() {
        // Passcodes are fetched in one unpaged request, so no load-more listener is installed for
        // them.
        if (isPassword) {
            return;
        }
        mAdapter.getLoadMoreModule().setEnableLoadMore(true);
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            isLoadMore = true;
            loadData();
        });
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        // Auto load-more fires when the list end is reached, but not while the rows fail to fill
        // the page.
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
    }

    private void initEmpty() {
        EmptyStatusView emptyStatusView = new EmptyStatusView(getContext());
        emptyStatusView.setIvEmpty(R.drawable.ic_empty_passcode);
        mAdapter.setEmptyView(emptyStatusView);
    }

    /**************************** 数据获取 ********************************/

    public void loadData() {
        // A fresh load resets the page cursor and empties the backing list before fetching. A
        // load-more keeps both so the next page is appended.
        if (!isLoadMore) {
            pageInfo.reset();
            doors.clear();
        }
        // Passcode mode calls getLockPasswords with brand and room only, and log mode calls
        // getLockLog with the current page and page size. doOnTerminate stops the spinner on
        // success or error, and the DESTROY binding drops a reply that arrives after the fragment
        // is gone.
        showLoading();
        (isPassword ? SmartDeviceApi.getInstance().getLockPasswords(
                smartDevice.getBrandId(),
                smartDevice.getRoomId()) : SmartDeviceApi.getInstance().getLockLog(smartDevice.getBrandId(),
                smartDevice.getRoomId(),
                pageInfo.getPage(), pageInfo.getPAGE_SIZE()))
                .compose(RxSchedulers.io_main()).doOnTerminate(() -> swipe_refresh.setRefreshing(false))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object o) {
                        // Gson reads the reply's string form as a JSON array of SmartDoor, with
                        // the anonymous TypeToken keeping the List element type. A reply that is
                        // not such an array makes fromJson throw.
                        loadComplete(new Gson().fromJson(o.toString(), new TypeToken<List<SmartDoor>>() {
                        }.getType()));
                        hideLoading();
                    }
                });
    }

    /**
     * The parameter shadows the field, so doors here is the freshly parsed page. A first page
     * replaces the rows and a later one appends. A page shorter than getPAGE_SIZE ends load-more,
     * a full one leaves it open, and then the cursor moves on one page.
     */
    private void loadComplete(List<SmartDoor> doors) {
        swipe_refresh.setRefreshing(false);
        mAdapter.getLoadMoreModule().setEnableLoadMore(!isPassword);
        if (pageInfo.isFirstPage()) {
            mAdapter.setNewData(doors);
        } else {
            mAdapter.addData(doors);
        }
        if (doors.size() < pageInfo.getPAGE_SIZE()) {
            mAdapter.getLoadMoreModule().loadMoreEnd();
        } else {
            mAdapter.getLoadMoreModule().loadMoreComplete();
        }
        pageInfo.nextPage();
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        // Keys 11006, 11007 and 110015 go to addOrUpdPwdSuccess. Key 11014 reloads from the first
        // page and then falls into the 11008 branch, which in passcode mode removes the row at
        // curPos.
        switch (rxBusEvent.getRxBusKey()) {
            case 11006:
            case 11007:
                addOrUpdPwdSuccess(rxBusEvent.getRxBusKey(), (SmartDoor) rxBusEvent.getRxBusData());
                break;
            case 11014:
                isLoadMore = false;
                loadData();
                // falls through: the selected item is removed as well
            case 11008:
                if (isPassword) {
                    mAdapter.remove(curPos);
                }
                break;
            case 110015:
                addOrUpdPwdSuccess(rxBusEvent.getRxBusKey(), (SmartDoor) rxBusEvent.getRxBusData());
                break;
        }
    }

    /**
     * Ignored in log mode. Key 11006 puts the new door at the top. Key 11007 copies status, begin,
     * end and state onto the remembered smartDoor, the same object the adapter holds at curPos,
     * and redraws that row. Key 110015 copies only the state.
     */
    private void addOrUpdPwdSuccess(int type, SmartDoor smartDoor) {
        if (!isPassword) {
            return;
        }
        switch (type) {
            case 11006:
                mAdapter.addData(0, smartDoor);
                break;
            case 11007:
                this.smartDoor.setStatus(smartDoor.getStatus());
                this.smartDoor.setBegin(smartDoor.getBegin());
                this.smartDoor.setEnd(smartDoor.getEnd());
                this.smartDoor.setState(smartDoor.getState());
                mAdapter.notifyItemChanged(curPos);
                break;
            case 110015:
                this.smartDoor.setState(smartDoor.getState());
                mAdapter.notifyItemChanged(curPos);
                break;
        }
    }
}
