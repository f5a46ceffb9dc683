/*
 * Lets the user check and correct the name and ID number read from an ID card scan, shown beside
 * the scanned photo, then uploads the photo and returns the updated card info. The screen needs a
 * CustomerCardInfo extra "info" and closes at once without it; the photo path comes from
 * "picPath". Confirming checks the name, shows loading and uploads picPath through WanXiangUtil on
 * a background thread. The outcome reaches this screen only as RxBus events 529 or 531 in
 * acceptRxBus. On 529 the edited fields and the uploaded URL are written into cardInfo, which is
 * posted as event 536 before closing.
 */
package com.dravolio.enterprise.activity.lease;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.cardscan.activity.IDCardScanActivity;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.model.CustomerCardInfo;
import com.dravolio.enterprise.model.ImageInfo;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.textView.CleanEditText;
import com.dravolio.enterprise.widgets.wxyt.WanXiangUtil;

/**
 * 文件描述：身份证信息验证<br>
 *
 */
public class CardInfoVerifyActivity extends BaseActivity {
    /**
     * Request code for the re-scan; onActivityResult only handles results carrying it.
     */
    public static final int add_identity = 1;

    private String picPath;
    private Context mContext;
    private CleanEditText et_name;
    private CleanEditText et_code;
    private ImageView iv_verify;
    private TextView tv_scan;
    private CustomerCardInfo cardInfo;
    private ImageInfo image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_indentity_verify);
        cardInfo = (CustomerCardInfo) getIntent().getSerializableExtra("info");
        // Returning right after finish keeps initView and initData from running, since initData
        // reads cardInfo's fields.
        if (cardInfo == null) {
            finish();
            return;
        }
        picPath = getIntent().getStringExtra("picPath");
        mContext = this;
        initTopBar();
        initView();
        initData();
    }

    private void initTopBar() {
        setTopBarTitle(R.string.text_identity_verify_title);
        setRightText(R.string.text_sure);
    }

    @Override
    public void onRightClick() {
        super.onRightClick();
        complete();
    }

    @Override
    public void onLeftClick() {
        // The back arrow and the system back button both come here. Only the negative button
        // leaves the screen; the positive button has no handler, so the user stays on the form.
        new MaterialDialog.Builder(mContext)
                .title(R.string.text_dlg_title)
                .content(R.string.text_dlg_indentity_hint)
                .negativeText(R.string.text_dlg_indentity_back)
                .onNegative((dialog, which) -> finish())
                .positiveText(R.string.text_identity_verify_title)
                .show();
    }

    private void initView() {
        et_name = findViewById(R.id.et_name);
        et_code = findViewById(R.id.et_code);
        iv_verify = findViewById(R.id.iv_verify);
        tv_scan = findViewById(R.id.tv_scan);
    }

    private void initData() {
        et_name.setText(cardInfo.getCustomerName());
        et_code.setText(cardInfo.getCardNo());
        // The add-image drawable is shown while loading and also if picPath is missing or cannot
        // be loaded.
        Glide.with(mContext).load(picPath)
                .apply(new RequestOptions().error(R.drawable.ic_image_add).placeholder(R.drawable.ic_image_add))
                .into(iv_verify);
    }

    @Override
    public void onItemClick(View view) {
        if (ToolUtils.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.tv_scan) {
            scanAgain();
        }
    }

    private void scanAgain() {
        Intent intent = new Intent(mContext, IDCardScanActivity.class);
        startActivityForResult(intent, add_identity);
    }

    /**
     * Only the name is required; an empty ID number passes.
     */
    private boolean checkData() {
        if (StringUtils.isEmpty(et_name.getText())) {
            ToolUtils.Toast_S("\u8eab\u4efd\u8bc1\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
            return false;
        }
        return true;
    }

    /**
     * Runs only from event 529, after the upload, because it reads image's URL and image is
     * created in complete.
     */
    private void getCardInfo() {
        cardInfo.setCustomerName(StringUtils.getViewStr(et_name));
        cardInfo.setCardNo(StringUtils.getViewStr(et_code));
        cardInfo.setFrontUrl(image.getUrl());
    }

    private void complete() {
        if (!checkData()) {
            return;
        }
        // A new ImageInfo is made on each confirm, and getCardInfo later reads it through the
        // image field.
        image = new ImageInfo();
        image.setPath(picPath);
        showLoading();
        // The upload runs off the main thread; loading stays visible until acceptRxBus receives
        // 529 or 531.
        new Thread(() -> {
            WanXiangUtil uitl = new WanXiangUtil(mContext, null, image);
            uitl.upLoad();
        }).start();
    }

    @Override
    public void onBackPressed() {
        onLeftClick();
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            case 531:
                hideLoading();
                ToolUtils.Toast_S("\u4e0a\u4f20\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                break;
            case 529:
                hideLoading();
                getCardInfo();
                RxBus.getDefault().post(new RxBusEvent<>(536, cardInfo));
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan's "num" extra is stored as the phone number, so the ID field refilled by
        // initData still shows the card number already held in cardInfo.
        if (RESULT_OK == resultCode&&requestCode==add_identity) {
            cardInfo.setCustomerName(data.getStringExtra("name"));
            cardInfo.setTel(data.getStringExtra("num"));
            picPath = data.getStringExtra("imgPath");
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
