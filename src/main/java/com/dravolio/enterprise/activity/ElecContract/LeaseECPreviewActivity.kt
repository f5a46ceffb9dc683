/*
 * Shows an electronic lease contract in a WebView, along with a step indicator, a top-right action
 * and bottom buttons. The contract status, the edit-flow flag and AuthorityUtils permission codes
 * decide which of these appear. Contract data comes from the "leaseECInfo" extra, which is read in
 * both onCreate and onNewIntent. After each read the same order runs: parameters, top bar, view,
 * web load, because every later step reads leaseECInfo. RxBus events can close the screen, swap
 * the displayed URL, or refetch the contract by id and reopen the preview.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dravolio.enterprise.R
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.AuthorityUtils
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.contract.LeaseECInfo
import com.trello.rxlifecycle3.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_lease_ecpreview.*

/**
 * 预览合同
 */
class LeaseECPreviewActivity : LeaseECOPActivity() {
    // When true, the right button reads "next" and the bottom action bar is hidden.
    private var isFromEdit = false
    // False only for status 6, where the step indicator is hidden.
    private var isShowStep = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        getParameter(intent)
        setContentLayout(R.layout.activity_lease_ecpreview)
        initTopBar()
        initView()
        loadWeb()
    }

    fun initTopBar() {
        setTopBarTitle("预览合同")
        // In the edit flow the button shows only at status 1. Otherwise it needs status 1 or 2
        // plus permission 261, so status 2 with that permission shows delete, and status 3 hides
        // it.
        setRightText(if (isFromEdit) R.string.text_next else R.string.text_del)
        var isVisible = false
        if (isFromEdit) {
            isVisible = leaseECInfo.status == 1
        } else {
            if (leaseECInfo.status in 1..2 && AuthorityUtils.checkPermissions(
                    261
                )
            ) {
                isVisible = true
            }
        }
        setRightTextVisible(isVisible)
    }

    override fun onRightClick() {
        super.onRightClick()
        // The notice action runs first, then this screen closes, then event 826 is posted with
        // empty data for other listeners.
        if (isFromEdit) {
            actionNotice()
            finish()
            RxBus.getDefault().post(RxBusEvent(826, ""))
        } else {
            showDialogDel()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getParameter(intent)
        initTopBar()
        initView()
        loadWeb()
    }

    private fun getParameter(intent: Intent?) {
        if (intent != null) {
            // The extra must be present, because a null value cannot be cast to the non-null
            // LeaseECInfo and the cast throws.
            leaseECInfo = intent.getSerializableExtra("leaseECInfo") as LeaseECInfo
            isFromEdit = intent.getBooleanExtra("isFromEdit", false)
            // ecId and isOwner are copied into inherited fields so the inherited actions work on
            // this contract.
            ecId = leaseECInfo.ecId
            isShowStep = leaseECInfo.status != 6
            isOwner = leaseECInfo.isOwner == 1
        }
    }

    private fun initView() {
        view_step.visibility = if (isShowStep) View.VISIBLE else View.GONE
        view_step.changeValueByOwner(leaseECInfo.isOwner == 1)
        // Statuses 3 and 4 move the indicator to step 3, status 5 moves it to step 4, and status 0
        // to 2 leave its default.
        if (leaseECInfo.status > 2) {
            view_step.setStep(if (leaseECInfo.status == 5) 4 else 3)
        }
        // Kept in viewPDDUrl so that event 814 can replace the page later.
        viewPDDUrl = leaseECInfo.viewUrl
        initWebView()
        initBottom()
    }

    private fun initWebView() {
        val mWebSettings = wv_preview.settings
        mWebSettings.javaScriptEnabled = true
        // 支持内容重新布局
        mWebSettings.loadWithOverviewMode = true
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        // 关闭内置缩放控件
        mWebSettings.setBuiltInZoomControls(false)
        // 不支持缩放
        mWebSettings.setSupportZoom(false)
        mWebSettings.displayZoomControls = false
        mWebSettings.domStorageEnabled = true
        // 不使用缓存
        mWebSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //这里是说明混合内容，兼容模式下HTTPS页面可加载HTTP图片等被动内容，不加载HTTP脚本
        if (Build.VERSION.SDK_INT >= 21) {
            mWebSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        //调试版本中使用adb可以连接Webview进行检查
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(
                (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            )
        }
        wv_preview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    if (View.INVISIBLE == progressBar.visibility) { //如果WebView中的进度条是不显示的时，将其显示
                        progressBar.visibility = View.VISIBLE
                    }
                    progressBar.progress = newProgress //更新进度条的进度
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        wv_preview.webViewClient = object : WebViewClient() {
            // tel: links are handed to an external handler. Every other URL loads inside this
            // WebView, and returning true stops the system browser from opening.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("tel:")) {
                    val it = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(it)
                    return true
                }
                view.loadUrl(url)
                return true
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Any SSL error cancels that load, so the page is not shown.
                handler.cancel()
            }
        }
    }

    private fun loadWeb() {
        val viewUrl = leaseECInfo.viewUrl
        // A null viewUrl leaves the WebView empty.
        if (viewUrl != null) {
            wv_preview.loadUrl(viewUrl)
        }
    }

    private fun initBottom() {
        ll_op.visibility = if (isFromEdit) View.GONE else View.VISIBLE
        // Example: status 4 with permissions 262 and 261 shows cancel and notice but not edit or
        // sign. Status 5 with 263 shows sign, and with 262 also cancel, but not notice.
        tv_cancel.visibility =
            if (leaseECInfo.status in 3..5
                &&  AuthorityUtils.checkPermissions(262)
            ) View.VISIBLE else View.GONE
        tv_notice.visibility =
            if (leaseECInfo.status in 1..4
                &&  AuthorityUtils.checkPermissions(261)
            ) View.VISIBLE else View.GONE
        // At status 6 the send button shows, and every other button's status range excludes 6.
        tv_send.visibility = if (leaseECInfo.status == 6) View.VISIBLE else View.GONE
        tv_edit.visibility =
            if (leaseECInfo.status in 1..2 && leaseECInfo.leaseStatus == 0
                &&  AuthorityUtils.checkPermissions(261)
            ) View.VISIBLE else View.GONE
        tv_sign.visibility = if (leaseECInfo.status == 5
            && AuthorityUtils.checkPermissions(263)
        ) View.VISIBLE else View.GONE
        tv_notice.text = if (isOwner) "通知业主" else "通知租客"
        // Status 0 shows only the cancellation-time line.
        tv_obsolete.visibility = if (leaseECInfo.status == 0) View.VISIBLE else View.GONE
        tv_obsolete.text = "作废时间：" + leaseECInfo.cancelTime
        tv_edit.setOnClickListener{
            // leaseId is copied into the inherited field before actionDraft runs.
            leaseId = leaseECInfo.leaseId
            actionDraft()
        }
        tv_notice.setOnClickListener{ actionNotice() }
        tv_cancel.setOnClickListener{ showDialogCancel() }
        tv_sign.setOnClickListener{ extsign() }
        tv_send.setOnClickListener{ showPopSend(tv_send) }
    }

    override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        // A null event throws here; unlisted keys do nothing beyond the superclass handling.
        when (event!!.rxBusKey) {
            824 -> finish()
            814 -> {
                // The string form of the event data becomes the new page URL.
                viewPDDUrl = event.getRxBusData().toString()
                wv_preview.loadUrl(viewPDDUrl)
            }
            815, 816, 817 -> finish()
            825 -> {
                // The data for key 825 must be an Int, or the cast throws.
                ecId = event.getRxBusData() as Int
                getEcInfo()
            }
        }
    }

    // Fetches the contract by ecId and parses the JSON reply into leaseECInfo. It then opens a new
    // preview through actionPreView and closes this one, so the new status is shown by a new
    // screen rather than by refreshing this one.
    fun getEcInfo() {
        showLoading()
        ElecContractApi.getInstance().getECInfoById(ecId)
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String?>(mContext) {
                override fun onHandleSuccess(o: Any) {
                    leaseECInfo = LeaseECInfo.objectFromData(o.toString())
                    actionPreView()
                    finish()
                }
            })
    }
}
