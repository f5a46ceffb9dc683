/*
 * Lists the signing objects the server returns as apartment groups, each of which expands into its
 * leases, so the user can pick one. loadData turns the reply into groups that carry their rooms as
 * children and fills the shared objs list that the adapter displays. Tapping a group expands or
 * collapses it; tapping a lease posts it as RxBus event 819 and closes the page. Event 543 reloads
 * the list.
 */
package com.dravolio.enterprise.activity.ElecContract;

import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.ECHSelAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.ElecContractApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.SignObj;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择签约对象：公寓分组（租客或业主）展开为各租约，选中后以 819 带回 SignObj
 */
public class ECSelHActivity extends BaseActivity {
    private Context mContext;
    private ECHSelAdapter mAdapter;
    private RecyclerView rv_rooms;
    /**
     * The same list instance is handed to ECHSelAdapter, so it must be cleared and refilled in
     * place rather than replaced, or the adapter would keep showing the old list.
     */
    private List<SignObj> objs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_ec_hsel);
        mContext = this;
        setTopBarTitle("选择签约房间");
        initView();
        loadData();
    }

    private void initView() {
        rv_rooms = findViewById(R.id.rv_rooms);
        mAdapter = new ECHSelAdapter(mContext, objs);
        mAdapter.setOnItemClickListener((itemView, baseViewHolder, position) -> {
            SignObj obj = objs.get(position);
            // loadData marks every lease with nodeId 1 and never sets nodeId on groups; this check
            // relies on that to tell the two apart.
            if (obj.getNodeId() == 0) { // 分组：展开或收起
                mAdapter.onExpandOrHide(obj, position);
            } else { // 签约对象
                RxBus.getDefault().post(new RxBusEvent<>(819, obj));
                finish();
            }
        });
        rv_rooms.setLayoutManager(new LinearLayoutManager(mContext));
        rv_rooms.setAdapter(mAdapter);
    }

    private void loadData() {
        showLoading();
        ElecContractApi.getInstance().getSignObj()
                .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        List<SignObj> groups = new Gson().fromJson(data.toString(), new TypeToken<List<SignObj>>() {
                        }.getType());
                        // 分组的 rooms 作为子项（nodeId 1），缺的公寓名和租客/业主取分组的
                        for (SignObj group : groups) {
                            for (SignObj room : group.getRooms()) {
                                room.setNodeId(1);
                                // For example, a room with no houseName in a group named "Block A"
                                // takes "Block A", while a room's own non-null value is kept.
                                if (room.getHouseName() == null) room.setHouseName(group.getHouseName());
                                if (room.getIsOwner() == null) room.setIsOwner(group.getIsOwner());
                            }
                            group.setChildren(group.getRooms());
                        }
                        // Clearing first makes a reload after event 543 replace the list instead
                        // of appending the groups a second time.
                        objs.clear();
                        objs.addAll(groups);
                        mAdapter.notifyDataSetChanged();
                        hideLoading();
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        if (event.getRxBusKey() == 543) {
            loadData();
        }
    }
}
