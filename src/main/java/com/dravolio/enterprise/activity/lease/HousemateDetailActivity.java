/*
 * Shows a read-only customer card passed as the "cardInfo" extra. It fills in the name, formatted
 * phone, card number and rounded front and back card images. Tapping either image opens it full
 * screen. The title reads co-resident for customer type 0 and tenant for any other type.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.LeaseUtils;
import com.dravolio.enterprise.model.CustomerCardInfo;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.dravolio.enterprise.widgets.viewbigimage.ViewBigImageActivity;

/**
 * 功能描述：同住人详情
 */
public class HousemateDetailActivity extends BaseActivity {
    /**
     * The field initialiser runs during construction, before onCreate, and is passed to image
     * loading and the image intent.
     */
    private Context context = this;
    private CustomerCardInfo cardInfo;

    private TextView tv_name, tv_phone, tv_code;
    private ImageView iv_card_front, iv_card_behind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_housemate_detail);
        // The extra must be present: both initTopBar and initView dereference it.
        cardInfo = (CustomerCardInfo) getIntent().getSerializableExtra("cardInfo");
        initTopBar();
        initView();
    }

    private void initTopBar() {
        // Only customer type 0 counts as a co-resident; every other type gets the tenant title.
        setTopBarTitle(cardInfo.getCustomerType() == 0 ? "同住人信息" : "承租人信息");
    }

    private void initView() {
        //同住人客户信息
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_code = findViewById(R.id.tv_code);
        iv_card_front = findViewById(R.id.iv_card_front);
        iv_card_behind = findViewById(R.id.iv_card_behind);
        tv_name.setText(cardInfo.getCustomerName());
        tv_phone.setText(LeaseUtils.formatPhone(cardInfo.getTel()));
        tv_code.setText(cardInfo.getCardNo());
        // Loads each card image with corner radius 10, showing the front or back placeholder
        // drawable until it loads.
        BitmapUtils.showImageViewToCircle(context, cardInfo.getFrontUrl(), iv_card_front, R.drawable.ic_card_front, 10);
        BitmapUtils.showImageViewToCircle(context, cardInfo.getBackUrl(), iv_card_behind, R.drawable.ic_card_behind, 10);
    }

    @Override
    public void onItemClick(View v) {
        super.onItemClick(v);
        switch (v.getId()) {
            case R.id.iv_card_front:
                lockImage(cardInfo.getFrontUrl());
                break;
            case R.id.iv_card_behind:
                lockImage(cardInfo.getBackUrl());
                break;
        }
    }

    /**
     * 查看大图
     */
    private void lockImage(String path) {
        // An empty path opens nothing, so tapping a placeholder has no effect.
        if (TextUtils.isEmpty(path)) return;
        Intent intent = new Intent(context, ViewBigImageActivity.class);
        // The viewer reads the image from the "singlePicPath" extra.
        intent.putExtra("singlePicPath", path);
        startActivity(intent);
    }

}
