/*
 * Builds a row of three equal-width share buttons when asked, and sends each tap to the matching
 * share manager and then to the one registered listener. startShare must run before the panel
 * shows anything; the constructor only sets orientation and padding. Share payloads are built
 * fresh on each tap, inside the click lambdas.
 */
package com.dravolio.enterprise.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.manager.AlipayShareManager;
import com.dravolio.enterprise.manager.WXShareManager;

/**
 * Share panel of the about screen: shares the app's web page to a WeChat chat, WeChat Moments or
 * Alipay, then tells the listener.
 */
public class AppShareView extends LinearLayout {

    /**
     * Title, description and page address used by all three targets.
     */
    private static final String TITLE = "安居通";
    private static final String CONTENT = "房东的房屋出租管理工具";
    private static final String URL = "https://web.rental-app.example/";

    private ShareClickListener shareClickListener;

    public AppShareView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        // 16dp converted to pixels and truncated, e.g. 44 px at density 2.75.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }

    /**
     * Fills the panel with the share targets.
     */
    public void startShare() {
        // Clears earlier targets, so calling startShare again does not add a second set of
        // buttons.
        removeAllViews();
        WXShareManager wx = WXShareManager.getInstance(getContext());
        addTarget("微信好友", R.drawable.ic_send_wx, () -> wx.shareByWeixin(
                wx.new ShareContentWebpage(TITLE, CONTENT, URL, R.mipmap.ic_launcher),
                WXShareManager.WEIXIN_SHARE_TYPE_TALK));
        addTarget("朋友圈", R.drawable.ic_send_wx, () -> wx.shareByWeixin(
                wx.new ShareContentWebpage(TITLE, CONTENT, URL, R.mipmap.ic_launcher),
                WXShareManager.WEIXIN_SHARE_TYPE_FRENDS));
        // The AlipayShareManager is fetched on each tap, while the WXShareManager is fetched once
        // per startShare call.
        addTarget("支付宝", R.drawable.ic_send_zfb, () -> {
            AlipayShareManager alipay = AlipayShareManager.getInstance(getContext());
            alipay.shareByAlipay(alipay.new ShareContentWebpage(TITLE, CONTENT, URL, R.mipmap.ic_launcher));
        });
    }

    private void addTarget(String name, int iconId, Runnable share) {
        TextView item = new TextView(getContext());
        item.setText(name);
        item.setGravity(Gravity.CENTER);
        item.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
        // The share call runs first and the listener is told afterwards, whatever the share
        // result.
        item.setOnClickListener(v -> {
            share.run();
            if (shareClickListener != null) shareClickListener.onShareClick();
        });
        // Width 0 with weight 1 splits the row evenly, a third each for the three targets added in
        // startShare.
        addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Holds a single listener; a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void addShareClickListener(ShareClickListener listener) {
        shareClickListener = listener;
    }

    public interface ShareClickListener {
        void onShareClick();
    }
}
