/*
 * Shows a list of the room readings carried in the readingBean extra. On a click, it submits the
 * readings from the resReadings extra for the date in readingDate. onCreate must read the extras
 * before initView, because the adapter is built from readingBean's data. After the server accepts
 * the submission, the screen posts bus event 305 and closes; MeterReadingHouseActivity also
 * finishes on that event.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.adapter.MeterReadingCAdapter;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.MeterReadingBean;
import com.dravolio.enterprise.model.MeterReadingInfo;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.List;

public class MeterReadingCheckActivity extends BaseActivity {
    private RecyclerView mRv_meter_rooms;
    private MeterReadingCAdapter adapter;
    private Context mContext;
    private MeterReadingBean readingBean = null;
    private String readingDate;
    private boolean isInteger;
    private List<MeterReadingInfo> resReadings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meter_reading_check);
        readingBean = (MeterReadingBean) getIntent().getSerializableExtra("readingBean");
        readingDate = getIntent().getStringExtra("readingDate");
        isInteger = getIntent().getBooleanExtra("isInteger",false);
        // Unchecked cast: the extra is expected to hold a serializable List of MeterReadingInfo,
        // and it is only used when the readings are submitted.
        resReadings = (List<MeterReadingInfo>) getIntent().getSerializableExtra("resReadings");
        // Without a readingBean there is nothing to list or submit, so the screen closes before
        // any view is set up.
        if (readingBean == null) {
            finish();
            return;
        }
        mContext = this;
        setTopBarTitle(R.string.text_meter_reading_check);
        initView();
    }


    private void initView() {
        mRv_meter_rooms = (RecyclerView) findViewById(R.id.rv_meter_rooms);
        mRv_meter_rooms.setLayoutManager(new LinearLayoutManager(this));
        mRv_meter_rooms.addItemDecoration(new RecycleViewDivider(mContext));
        adapter = new MeterReadingCAdapter<>(mContext, readingBean.getData());
        adapter.isInteger(isInteger);
        mRv_meter_rooms.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick())
            return;
        // The submitted payload is resReadings, not the list the adapter was built from, and
        // swapping it in changes readingBean itself.
        readingBean.setData(resReadings);
        // When whole numbers are required, each current value is rounded up in place, e.g. 12.3
        // becomes 13.0 while 12.0 stays 12.0; the objects in resReadings are the ones changed.
        if (isInteger) {
            for (MeterReadingInfo info : readingBean.getData()) {
                info.setNowValue(Math.ceil(info.getNowValue()));
            }
        }
        showLoading();
        HouseApi.getInstance().readingProgress(readingBean, readingDate).compose(RxSchedulers.<String>io_main())
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // Event 305 makes MeterReadingHouseActivity finish as well, so the user
                        // returns past the whole reading flow.
                        RxBus.getDefault().post(new RxBusEvent(305, ""));
                        finish();
                    }
                });
    }
}
