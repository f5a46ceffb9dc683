/*
 * Edits one of two stored fee-id lists in Config, chosen by the "isPrice" extra (default true):
 * the prices list or the numbers list. loadList fetches fee templates of type 1 and pre-checks
 * those whose id is in the stored list, and row taps toggle the checks. Confirming sends the
 * checked ids with updHideMeter. Only after that succeeds are they written as JSON back to the
 * same Config entry, after which the screen returns RESULT_OK and finishes.
 */
package com.dravolio.enterprise.activity.setting;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.CommonApiUtils;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.RecycleViewDivider;
import com.google.gson.Gson;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * desc  : 生效的费用选择
 */
public class BillHideFeesActivity extends BaseActivity {

    /**
     * Holds the stored ids while loading, then is replaced by the user's selection in
     * updHideMeter; the success callback serializes that selection.
     */
    List<Integer> feeIds;
    private boolean isPrice;
    private Context mContext;
    private RecyclerView rv_fees;
    private List<FeeInfo> fees;
    private BaseQuickAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_bill_hide_fees, false);

        isPrice = getIntent().getBooleanExtra("isPrice", true);

        setTopBarTitle("选择生效费用");
        setRightText(R.string.text_sure);
        mContext = this;
        initView();
        loadList();
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        updHideMeter();
    }


    /**
     * 控件初始化
     */
    private void initView() {
        fees = new ArrayList<>();
        rv_fees = findViewById(R.id.rv_fees);
        mAdapter = new BaseQuickAdapter<FeeInfo, BaseViewHolder>(R.layout.item_single_select, fees) {
            @Override
            protected void convert(BaseViewHolder holder, FeeInfo obj) {
                holder.setText(R.id.cb_check, obj.getFeeName());
                ((AppCompatCheckBox) holder.getView(R.id.cb_check)).setChecked(obj.isChecked());
            }
        };
        rv_fees.setLayoutManager(new LinearLayoutManager(mContext));
        rv_fees.addItemDecoration(new RecycleViewDivider(mContext));
        rv_fees.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            FeeInfo fee = fees.get(position);
            // Each tap flips only that fee, so several fees can be checked at once, and only the
            // tapped row is redrawn.
            fee.setChecked(!fee.isChecked());
            mAdapter.notifyItemChanged(position);
        });
    }

    /**
     * 加载列表
     */
    private void loadList() {
        showLoading();
        feeIds = isPrice ? Config.getHidePrices() : Config.getHideNum();
        CommonApiUtils.getFeeTempByType(mContext, 1, o -> {
            hideLoading();
            fees.clear();
            // The callback result is added as a raw collection; the loop below treats each element
            // as a FeeInfo.
            fees.addAll((Collection) o);
            for (FeeInfo fee : fees) {
                // Matching is by fee id; stored ids with no fee in the result are left out when
                // the list is saved again.
                if (feeIds.contains(fee.getFeeId())) {
                    fee.setChecked(true);
                }
            }
            mAdapter.notifyDataSetChanged();
        });
    }

    private void updHideMeter() {
        showLoading();
        // A new list is built rather than editing the one read from Config; with nothing checked,
        // an empty list is sent and saved.
        feeIds = new ArrayList<>();
        for (FeeInfo fee : fees) {
            if (fee.isChecked()) {
                feeIds.add(fee.getFeeId());
            }
        }
        SettingApi.getInstance().updHideMeter(feeIds, isPrice)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        hideLoading();
                        // isPrice picks the same Config entry that loadList read, keeping load and
                        // save paired.
                        if (isPrice) {
                            Config.setHidePrices(new Gson().toJson(feeIds));
                        } else {
                            Config.setHideNum(new Gson().toJson(feeIds));
                        }
                        ToolUtils.Toast_S("修改成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                });

    }

}
