/*
 * Lets the user pick a house, a metered fee and a reading date, then opens
 * MeterReadingStartActivity with those choices. On start, loadingData fetches the house list and
 * the first house's fees in one chain, preselecting the first house and the first fee. Later picks
 * go through CommonApiUtils callbacks, which refill houses and meterTypes and update the selection
 * fields. houseId and feeId use -1 for no selection, and loadReadings stops while either is still
 * -1. The chosen fee also decides whether the remote-reading button is shown.
 */
package com.dravolio.enterprise.activity.room;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.supertextview.SuperTextView;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.HouseApi;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.HouseInfo;
import com.dravolio.enterprise.model.MeterReadingBean;
import com.dravolio.enterprise.model.MeterTypeInfo;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.utils.CalendarUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MeterReadingHouseActivity extends BaseActivity {

    private Context mContext;
    private TextView mTv_meter_reading_house, mTv_meter_reading_type, mTv_meter_reading_date;
    private SuperTextView stv_idle;
    private TextView btn_remote;
    // 参数
    private String houseName, feeName;
    /**
     * Sent as the noIdleRoom extra; it stays 1 until the idle switch sets it to 1 or 0.
     */
    private int noIdleRoom = 1;
    /**
     * isRemote records which button started the reading. meterCanSel marks a fee request made by
     * tapping the fee row, so only that request opens the fee dialog.
     */
    boolean isRemote, meterCanSel;
    /**
     * -1 means nothing is selected, and loadReadings checks for it.
     */
    private int houseId = -1, feeId = -1;
    List<MeterTypeInfo> meterTypes;
    List<HouseInfo> houses;
    String[] houseNames, types;
    private MeterReadingBean readingBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_meter_reading_house);
        mContext = this;
        setTopBarTitle(R.string.text_meter_reading1);
        initView();
        loadingData();
    }

    private void initView() {
        mTv_meter_reading_house = (TextView) findViewById(R.id.tv_meter_reading_house);
        mTv_meter_reading_type = (TextView) findViewById(R.id.tv_meter_reading_type);
        mTv_meter_reading_date = (TextView) findViewById(R.id.tv_meter_reading_date);
        stv_idle = (SuperTextView) findViewById(R.id.stv_idle);
        btn_remote = (TextView) findViewById(R.id.btn_remote);

        // The date row starts with CalendarUtils' default date string and can be changed through
        // the date dialog.
        mTv_meter_reading_date.setText(CalendarUtils.getDateStrByFormat());
        stv_idle.setSwitchCheckedChangeListener((buttonView, isChecked) -> noIdleRoom = isChecked ? 1 : 0);
    }

    private void loadingData() {
        showLoading();
        // The house list comes first, with the fee request for the first house chained onto it, so
        // both UI refreshes run once on the main thread after both answers are in.
        HouseApi.getInstance().getHouseList(HouseApi.HOUSE_ALL)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .flatMap(str -> {
                    GetHouseList houseList = GetHouseList.objectFromData(str);
                    setHouses(houseList);
                    // When the house id is 0, the fee request is skipped and an empty string is
                    // passed on to the fee-parsing step.
                    if (houseId != 0)
                        return HouseApi.getInstance().getFeesByHouseId(houseId, 0);
                    return Observable.just("");
                })
                .flatMap(str -> {
                    List<MeterTypeInfo> meterTypes = HouseApi.parseMeterTypes(str);
                    setMeters(meterTypes);
                    return Observable.just("");
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        refreshHouseUI();
                        refreshMeterUI();
                    }
                });
    }

    /**********************************************************
     *                       赋值处理
     ***********************************************************/

    private void setHouses(GetHouseList list) {
        // An empty list returns early and keeps the earlier names and id, so on a first load with
        // no houses houseId stays -1.
        houses = list.getHouses();
        if (houses.size() == 0)
            return;
        houseNames = new String[houses.size()];
        for (int i = 0; i < houses.size(); i++) {
            houseNames[i] = houses.get(i).getHouseName();
        }
        // The first house in the list becomes the default selection.
        houseName = houses.get(0).getHouseName();
        houseId = houses.get(0).getHouseId();
    }

    private void setMeters(List<MeterTypeInfo> meterTypes) {
        // The list is stored even when empty, but the names array is rebuilt only when the list
        // has entries.
        this.meterTypes = meterTypes;
        if (this.meterTypes.size() == 0)
            return;
        types = new String[this.meterTypes.size()];
        for (int i = 0; i < this.meterTypes.size(); i++) {
            types[i] = this.meterTypes.get(i).getFeeName();
        }
    }

    /**********************************************************
     *                       UI相关
     ***********************************************************/
    private void refreshHouseUI() {
        // With no houses, neither a house nor a fee can be chosen, so both rows are shown as empty
        // and disabled and their arrows are hidden.
        if (houses == null || houses.size() == 0) {
            mTv_meter_reading_house.setText("无抄表房产");
            mTv_meter_reading_house.setTextColor(CommonUtils.getColor(R.color.text_color2));
            findViewById(R.id.ll_meter_reading_house).setEnabled(false);
            findViewById(R.id.iv_house_arrow).setVisibility(View.GONE);
            mTv_meter_reading_type.setText("无抄表费用");
            mTv_meter_reading_type.setTextColor(CommonUtils.getColor(R.color.text_color2));
            findViewById(R.id.ll_meter_reading_type).setEnabled(false);
            findViewById(R.id.iv_meter_arrow).setVisibility(View.GONE);
            return;
        }
        mTv_meter_reading_house.setText(houseName);
    }

    private void refreshMeterUI() {
        if (meterTypes == null || meterTypes.size() == 0) {
            mTv_meter_reading_type.setText("无抄表费用");
            mTv_meter_reading_type.setTextColor(CommonUtils.getColor(R.color.text_color2));
            findViewById(R.id.ll_meter_reading_type).setEnabled(false);
            findViewById(R.id.iv_meter_arrow).setVisibility(View.GONE);
            btn_remote.setVisibility(View.GONE);
            return;
        }
        // The first fee becomes the selection, so every fee list that arrives, including one after
        // a house change, resets feeId to that fee.
        MeterTypeInfo meterType = meterTypes.get(0);
        feeId = meterType.getFeeId();
        feeName = meterType.getFeeName();
        mTv_meter_reading_type.setText(feeName);
        mTv_meter_reading_type.setTextColor(CommonUtils.getColor(R.color.text_color1));
        findViewById(R.id.ll_meter_reading_type).setEnabled(true);
        findViewById(R.id.iv_meter_arrow).setVisibility(View.VISIBLE);


        // The remote button appears only for a fee with at least one device.
        btn_remote.setVisibility(meterType.getDeviceCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**********************************************************
     *                       事件处理
     ***********************************************************/

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // Rapid repeat taps are dropped before any request is made.
        if (ToolUtils.isFastClick())
            return;
        switch (view.getId()) {
            case R.id.ll_meter_reading_house:
                showLoading();
                // The house list is fetched again on each tap; callBack_house hides the loading
                // indicator and opens the picker.
                CommonApiUtils.getHouseList(mContext, callBack_house);
                break;
            case R.id.ll_meter_reading_type:
                // A fee can only be picked after the house row shows a house.
                if (StringUtils.isTextEmpty(mTv_meter_reading_house)) {
                    ToolUtils.Toast_S(R.string.text_select_house_title_tip);
                    return;
                }
                showLoading();
                // Set before the request so that callBack_meter knows to open the fee picker.
                meterCanSel = true;
                CommonApiUtils.getMeterList(mContext, houseId, callBack_meter);
                break;
            case R.id.ll_meter_reading_date:
                DialogUtils.ShowDateDialog(mContext, mTv_meter_reading_date, R.string.text_meter_reading_date, 0, null, null);
                break;
            // Both buttons share loadReadings and differ only in the isRemote extra.
            case R.id.btn_remote:
                isRemote = true;
                loadReadings();
                break;
            case R.id.btn_sure:
                isRemote = false;
                loadReadings();
                break;
        }
    }

    private void loadReadings() {
        // -1 here means setHouses never found a house.
        if (houseId == -1) {
            ToolUtils.Toast_S("无抄表房产");
            return;
        }
        if (feeId == -1) {
            ToolUtils.Toast_S(R.string.text_select_mr_type_title_tip);
            return;
        }
        // A fresh bean carries only the house and fee identity; the date, idle flag and remote
        // flag go to the start screen as separate extras.
        MeterReadingBean readingBean = new MeterReadingBean();
        readingBean.setHouseId(houseId);
        readingBean.setHouseName(houseName);
        readingBean.setFeeId(feeId);
        readingBean.setFeeName(feeName);
        Bundle bundle = new Bundle();
        bundle.putSerializable("readingBean", readingBean);
        bundle.putBoolean("isRemote", isRemote);
        bundle.putInt("noIdleRoom", noIdleRoom);
        // The date is taken from the row's text exactly as displayed.
        bundle.putString("readingDate", mTv_meter_reading_date.getText().toString());
        startActivity(MeterReadingStartActivity.class, bundle);
    }

    /**********************************************************
     *                       弹窗回调处理
     ***********************************************************/

    // 房产选择
    DialogUtils.CallBack<Integer> callBack_houseDlg = position -> {
        // Picking a house clears the fee selection and reloads that house's fees. With meterCanSel
        // false, callBack_meter then refreshes the fee row without a dialog, and refreshMeterUI
        // preselects the first fee.
        HouseInfo houseInfo = houses.get(position);
        houseId = houseInfo.getHouseId();
        houseName = houseInfo.getHouseName();
        feeId = -1;
        mTv_meter_reading_type.setText("");
        CommonApiUtils.getMeterList(mContext, houseId, this.callBack_meter);
    };

    CommonApiUtils.CallBack<GetHouseList> callBack_house = houseList -> {
        // The fresh list replaces houses, so a position chosen in the dialog maps back into it in
        // callBack_houseDlg.
        hideLoading();
        houses = houseList.getHouses();
        houseNames = new String[houses.size()];
        for (int i = 0; i < houses.size(); i++) {
            houseNames[i] = houses.get(i).getHouseName();
        }
        DialogUtils.ShowTypeDialog(mContext, R.string.text_select_house_title_tip, houseNames, mTv_meter_reading_house, callBack_houseDlg);
    };
    // 费用选择
    DialogUtils.CallBack<Integer> callBack_meterDlg = position -> {
        // The position indexes meterTypes, the same list callBack_meter built the dialog names
        // from.
        MeterTypeInfo typeInfo = meterTypes.get(position);
        feeId = typeInfo.getFeeId();
        feeName = typeInfo.getFeeName();
        btn_remote.setVisibility(typeInfo.getDeviceCount() > 0 ? View.VISIBLE : View.GONE);
    };
    CommonApiUtils.CallBack<List<MeterTypeInfo>> callBack_meter = list -> {
        hideLoading();
        meterTypes = list;

        // refreshMeterUI preselects the first fee and sets the remote button's visibility before
        // the names array is rebuilt.
        refreshMeterUI();

        types = new String[meterTypes.size()];
        for (int i = 0; i < meterTypes.size(); i++) {
            types[i] = meterTypes.get(i).getFeeName();
        }
        // The flag is cleared before the dialog opens, so later fee reloads, such as after a house
        // change, stay silent.
        if (meterCanSel) {
            meterCanSel = false;
            DialogUtils.ShowTypeDialog(mContext, R.string.text_meter_reading_type, types, mTv_meter_reading_type, callBack_meterDlg);
        }
    };

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            // 102 only clears the loading indicator. 305 comes from MeterReadingCheckActivity
            // after a successful submission. 543 fetches the houses again, which also reopens the
            // house picker through callBack_house.
            case 102:
                hideLoading();
                break;
            case 305:
                finish();
                break;
            case 543:
                CommonApiUtils.getHouseList(mContext, callBack_house);
                break;
        }
    }

}
