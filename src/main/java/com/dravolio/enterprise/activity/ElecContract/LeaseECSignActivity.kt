/*
 * Shows a contract-signing web page in a WebView and closes once the page reports success.
 * onCreate reads the URL from the launching intent, sets the layout, then initWebView configures
 * the settings, attaches a progress client and a navigation client, registers CallJs under the
 * name "android" and loads the URL. The page's script calls android.signSuccess, and the first
 * such call shows a toast, posts RxBus key 817 and finishes the activity.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.utils.ToolUtils
import kotlinx.android.synthetic.main.activity_lease_ecsign.*

/**
 * 签署合同
 */
class LeaseECSignActivity :BaseActivity(){
    private lateinit var signUrl:String
    // Set by the first signSuccess call, so any later calls from the page do nothing.
    private var isCall = false //防止多次回调

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the extra is absent, toString on null yields the text "null", which then becomes the
        // loaded URL.
        signUrl = intent.getStringExtra("signUrl").toString()
        setContentLayout(R.layout.activity_lease_ecsign)
        setTopBarTitle("签署合同")
        // Runs after setContentLayout because wv_preview and progressBar come from that layout.
        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webSettings = wv_preview.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        //支持自动排版布局
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        //禁止缩放
        webSettings.builtInZoomControls = false
        webSettings.setSupportZoom(false)
        webSettings.displayZoomControls = false
        webSettings.domStorageEnabled = true
        //设置不使用缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //允许https请求里面套http请求图片和视频
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE;
        }
        //调试js
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            // Remote debugging of page content is turned on only for debuggable builds on API 19
            // and up.
            WebView.setWebContentsDebuggingEnabled(true)
        }
        wv_preview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // At 100 the bar is hidden with GONE. Below 100 it is shown again only if it is
                // INVISIBLE, so after a finished load it stays GONE while its value keeps
                // updating.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    if (View.INVISIBLE == progressBar.visibility) {
                        progressBar.visibility = View.VISIBLE
                    }
                    progressBar.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        }
        wv_preview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // tel: links go to the system handler through ACTION_VIEW, and every other URL
                // loads in this same WebView. Both branches return true, telling the WebView the
                // navigation was handled here.
                return if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    true
                } else {
                    view.loadUrl(url)
                    true
                }
            }

            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
            }
        }
        // Registered before loadUrl so the object named android is present when the page's script
        // runs.
        wv_preview.addJavascriptInterface(CallJs(), "android")
        wv_preview.loadUrl(signUrl)
    }

    inner class CallJs {
        @JavascriptInterface
        fun signSuccess(msg: String) {
            if(!isCall){
                isCall = true
                ToolUtils.Toast_S("签署成功")
                RxBus.getDefault().post(RxBusEvent(817, ""))
                finish()
            }
        }
    }

}
