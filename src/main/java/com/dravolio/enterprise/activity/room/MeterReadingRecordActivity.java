/*
 * Lists the reading history of one room for one meter type, using the house, room and type names
 * and ids passed in the launching intent. onCreate reads the extras before initView, since
 * initView writes the header label from them, and loadData then requests the room's log and
 * refills the adapter's list. Tapping a record opens its detail screen by its room reading id, and
 * a bus event reloads the list.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.EmptyRecyclerView;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

public class MeterReadingRecordActivity extends BaseActivity {
    private Context mContext;

    private TextView mTv_house_name;
    private EmptyRecyclerView mRv_meter_rooms;
    private EmptyStatusView mEmpty;
    private CommonAdapter adapter;
    private List<MeterReadingInfo> readings = null;
    private int roomId;//房间id
    private String roomName;//房间name
    private int feeId;//表类型
    private String feeName;//表类型name
    private String houseName;//房源name

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meter_reading_record);
        mContext = this;
        houseName = getIntent().getStringExtra("houseName");
        feeName = getIntent().getStringExtra("feeName");
        roomName = getIntent().getStringExtra("roomName");
        // Both ids fall back to 0 when the extra is absent and are passed unchanged to the
        // request.
        roomId = getIntent().getIntExtra("roomId", 0);
        feeId = getIntent().getIntExtra("feeId", 0);
        setTopBarTitle(R.string.text_meter_reading_record);
        initView();
        loadData();
    }

    private void initView() {
        mTv_house_name = findViewById(R.id.tv_house_name);
        mRv_meter_rooms = findViewById(R.id.rv_meter_rooms);
        mEmpty = findViewById(R.id.mEmpty);
        readings = new ArrayList<>();
        mRv_meter_rooms.setLayoutManager(new LinearLayoutManager(this));
        mRv_meter_rooms.addItemDecoration(new RecycleViewDivider(mContext, false));
        mRv_meter_rooms.setEmptyView(mEmpty);
        // Binds one record per row; rows are not grouped here, so a list position equals the
        // record's index.
        adapter = new CommonAdapter(mContext, readings, R.layout.item_meter_reading_record) {
            @Override
            public void convert(BaseViewHolder holder, Object item) {
                MeterReadingInfo info = (MeterReadingInfo) item;
                holder.setText(R.id.tv_reading, StringUtils.double2Str(info.getNowValue()));
                holder.setText(R.id.tv_date, info.getReadingDate());
                // Status 3 shows a dash for usage and hides the real-usage line.
                if(info.getReadingStatus()==3){
                    holder.setText(R.id.tv_use_level, "-");
                    holder.setVisible(R.id.tv_real_level, false);
                }else {
                    // Usage shows the floor amount when isFloorAmount is true, otherwise the
                    // difference; the second line then shows the real difference only when a floor
                    // amount replaced it. Example: floor amount 10 and diff 4 show 10, with a
                    // real-usage line of 4.
                    holder.setText(R.id.tv_use_level, StringUtils.double2Str(info.isFloorAmount()?info.getFloorAmount():info.getDiff()));
                    holder.setVisible(R.id.tv_real_level, info.isFloorAmount());
                    holder.setText(R.id.tv_real_level,CommonUtils.getString(R.string.text_real_used) + StringUtils.double2Str(info.getDiff()));
                }
                // Status 0 or 1 colours all three texts with text_color3; higher statuses use
                // text_color1.
                holder.setTextColor(R.id.tv_reading, info.getReadingStatus()<=1?R.color.text_color3: R.color.text_color1);
                holder.setTextColor(R.id.tv_use_level, info.getReadingStatus()<=1?R.color.text_color3: R.color.text_color1);
                holder.setTextColor(R.id.tv_date, info.getReadingStatus()<=1?R.color.text_color3:R.color.text_color1);
            }
        };
        mRv_meter_rooms.setAdapter(adapter);
        mTv_house_name.setText(houseName + "-" + roomName + "-" + feeName);
        adapter.setOnItemClickListener((view, holder, position) -> {
            // The position indexes readings directly, which works because the adapter shows that
            // list one item per row.
            MeterReadingInfo info = readings.get(position);
            Intent intent = new Intent(mContext, MeterReadingDetailActivity.class);
            intent.putExtra("houseName", houseName);
            intent.putExtra("roomName", roomName);
            intent.putExtra("roomReadingId", info.getRoomReadingId());
            intent.putExtra("feeName", feeName);
            startActivity(intent);
        });
    }

    private void loadData() {
        HouseApi.getInstance().getRoomMeterLog(roomId, feeId).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext, "GET_ROOM_LAST_METER_LOG") {
                    @Override
                    protected void onHandleSuccess(Object obj) {
                        // Replaces the whole list on each response, so a reload after the bus
                        // event shows no duplicates.
                        readings.clear();
                        readings.addAll((List<MeterReadingInfo>) obj);
                        adapter.notifyDataSetChanged();
                        hideLoading();
                    }
                });
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            // Event 543 reloads the same room and meter type.
            case 543:
                loadData();
                break;
        }
    }

}
