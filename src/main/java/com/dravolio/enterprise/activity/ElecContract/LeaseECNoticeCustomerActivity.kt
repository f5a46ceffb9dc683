/*
 * Lets the user ask the tenant or the owner of an electronic contract to sign it, by SMS, by a
 * second system send, or by a WeChat text share. onCreate reads ecId, isOwner and phone from the
 * launching intent before it builds the screen, because initTopBar and initView both switch their
 * labels and visibility on isOwner. The SMS path checks the phone number and then asks the server
 * to send the signing link. The second send passes no phone, and the server reply may hold a
 * QR-code URL that is passed to TenantInActivity. The WeChat path fetches the signing link and
 * shares it as plain text.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.activity.lease.TenantInActivity
import com.dravolio.enterprise.api.AppApi
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.manager.WXShareManager
import com.dravolio.enterprise.utils.RegUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.trello.rxlifecycle3.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_lease_ecnotice_customer.*

/**
 * 通知租客/业主签署
 */
class LeaseECNoticeCustomerActivity : BaseActivity() {
    private lateinit var wxm: WXShareManager
    // Context given to each BaseObserver below.
    private var mContext: Context = this
    private var ecId = 0
    var isOwner = false
    // Assigned in onCreate from the "phone" extra; the editable phone field starts with this
    // value.
    private lateinit var phone: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ecId = intent.getIntExtra("ecId", 0)
        isOwner = intent.getBooleanExtra("isOwner", false)
        phone = intent.getStringExtra("phone").toString()
        setContentLayout(R.layout.activity_lease_ecnotice_customer)
        initTopBar()
        initView()
    }

    fun initTopBar() {
        setTopBarTitle("通知${if (isOwner) "业主" else "租客"}签署")
        setLeftVisible(false)
        setRightText(R.string.text_close)
    }

    override fun onRightClick() {
        super.onRightClick()
        finish()
    }

    private fun initView() {
        view_step.changeValueByOwner(isOwner)
        tv_send_wechat.text = if (isOwner) "通过微信邀请业主签署" else "通过微信邀请租客签署"
        // The second send button shows only when notifying a tenant, so sentType 1 is never
        // reached for owners.
        tv_send_flj.visibility = if (isOwner) View.GONE else View.VISIBLE
        tv_subtitle.text = getString(R.string.format_notice_sign_contract, if (isOwner) "业主" else "租客")
        et_phone.setText(phone)
        tv_send_sms.setOnClickListener { sendSys() }
        tv_send_wechat.setOnClickListener { sendWeChat() }
        tv_send_flj.setOnClickListener { sendSys(1) }
    }

    private fun sendSys(sentType: Int = 0) {
        // The phone number is checked only for sentType 0, because sentType 1 sends an empty
        // phone, so whatever is in the field does not matter.
        if (!RegUtils.isMobileNO(et_phone.text.toString()) && sentType == 0) {
            ToolUtils.Toast_S("请输入正确的手机号码")
            return
        }
        // Both buttons call the same endpoint; only the phone argument differs.
        ElecContractApi.getInstance()
            .sendSkipUrlBySms(ecId, if (sentType == 0) et_phone.text.toString() else "")
            .compose(RxSchedulers.io_main())
            .subscribe(object : BaseObserver<String?>(mContext) {
                // An SMS send closes the screen at once, while sentType 1 hands the raw reply to
                // sendWxResult for parsing.
                override fun onHandleSuccess(o: Any) {
                    if (sentType == 0) {
                        sendSuccess()
                    } else {
                        sendWxResult(o.toString())
                    }
                }
            })
    }

    fun sendSuccess() {
        ToolUtils.Toast_S("发送成功")
        finish()
    }

    // Reads "qrCodeUrl" from the JSON reply. When it is empty, this shows the success toast and
    // closes; otherwise it opens TenantInActivity with that URL in the bundle and leaves this
    // screen open.
    fun sendWxResult(o: String) {
        AppApi.getStrByJson(o.toString(), "skipUrl")
        val qrCodeUrl = AppApi.getStrByJson(o.toString(), "qrCodeUrl")
        if (TextUtils.isEmpty(qrCodeUrl)) {
            sendSuccess()
        } else {
            val bundle = Bundle()
            bundle.putString("qrCodeUrl", qrCodeUrl)
            startActivity(TenantInActivity::class.java, bundle)
        }
    }

    private fun sendWeChat() {
        // wxm is lateinit and is set only here, before the request whose callback uses it.
        wxm = WXShareManager.getInstance(mContext)
        ElecContractApi.getInstance().getSkipUrl(ecId)
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String?>(mContext) {
                override fun onHandleSuccess(o: Any) {
                    // The share text is a fixed invitation sentence followed by the "skipUrl"
                    // value from the reply.
                    val shareContent = "我通过安居通企业版向你发起了一份电子合同，点击签署 " +
                                AppApi.getStrByJson(o.toString(), "skipUrl")
                    wxm.shareByWeixin(
                        wxm.ShareContentText(shareContent),
                        0
                    )
                }
            })
    }
}
