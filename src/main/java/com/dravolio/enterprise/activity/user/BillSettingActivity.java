/*
 * Shows which fee items are hidden for price and for quantity on bills, and lets the user change
 * either list. On create it fetches the hide settings, stores them in Config with a load time,
 * then loads the type-1 fee templates into fees. Both row labels are built from fees plus the id
 * lists in Config. Tapping a row opens BillHideFeesActivity with an isPrice flag, and its result
 * redraws that row from Config.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.os.Bundle;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.setting.BillHideFeesActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FeeInfo;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * @ClassName: BillSettingActivity
 */
public class BillSettingActivity extends BaseActivity {

    private Context mContext;
    /**
     * Stays empty until the fee templates arrive, so setHideMeters shows an empty label if it runs
     * before then.
     */
    private List<FeeInfo> fees = new ArrayList<>();
    private CustomSingleItem stv_hide_price, stv_hide_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activty_bill_setting, false);
        mContext = this;
        setTopBarTitle("账单设置");
        initView();
        loadHideMeter();
    }

    private void initView() {
        stv_hide_price = (CustomSingleItem) findViewById(R.id.stv_hide_price);
        stv_hide_num = (CustomSingleItem) findViewById(R.id.stv_hide_num);

        stv_hide_price.setOnItemClickListener(v -> actionHide(true));
        stv_hide_num.setOnItemClickListener(v -> actionHide(false));
    }

    private void loadHideMeter() {
        showLoading();
        SettingApi.getInstance().getHideMeter()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // The response is read as JSON text, and the hidePrice and hideNumber
                        // values go into Config, which later returns them as lists of fee ids.
                        Config.setHidePrices(AppApi.getStrByJson(data.toString(), "hidePrice"));
                        Config.setHideNum(AppApi.getStrByJson(data.toString(), "hideNumber"));
                        Config.setLastLoadHideMeterTime(new Date().getTime());
                        // Fee templates are fetched only after the settings are saved, so both
                        // labels are drawn once with names. hideLoading is called only in this
                        // callback.
                        CommonApiUtils.getFeeTempByType(mContext, 1, data1 -> {
                            hideLoading();
                            // Clearing first keeps a repeated load from duplicating entries.
                            fees.clear();
                            fees.addAll((Collection) data1);
                            setHideMeters(stv_hide_price, Config.getHidePrices());
                            setHideMeters(stv_hide_num, Config.getHideNum());
                        });
                    }
                });
    }

    /**
     * Joins the names of fees whose id is in hideMeters with "、". For example, ids [1,3] with fees
     * 1 A, 2 B and 3 C give "A、C".
     */
    private void setHideMeters(CustomSingleItem customView, List<Integer> hideMeters) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < fees.size(); i++) {
            FeeInfo fee = fees.get(i);
            if (hideMeters.contains(fee.getFeeId())) {
                names.append(fee.getFeeName()).append("、");
            }
        }
        String n = names.toString();
        int len = n.length();
        // Drops the trailing separator. With no match the string stays empty and the row shows
        // nothing.
        if (len > 0) {
            n = n.substring(0, len - 1);
        }
        // Labels longer than 10 characters keep their first 10 and get "..." appended.
        if (n.length() > 10) {
            n = n.substring(0, 10) + "...";
        }
        customView.setRightText(n);
    }

    private void actionHide(boolean isPrice) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPrice", isPrice);
        // The callback ignores data and re-reads Config, so it relies on BillHideFeesActivity
        // having stored the new list there. The cached fees are reused without reloading.
        startActivityForResult(BillHideFeesActivity.class, bundle, 0, data -> {
            if (isPrice) {
                setHideMeters(stv_hide_price, Config.getHidePrices());
            } else {
                setHideMeters(stv_hide_num, Config.getHideNum());
            }
        });
    }

}
