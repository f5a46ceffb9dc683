/*
 * Lists the meter readings of one house, taken from the readingBean extra. Tapping a row's change
 * icon opens RoomMeterChangeActivity with that row and the readingDate extra. When an RxBus event
 * with key 311 arrives carrying a MeterReadingInfo, every listed row with the same room id takes
 * its exchange date and the list is redrawn.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.base.BaseViewHolder;
import com.dravolio.enterprise.adapter.base.CommonAdapter;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.MeterReadingBean;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

public class MeterChangeStartActivity extends BaseActivity {

    /**
     * These two fields are assigned from the layout by MeterChangeStartActivity_ViewBinding.
     */
    @BindView(R.id.tv_house_name)
    TextView tv_house_name;
    @BindView(R.id.rv_meter_rooms)
    RecyclerView rv_meters;

    private Context mContext = this;

    /**
     * Filled from the bean in initView and edited in place by acceptRxBus. The adapter holds this
     * list, so a notify call is enough to show the changes.
     */
    private List<MeterReadingInfo> readings;
    private MeterReadingBean readingBean;
    private String readingDate;

    CommonAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meter_change_start);

        readingBean = (MeterReadingBean) getIntent().getSerializableExtra("readingBean");
        readingDate = getIntent().getStringExtra("readingDate");

        initTopBar();
        initView();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_meter_batch_change);
        setRightText(R.string.text_complete);
    }


    @Override
    public void onRightClick() {
        super.onRightClick();
        finish();
    }

    void initView() {
        readings = new ArrayList<>();

        tv_house_name.setText(readingBean.getHouseName());
        readings.addAll(readingBean.getData());

        rv_meters.setLayoutManager(new LinearLayoutManager(mContext));
        rv_meters.addItemDecoration(new RecycleViewDivider(mContext));

        setAdapter();

        rv_meters.setAdapter(mAdapter);
    }

    private void setAdapter() {
        mAdapter = new CommonAdapter<MeterReadingInfo>(mContext, readings, R.layout.item_meter_change) {

            @Override
            public void convert(BaseViewHolder holder, MeterReadingInfo record) {
                holder.setText(R.id.tv_room, record.getRoomName());

                // The previous value is hidden when it is exactly 0, though its text is still set.
                holder.setVisible(R.id.tv_pre_value, record.getBeginValue() != 0);
                holder.setText(R.id.tv_pre_value, StringUtils.double2Str(record.getBeginValue()));
                holder.setText(R.id.tv_change_date, record.getExChangeDate());
                holder.setOnClickListener(R.id.iv_change, v -> {
                    // The fee id is kept on the bean, not on each row, so it is copied onto the
                    // row before that row alone is passed on.
                    record.setFeeId(readingBean.getFeeId());
                    actionChange(record);
                });
            }
        };
    }

    private void actionChange(MeterReadingInfo info) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("meterReadingInfo", info);
        bundle.putString("readingDate", readingDate);
        startActivity(RoomMeterChangeActivity.class, bundle);

    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        // Rows are matched by room id, and every row with that id is updated.
        if (event.getRxBusKey() == 311) {
            MeterReadingInfo meterReadingInfo = (MeterReadingInfo) event.getRxBusData();
            for (MeterReadingInfo info : readings) {
                if (info.getRoomId() == meterReadingInfo.getRoomId()) {
                    info.setExChangeDate(meterReadingInfo.getExChangeDate());
                }
            }

            mAdapter.notifyDataSetChanged();
        }
    }
}
