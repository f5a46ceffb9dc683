/*
 * Offers three customer service channels: a phone call, the feedback screen and a WeChat customer
 * service chat. openWxCustomerService creates a WeChat API object and reads the API level
 * supported by the installed WeChat. At or above a fixed minimum, it sends an
 * open-customer-service-chat request carrying a corp id and chat URL. Below that level, it copies
 * an account name to the clipboard and shows a dialog with a single confirm button.
 */
package com.dravolio.enterprise.activity.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.setting.FeedBackActivity;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 客服页面
 */
public class CustomerServiceActivity extends BaseActivity {
    private Context mContext;
    private ClipboardManager myClipboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_customer_service, false);
        mContext = this;
        setTopBarTitle(R.string.text_customer_service);
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.ll_customer_phone:
                DialogUtils.CallServerPhone(mContext);
                break;
            case R.id.ll_feedback:
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.ll_customer_wx:
                openWxCustomerService();
                break;
        }
    }

    private void openWxCustomerService() {
        // These two values are copied into the request fields corpId and url that WeChat uses to
        // open the chat.
        String originId = "YOUR_CORP_ID";      //企业ID
        String url = "https://work.weixin.qq.com/kfid/YOUR_KFID";  //对接客服url

        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        int wxSdkVersion = iwxapi.getWXAppSupportAPI();
        //判断微信版本是否支持
        if (wxSdkVersion >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = originId;
            req.url = url;
            iwxapi.sendReq(req);
        } else {
            // The ClipboardManager is kept in a field, but it is only used within this branch.
            myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", "service_account001");
            myClipboard.setPrimaryClip(clip);
            // The dialog only has a positive button and attaches no callback, so confirming just
            // closes it.
            new MaterialDialog.Builder(mContext)
                    .content(R.string.wx_content)
                    .positiveText(R.string.text_sure)
                    .show();
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent rxBusEvent) {
        super.acceptRxBus(rxBusEvent);
        switch (rxBusEvent.getRxBusKey()) {
            default:
                break;
        }
    }
}
