/*
 * Lists the saved room layouts and opens LayoutAddActivity to add or edit one. onCreate sets up
 * the list and loads layouts from SettingApi into the list the adapter displays. Bus events
 * 123–125, posted by the add screen after an add, update or delete, trigger a reload.
 */
package com.dravolio.enterprise.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.RoomLayoutInfo;
import com.dravolio.enterprise.model.setting.GetRoomLayout;
import com.dravolio.enterprise.widgets.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class LayoutManagerActivity extends BaseActivity {
    private Context mContext;
    private RecyclerView rv_layouts;
    /**
     * Passed to the adapter as its data, so loadLayout refills it in place rather than replacing
     * it.
     */
    private List<RoomLayoutInfo> layoutInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activty_layout_manager);
        mContext = this;
        setTopBarTitle("户型管理");
        initView();
        loadLayout();
    }

    private void initView() {
        rv_layouts = (RecyclerView) findViewById(R.id.rv_layouts);
        initAdapter();
    }

    CommonAdapter adapter;

    private void initAdapter() {
        rv_layouts.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new CommonAdapter(mContext, layoutInfos, R.layout.item_left_right_enter) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                RoomLayoutInfo layoutInfo = (RoomLayoutInfo) item;
                holder.setText(R.id.tv_left, layoutInfo.getLayoutName());
                holder.setText(R.id.tv_right, "");
            }
        };
        rv_layouts.addItemDecoration(new RecycleViewDivider(mContext));
        rv_layouts.setAdapter(adapter);
        // The position indexes layoutInfos directly because it is the adapter's own list; the edit
        // screen receives that same entry.
        adapter.setOnItemClickListener((view, holder, position) -> {
            actionLayoutInfo(layoutInfos.get(position));
        });
    }

    private void actionLayoutInfo(RoomLayoutInfo layoutInfo) {
        // A null argument means "add": a fresh layout starts with one bedroom, one living room and
        // one toilet, so the edit screen always receives a non-null object.
        if (layoutInfo == null) {
            layoutInfo = new RoomLayoutInfo();
            layoutInfo.setBedroom(1);
            layoutInfo.setLivingroom(1);
            layoutInfo.setToilets(1);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("layoutInfo", layoutInfo);
        startActivity(LayoutAddActivity.class, bundle);
    }

    private void loadLayout() {
        showLoading();
        SettingApi.getInstance().getRoomLayout().compose(RxSchedulers.io_main()).
                subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        GetRoomLayout roomLayout = GetRoomLayout.objectFromData(data.toString());
                        layoutInfos.clear();
                        // The whole list is replaced on each load, so reloads after an edit never
                        // duplicate entries.
                        layoutInfos.addAll(roomLayout.getData());
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (v.getId() == R.id.csb_add_layout) {
            actionLayoutInfo(null);
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Keys 123, 124 and 125 are posted by LayoutAddActivity after an add, an update and a
        // delete.
        switch (event.getRxBusKey()) {
            case 123:
            case 124:
            case 125:
                loadLayout();
                break;
        }
    }
}
