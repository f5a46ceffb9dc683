/*
 * Shows the about screen, where the version label is a fixed string plus a suffix picked from
 * Config.baseUrlType. The screen also handles taps on the rate, share, agreement and privacy rows.
 * Taps arrive through onItemClick from BaseActivity, and ToolUtils.isFastClick filters rapid
 * repeats before any branch runs. Rating opens a market URI for this package, and share shows a
 * bottom sheet holding an AppShareView. The two policy rows open WebViewActivity with a title
 * resource and a page URL.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.WebViewActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.AppShareView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 关于页面
 */
public class AboutAPPActivity extends BaseActivity {
    private Context mContext;
    private TextView tv_version;
    private AppShareView appShareView;
    private BottomSheetDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activty_about_app, false);
        mContext = this;
        setTopBarTitle(R.string.text_about);
        tv_version = findViewById(R.id.tv_version);
        // The suffix from getV is appended directly, so baseUrlType 0 gives "V4.4.1开发", 1 gives
        // "V4.4.1测试", and any other value leaves plain "V4.4.1".
        tv_version.setText("V4.4.1"+getV());
    }
    //版本
    private String getV() {
        switch (Config.baseUrlType) {
            case 0:
                return "开发";
            case 1:
                return "测试";
            default:
                return "";
        }
    }

    @Override
    public void onItemClick(View view) {
        super.onItemClick(view);
        // When ToolUtils.isFastClick reports a rapid repeat tap, the click is dropped before any
        // row is handled.
        if (ToolUtils.isFastClick()) return;
        switch (view.getId()) {
            case R.id.ll_evaluation:
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // FLAG_ACTIVITY_NEW_TASK lets the store app open in its own task rather than on
                // top of this activity's stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // startActivity throws when no installed app handles the market scheme, and the
                // catch turns that into a hint toast instead of a crash.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToolUtils.Toast_S(R.string.text_hint_evaluation);
                }
                break;
            case R.id.ll_share:
                // Each tap builds a new dialog and share view and overwrites both fields.
                dialog=new BottomSheetDialog(mContext);
                appShareView=new AppShareView(mContext);
                appShareView.startShare();
                dialog.setContentView(appShareView);
                dialog.show();
                // The dismiss lambda reads the dialog field when it runs, so it closes whichever
                // dialog was created most recently.
                appShareView.addShareClickListener(() -> dialog.dismiss());
                break;
            case R.id.ll_clause:
                // This reuses the intent variable declared in the rating case, because all switch
                // cases share one scope; it is assigned here before use.
                intent=new Intent(mContext,WebViewActivity.class);
                intent.putExtra("titleId",R.string.text_register_agreement);
                intent.putExtra("webUrl", "https://web.rental-app.example/Help/agreement.html");
                AboutAPPActivity.this.startActivity(intent);
                break;
            case R.id.ll_user_policy:
                intent=new Intent(mContext,WebViewActivity.class);
                intent.putExtra("titleId",R.string.text_user_policy);
                intent.putExtra("webUrl", "https://web.rental-app.example/HelpCenter/policy_Android.html");
                AboutAPPActivity.this.startActivity(intent);
                break;
            default:

                break;
        }
    }
}
