/*
 * Lets the user pick personal or company real-name authentication, asks the server for that kind's
 * authentication URL and opens it in WebViewActivity. The incoming "ecInfo" sets up the screen. On
 * success that same object is updated with the type, auth 2 and the URL, and is returned as the
 * result. Event 820 is posted on RxBus before the page closes.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.WebViewActivity
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.AppApi
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.contract.ECInfo
import com.dravolio.enterprise.utils.ToolUtils
import com.trello.rxlifecycle3.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_ec_auth_info.*

/**
 * 实名认证：选个人或企业认证，取认证地址（ec/auth）打开；返回 "ecInfo"（已进入认证中）
 */
class ECAuthInfoActivity : BaseActivity() {
    val mContext: Context = this
    lateinit var ecInfo: ECInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_ec_auth_info)
        // The caller must pass "ecInfo"; without it the non-null cast throws and the page cannot
        // open.
        ecInfo = intent.getSerializableExtra("ecInfo") as ECInfo
        setTopBarTitle("实名认证")
        setRightText(R.string.text_ec_goto_auth)
        tv_tip.visibility = if (intent.getBooleanExtra("isShowAuthTip", false)) View.VISIBLE else View.GONE
        // 认证中：显示进度，沿用已选的认证类型
        tv_status.visibility = if (ecInfo.auth == 2) View.VISIBLE else View.GONE
        tv_status.text = "当前进度：${ecInfo.statusDesc}"
        // The preselected button follows the stored type, so any type other than TYPE_COMPANY,
        // including an unset one, starts on personal.
        rg_type.check(if (ecInfo.type == ECInfo.TYPE_COMPANY) R.id.rb_company else R.id.rb_single)
    }

    override fun onRightClick() {
        if (ToolUtils.isFastClick()) {
            return
        }
        // The request uses the radio choice at click time, not ecInfo.type, which is only
        // overwritten after the URL arrives.
        val type = if (rb_company.isChecked) ECInfo.TYPE_COMPANY else ECInfo.TYPE_SINGLE
        showLoading()
        ElecContractApi.getInstance().getAutUrl(type)
            .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    hideLoading()
                    ecInfo.type = type
                    ecInfo.auth = 2
                    ecInfo.authUrl = AppApi.getStrByJson(obj, "authUrl")
                    RxBus.getDefault().post(RxBusEvent(820, ""))
                    val bundle = Bundle()
                    bundle.putString("webUrl", ecInfo.authUrl)
                    bundle.putInt("titleId", if (type == ECInfo.TYPE_COMPANY) R.string.text_ec_company_title else R.string.text_ec_single_title)
                    startActivity(WebViewActivity::class.java, bundle)
                    // ECAuthStatusActivity.actionAuth reads this result and, seeing auth 2, starts
                    // polling. The WebViewActivity started above stays on top once this page
                    // finishes.
                    setResult(RESULT_OK, Intent().putExtra("ecInfo", ecInfo))
                    finish()
                }
            })
    }
}
