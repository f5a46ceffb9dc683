/*
 * Base screen for one lease electronic contract, with the actions around it: preview, deleting a
 * draft, voiding, notifying the customer, sending the view link, external signing and opening the
 * draft editor. Most actions read leaseECInfo and need it set first; actionDraft instead uses the
 * ecId, leaseId and isOwner fields. Network calls go through ElecContractApi and run on an IO
 * thread with results on the main thread. Success is reported by a toast, an RxBus event, or by
 * starting the next screen with a Bundle.
 */
package com.dravolio.enterprise.activity.ElecContract;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.ElecContractApi;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.manager.WXShareManager;
import com.dravolio.enterprise.model.contract.LeaseECInfo;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.ArrayList;

 public class LeaseECOPActivity extends BaseActivity {
    /**
     * Initialised with the activity itself, so the dialogs and observers below use this screen as
     * their context.
     */
    public Context mContext = this;
    public boolean isOwner;
    public int ecId, leaseId;
    public String viewPDDUrl;
    public ArrayList<LeaseECInfo> leaseECInfos = new ArrayList<>();
    public LinearLayout ll_content;
    /**
     * The contract being acted on; delete, void, notice, send and external sign all take its ecId
     * or customer phone from here.
     */
    LeaseECInfo leaseECInfo;
    protected void actionPreView() {
         Bundle bundle = new Bundle();
         // The whole record is passed serialized under the key leaseECInfo.
         bundle.putSerializable("leaseECInfo",leaseECInfo);
         startActivity(LeaseECPreviewActivity.class,bundle);
    }

    protected void showBuyDialog() {
         DialogUtils.ShowTipDialog(mContext,"提示","电子合同份数不足，请登录网页安居示例企业版web.rental-demo.example购买");
    }

    public void showDialogDel() {
        // Nothing is sent until the user confirms; on success the removal is posted on RxBus with
        // key 815 and an empty payload.
        DialogUtils.ShowSelectDialog(mContext, "提醒", "是否删除", o -> {
            ElecContractApi.getInstance().delDraft(leaseECInfo.getEcId()).compose(RxSchedulers.io_main())
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object model) {
                            ToolUtils.Toast_S("删除成功");
                            RxBus.getDefault().post(new RxBusEvent<>(815,""));
                        }
                    });
        });
    }
    public void showDialogCancel() {
        // Same confirm-then-call pattern as deletion, posting key 816 once the contract is voided.
        DialogUtils.ShowSelectDialog(mContext, "作废合同", "作废后电子合同无法再进行签署，已经使用的合同份数不退回", o -> {
            ElecContractApi.getInstance().cancelEC(leaseECInfo.getEcId()).compose(RxSchedulers.io_main())
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object model) {
                            ToolUtils.Toast_S("该合同已作废");
                            RxBus.getDefault().post(new RxBusEvent<>(816,""));
                        }
                    });
        });
    }

    public void actionNotice() {
        Bundle bundle = new Bundle();
        bundle.putInt("ecId",leaseECInfo.getEcId());
        bundle.putString("phone",leaseECInfo.getCustomerTel());
        // The record stores ownership as an int, so only the value 1 counts as owner here.
        bundle.putBoolean("isOwner",leaseECInfo.isOwner()==1);
        startActivity(LeaseECNoticeCustomerActivity.class,bundle);
    }

    public void showPopSend(View v) {
         viewPDDUrl = leaseECInfo.getViewUrl();
         // The message wraps the contract's view URL, which is also kept in viewPDDUrl.
         String content = "点击"+viewPDDUrl+"查看合同。";
        DialogUtils.ecSend(mContext, o -> {
            // The send dialog reports the chosen channel as an index: 0 shares by WeChat, 1 opens
            // SMS, and any other value does nothing.
            switch ((int) o) {
                case 0:
                    sendWeChat(content);
                    break;
                case 1:
                    sendSms(content);
                    break;
            }
        });
    }
    private void sendWeChat(String content) {
        WXShareManager instance = WXShareManager.getInstance(mContext);
        instance.shareByWeixin(instance.new ShareContentText(content), 0);
    }

    private void sendSms(String smsbody) {
        // The smsto: URI addresses the customer's phone and sms_body pre-fills the text, leaving
        // the user to send it.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+leaseECInfo.getCustomerTel()));
        intent.putExtra("sms_body", smsbody);
        startActivity(intent);
    }

     public void extsign() {
         ElecContractApi.getInstance().extsign(leaseECInfo.getEcId()).compose(RxSchedulers.io_main())
                 .compose(bindUntilEvent(ActivityEvent.DESTROY))
                 .subscribe(new BaseObserver<String>(mContext) {
                     @Override
                     protected void onHandleSuccess(Object model) {
                         Bundle bundle = new Bundle();
                         // The response is a JSON string; only its signUrl field is forwarded, and
                         // isExtSign tells the sign screen this is external signing.
                         bundle.putString("signUrl",AppApi.getStrByJson(model.toString(),"signUrl"));
                         bundle.putBoolean("isExtSign",true);
                         startActivity(LeaseECSignActivity.class,bundle);
                     }
                 });
     }

    public void actionDraft() {
         // Unlike the other actions, this reads the plain fields, so they must be filled before
         // calling.
         Bundle bundle = new Bundle();
         bundle.putInt("leaseId",leaseId);
         bundle.putInt("ecId",ecId);
         bundle.putBoolean("isOwner",isOwner);
         startActivity(LeaseECDraftActivity.class,bundle);
    }
 }
