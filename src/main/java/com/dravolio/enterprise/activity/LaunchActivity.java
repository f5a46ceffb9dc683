/*
 * Launch screen that, on first use, shows a dialog that cannot be dismissed, with links to the
 * usage agreement and the privacy policy. After that, and a fixed delay, it opens the login screen
 * or the main screen, depending on whether a token is stored. Accepting stores consent and calls
 * the application's initSdk; declining still continues but skips that call. The token and company
 * details are read inside an Observable whose emission is delayed, and guideProgress then routes
 * using the token saved to the field.
 */
package com.dravolio.enterprise.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.LandLordApplication;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.user.LoginActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.TimeUnit;

public class LaunchActivity extends Activity {
    private Context     mContext;
    private LinearLayout ll_company;
    private ImageView    iv_company_logo;
    private TextView     tv_company_name;

    private String  token       = "";
    private String  companyName = "";
    private String  companyIcon = "";
    /**
     * Seconds the splash waits before routing.
     */
    private int     delayed     = 3;
    Intent intent               = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = LaunchActivity.this;
        // A launcher MAIN intent that arrives while this activity is not the task root means the
        // app is already running; finishing here brings the existing task back instead of starting
        // over.
        if (!isTaskRoot()) {
            //Activity 因为各种原因（比如被回收了）导致任务栈被破坏时
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // Full screen with the navigation bar hidden during the splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.activity_launch);
        showProtocol();
    }

    private void showProtocol() {
        // The dialog appears only until consent has been stored through Config.setProtocol.
        if (!Config.getProtocol()) {
            TextView textView = new TextView(mContext);
            String str = "我们努力在产品的各方面为您带来优秀的用户体验。请您在使用前仔细阅读《使用协议》和《隐私政策》\n\n如您同意，请点击同意并开始使用我们的服务。";
            SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
            // The offsets index into str with exclusive ends: 33 to 38 covers the opening bracket
            // and the four characters of the agreement title, and 40 to 45 does the same for the
            // policy title, so any change to the text means moving these numbers.
            spannableString.setSpan(new AgreementClick(), 33, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new PolicyClick(), 40, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what lets the clickable spans receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString);
            textView.setPadding(ScreenUtils.sp2px(mContext, 15), ScreenUtils.sp2px(mContext, 5), ScreenUtils.sp2px(mContext, 15), ScreenUtils.sp2px(mContext, 5));
            new MaterialDialog.Builder(mContext)
                    .title("欢迎使用安居通")
                    .customView(textView, false)
                    .positiveText("同意")
                    .onPositive((dialog, which) -> {
                        Config.setProtocol(true);
                        initView();
                    })
                    .negativeText("暂不同意")
                    .onNegative((dialog, which) -> {
                        // Declining still goes on; initView skips the SDK setup because consent
                        // stays false.
                        initView();
                    })
                    .cancelable(false)
                    .show();
        } else {
            initView();
        }
    }

    private void initView() {
        if (Config.getProtocol()) {
            LandLordApplication.getInstance().initSdk();
        }
        ll_company = findViewById(R.id.ll_company);
        iv_company_logo = findViewById(R.id.iv_company_logo);
        tv_company_name = findViewById(R.id.tv_company_name);
        // Config reads happen inside the Observable, and the emission is delayed by the delayed
        // field's seconds before the subscriber routes.
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            token = Config.getToken();
            if (!StringUtils.isEmpty(token)) {
                companyName = Config.getUserInfo().getCompanyName();
                companyIcon = Config.getUserInfo().getCompanyIconUrl();
            }
            // Every launch resets the old-guide flag to false.
            Config.setOldGuide(false);
            emitter.onNext(token);
            emitter.onComplete();
        }).delay(delayed, TimeUnit.SECONDS).compose(RxSchedulers.io_main()).subscribe(o -> {
             guideProgress();
        });
    }

    /**
     * 引导操作
     */
    private void guideProgress() {
        // An empty token routes to login; any other value routes to the main screen.
        if (StringUtils.isEmpty(token)) {//未登录
            intent = new Intent(mContext, LoginActivity.class);
        } else {
            intent = new Intent(mContext, MainActivity.class);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_fade_in, R.anim.push_fade_out);
        // Finishing removes the splash from the back stack.
        finish();
    }

    /**
     * 使用协议
     */
    class AgreementClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("titleId", R.string.text_register_agreement);
            intent.putExtra("webUrl", "https://web.landlord-app.example/Help/agreement.html");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Only the text colour is set and the base method is not called, so the link is drawn
            // without the default underline.
            ds.setColor(CommonUtils.getColor(R.color.main_color));
        }
    }

    /**
     * 隐私协议
     */
    class PolicyClick extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("titleId", R.string.text_user_policy);
            intent.putExtra("webUrl", "https://web.landlord-app.example/HelpCenter/policy_Android.html");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(CommonUtils.getColor(R.color.main_color));
        }
    }
}
