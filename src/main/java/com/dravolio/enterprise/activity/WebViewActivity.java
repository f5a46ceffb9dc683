/*
 * Shows webUrl in a WebView with JavaScript and DOM storage turned on. The title comes from the
 * titleId string resource or, when that is 0, from each title the page reports. Back, from the bar
 * or from the system, steps through page history before closing.
 */
package com.dravolio.enterprise.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;

/**
 * 网页页面：打开 webUrl；标题取 titleId（字符串资源），没有时用网页自己的标题
 */
public class WebViewActivity extends BaseActivity {

    private WebView wv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_web_view);
        int titleId = getIntent().getIntExtra("titleId", 0);
        if (titleId != 0) {
            setTopBarTitle(titleId);
        }
        wv_content = findViewById(R.id.wv_content);
        wv_content.getSettings().setJavaScriptEnabled(true);
        wv_content.getSettings().setDomStorageEnabled(true);
        // 页内链接在本页打开
        wv_content.setWebViewClient(new WebViewClient());
        wv_content.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A nonzero titleId takes priority over page titles, which arrive again after each
                // navigation.
                if (titleId == 0) {
                    setTopBarTitle(title);
                }
            }
        });
        wv_content.loadUrl(getIntent().getStringExtra("webUrl"));
    }

    /**
     * 网页能后退时先后退，否则关闭页面
     */
    @Override
    public void onLeftClick() {
        if (wv_content.canGoBack()) {
            wv_content.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onLeftClick();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed here so the page stops and its resources are released along
        // with the screen.
        wv_content.destroy();
        super.onDestroy();
    }
}
