/*
 * Settings hub. It loads which fees are hidden on bills for price and for quantity, stores both
 * lists in Config, then fetches fee templates of type 1 and shows the names of the hidden fees on
 * two items. Tapping either item opens BillHideFeesActivity with an isPrice flag. When that screen
 * returns, the matching item is redrawn from Config, so both screens share the hidden-fee lists
 * through Config. Other items open the fee, receipt-path, equipment and room-layout managers.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.setting.BillHideFeesActivity;
import com.dravolio.enterprise.activity.setting.EquipmentManagerActivity;
import com.dravolio.enterprise.activity.setting.FeesManagerActivity;
import com.dravolio.enterprise.activity.setting.LayoutManagerActivity;
import com.dravolio.enterprise.activity.setting.ReceiptPathManagerActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private Context mContext;
    private CustomSingleItem stv_hide_price;
    private CustomSingleItem stv_hide_num;

    /**
     * Fee templates that turn the hidden fee ids from Config into names; the whole list is
     * replaced on each load.
     */
    private List<FeeInfo> fees = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activty_setting,false);
        mContext = this;
        setTopBarTitle(R.string.text_set);
        initView();
        loadHideMeter();
    }

    private void initView(){
        stv_hide_price = findViewById(R.id.stv_hide_price);
        stv_hide_num = findViewById(R.id.stv_hide_num);

        stv_hide_price.setOnItemClickListener(view -> actionHide(true));
        stv_hide_num.setOnItemClickListener(view -> actionHide(false));
    }

    private void loadHideMeter(){
        showLoading();
        SettingApi.getInstance().getHideMeter()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext){
                    @Override
                    protected void onHandleSuccess(Object json) {
                        // Both lists and the load time are saved to Config before the templates
                        // are fetched, so setHideMeters reads the fresh values.
                        Config.setHidePrices(AppApi.getStrByJson(json.toString(),"hidePrice"));
                        Config.setHideNum(AppApi.getStrByJson(json.toString(),"hideNumber"));
                        Config.setLastLoadHideMeterTime(new Date().getTime());

                        // The loading indicator is hidden only when the templates arrive, after
                        // the hide lists are already stored.
                        CommonApiUtils.getFeeTempByType(mContext, 1, list -> {
                            hideLoading();
                            fees.clear();
                            fees.addAll((Collection) list);
                            setHideMeters(stv_hide_price,Config.getHidePrices());
                            setHideMeters(stv_hide_num,Config.getHideNum());
                        });
                    }
                });
    }

    /**
     * Joins the names of fees whose id is in hides, in template order, each followed by 、, then
     * drops the last separator. For example, names A and B give "A、B、", which becomes "A、B". No
     * match gives an empty right text.
     */
    private void setHideMeters(CustomSingleItem item,List<Integer> hides){
        StringBuilder hideStr = new StringBuilder();
        for (int i = 0;i<fees.size();i++){
            FeeInfo fee = fees.get(i);
            if (hides.contains(fee.getFeeId())){
                hideStr.append(fee.getFeeName()+"、");
            }
        }
        String hide = hideStr.toString();
        int index = hide.length();
        if (index>0){
            hide = hide.substring(0,index-1);
        }

        // A joined string longer than 10 characters shows its first 10 followed by "..."; one of
        // 10 characters or fewer is shown whole.
        item.setRightText(hide.length()>10?hide.substring(0,10)+"...":hide);
    }

    private void actionHide(boolean isPrice){
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPrice",isPrice);
        // The callback runs when BillHideFeesActivity returns and rebuilds only the item that
        // matches isPrice, from Config, without reloading from the server.
        startActivityForResult(BillHideFeesActivity.class, bundle, 0,
                intent -> {
                    if (isPrice){
                        setHideMeters(stv_hide_price,Config.getHidePrices());
                    }else{
                        setHideMeters(stv_hide_num,Config.getHideNum());
                    }
                });
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        if (ToolUtils.isFastClick())return;
        switch (v.getId()){

            case R.id.stv_fees:
                startActivity(FeesManagerActivity.class);
                break;
            case R.id.stv_receiptPath:
                // 交易方式管理: the receipt paths the collection screens offer.
                startActivity(ReceiptPathManagerActivity.class);
                break;
            case R.id.stv_equips:
                startActivity(EquipmentManagerActivity.class);
                break;
            case R.id.stv_room_layout:
                startActivity(LayoutManagerActivity.class);
                break;
        }
    }
}
