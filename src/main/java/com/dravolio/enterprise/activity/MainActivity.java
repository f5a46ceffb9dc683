/*
 * Hosts the home screen: a pull-to-refresh page whose statistics go to an embedded fragment, a
 * side drawer with the user's profile, and a message button with an unread marker. On creation it
 * builds the top bar, the refreshable content and the drawer, then starts an upgrade check and the
 * agreement prompt, which leads on to the notice check. Network calls return to the main thread
 * and are unsubscribed on destroy. Bus events drive later work: refreshing statistics or profile,
 * showing the upgrade popup, and updating or closing the download progress dialog before install.
 */
package com.dravolio.enterprise.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.activity.message.MessageActivity;
import com.dravolio.enterprise.api.AppApi;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.NoticeApi;
import com.dravolio.enterprise.api.SettingApi;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.fragment.MainFragment;
import com.dravolio.enterprise.manager.UpgradeManager;
import com.dravolio.enterprise.model.CalcSet;
import com.dravolio.enterprise.model.DownloadBean;
import com.dravolio.enterprise.model.MainStatisticsBean;
import com.dravolio.enterprise.model.UserInfo;
import com.dravolio.enterprise.other.PermissionCallback;
import com.dravolio.enterprise.utils.BitmapUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.DialogUtils;
import com.dravolio.enterprise.utils.ScreenUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.MNavigationView;
import com.dravolio.enterprise.widgets.popupWindow.UpgradePopView;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.trello.rxlifecycle3.android.ActivityEvent;

import java.util.Date;
import java.util.List;

/**
 * Several paths share the dialog and button fields; they are only valid after showDownloadDialog
 * has run.
 */
public class MainActivity extends BaseActivity {
    private Context mContext;
    private View rootView;
    private SwipeRefreshLayout swipe_refresh;
    private ImageView iv_icon;
    private ImageButton iv_right;
    private MNavigationView nav_view;
    private DrawerLayout drawer_layout;
    private MainFragment mainFragment;
    private ImageView iv_new_msg;
    private UpgradeManager upgradeManager;

    private MaterialDialog dialog;
    private MDButton pos_btn;
    private MDButton neg_btn;

    public static final int REQUEST_CODE_INSTALL_PERMISSION = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //覆盖父类调用
        super.onCreate(savedInstanceState);

        // The inflated root is kept because showApkUpgrade anchors its popup to it and waits for
        // its layout.
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        setContentLayout(rootView);

        // mContext must be set before the init calls, since image loading and the click listeners
        // in them use it.
        mContext = this;

        // initTopBar must run before initNavView, because it loads userBean, which initNavView
        // passes to the drawer.
        initTopBar();
        initView();
        initNavView();

        // The manager receives this activity; its results come back as bus events handled in
        // acceptRxBus.
        upgradeManager = new UpgradeManager(this);
        upgradeManager.upgradeCheck();

        //User protocol
        showProtocol();
    }

    //初始化TopBar
    private void initTopBar() {
        //隐藏ToolBar
        hideToolBar();

        // Read once here; event 534 in acceptRxBus reloads it and repaints both the avatar and the
        // drawer.
        userBean = Config.getUserInfo();
        drawer_layout = findViewById(R.id.drawer_layout);
        iv_icon = findViewById(R.id.iv_icon);
        iv_right = findViewById(R.id.iv_right);

        // A non-null local icon path wins over the remote URL, with a default avatar as
        // placeholder.
        BitmapUtils.setGlideImage(mContext, userBean.getIconPath() == null ? userBean.getIconUrl() : userBean.getIconPath(),
                iv_icon, R.drawable.ic_default_index_avatar);

        iv_icon.setOnClickListener(view -> drawer_layout.openDrawer(Gravity.START));

        //消息
        iv_right.setOnClickListener(view -> startActivity(new Intent(mContext, MessageActivity.class)));
    }

    /**
     * Shared profile snapshot, written by initTopBar and the profile-refresh event and read by the
     * drawer.
     */
    UserInfo userBean;

    private void initNavView() {
        nav_view = findViewById(R.id.nav_view);
        nav_view.setInfo(userBean);
    }

    /**
     * Statistics reload on every return from a stopped state, so counts and the unread marker
     * update after other screens.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadStatistics();
    }

    private void initView() {
        swipe_refresh = findViewById(R.id.swipe_refresh);
        // The fragment is declared in the layout, so it is looked up rather than added;
        // loadStatistics later calls setData on it.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.fl_main);
        iv_new_msg = findViewById(R.id.iv_new_msg);

        swipe_refresh.setColorSchemeColors(mContext.getResources().getColor(R.color.main_color));
        // Each pull runs three independent loads, but only the statistics path (success or no
        // token) or event 528 stops the spinner.
        swipe_refresh.setOnRefreshListener(() -> {
            swipe_refresh.setRefreshing(true);

            loadStatistics();

            loadCalcSet();
            loadHideMeter();
        });

        // The same three loads run once at startup, without showing the spinner.
        loadStatistics();

        loadCalcSet();
        loadHideMeter();
    }

    /**
     * Clickable span that opens the in-app web page for the first agreement and colours the linked
     * text in the main colour.
     */
    class TextClick extends ClickableSpan {
        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("titleId", R.string.text_register_agreement);
            intent.putExtra("webUrl", "https://web.rentco.example/Help/agreement.html");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            //点击的文字颜色设置
            ds.setColor(CommonUtils.getColor(R.color.main_color));
        }
    }

    /**
     * Same as TextClick but for the second document; both open the page with a title string
     * resource and a URL extra.
     */
    class TextClick2 extends ClickableSpan {
        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("titleId", R.string.text_user_policy);
            intent.putExtra("webUrl", "https://web.rentco.example/HelpCenter/policy_Android.html");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            //点击的文字颜色设置
            ds.setColor(CommonUtils.getColor(R.color.main_color));
        }
    }

    /**
     * Only agreeing saves the protocol flag; declining still continues to the notice check but the
     * prompt returns on the next onCreate.
     */
    private void showProtocol() {
        if (!Config.getProtocol()) {
            TextView tv = new TextView(mContext);
            SpannableStringBuilder spanString = new SpannableStringBuilder("我们努力在产品的各方面为您带来优秀的用户体验。请您在使用前仔细阅读《使用协议》和《隐私政策》" +
                    "\n\n如您同意，请点击同意并开始使用我们的服务。");
            // Span bounds are UTF-16 character offsets into the text above, ends exclusive; they
            // mark the two bracketed titles, so any change to the wording needs new offsets.
            spanString.setSpan(new TextClick(), 33, 38, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new TextClick2(), 40, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would ignore taps on the ClickableSpans.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(spanString);
            tv.setPadding(ScreenUtils.sp2px(mContext, 15), ScreenUtils.sp2px(mContext, 5),
                    ScreenUtils.sp2px(mContext, 15), ScreenUtils.sp2px(mContext, 5));

            // Not cancelable, so the user must pick one of the two buttons, and either one leads
            // to checkNotice.
            new MaterialDialog.Builder(mContext)
                    .title("欢迎使用易租宝")
                    .customView(tv, false)
                    .positiveText("同意")
                    .onPositive((dialog1, which) -> {
                        Config.setProtocol(true);
                        checkNotice();
                    })
                    .negativeText("暂不同意")
                    .onNegative((dialog1, which) -> checkNotice())
                    .cancelable(false)
                    .show();
        } else {
            checkNotice();
        }
    }

    //公告
    private void checkNotice() {
        // Runs after the agreement prompt on every launch; the notice dialog is skipped when the
        // Content field is empty.
        NoticeApi.getInstance().getFljNotice()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        String content = AppApi.getStrByJson(data, "Content");
                        if (StringUtils.isEmpty(content)) {
                            return;
                        }

                        String strUrl = AppApi.getStrByJson(data, "Url");
                        String strTitle = AppApi.getStrByJson(data, "Title");
                        int noticeId = AppApi.getIdByJson(data, "Id");
                        int type = AppApi.getIdByJson(data, "Type");

                        //type=2,判断id是否需要更新
                        if (type == 2) {
                            // Type 2 notices are shown only while Config.getNoticeNowId for key
                            // "NoticeNow"+id returns true, and the key is then stored, so one id
                            // is shown once; other types show every time.
                            if (!Config.getNoticeNowId("NoticeNow" + noticeId)) {
                                return;
                            }
                            Config.setNoticeNowId("NoticeNow" + noticeId);
                        }

                        //分号替换换行
                        String msg = content.replace(";", "\n");

                        // Semicolons in the content were turned into line breaks first, e.g. "a;b"
                        // is shown as two lines.
                        DialogUtils.ShowNoticeDialog(mContext, strTitle, msg, strUrl);
                    }
                });
    }

    /**
     * Without a token the request is skipped, but the spinner still has to be cleared, so the
     * refresh gesture never hangs.
     */
    private void loadStatistics() {
        if (!StringUtils.isEmpty(Config.getToken())) {
            UserApi.getInstance().getHomeStatistics()
                    .compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext, "GET_HOME_STATISTICS_PATH") {
                        @Override
                        protected void onHandleSuccess(Object data) {
                            MainStatisticsBean statisticsBean = (MainStatisticsBean) data;
                            mainFragment.setData(statisticsBean);

                            // Any positive unread count shows the dot beside the message button;
                            // zero or less hides it.
                            if (statisticsBean.getUnreadMsgCount() > 0) {
                                iv_new_msg.setVisibility(View.VISIBLE);
                            } else {
                                iv_new_msg.setVisibility(View.GONE);
                            }

                            swipe_refresh.setRefreshing(false);
                        }
                    });
        } else {
            // The no-token path clears the spinner from a short-lived thread posted back to the UI
            // thread.
            new Thread(() -> runOnUiThread(() -> swipe_refresh.setRefreshing(false))).start();
        }

        //获取推送Registration ID
        sendJPushRid();
    }

    //延迟发送Registration ID
    private void sendJPushRid() {
        // The registration ID may still be empty soon after startup, so the method polls for it.
        String registrationID = JPushInterface.getRegistrationID(mContext);
        if (!TextUtils.isEmpty(registrationID)) {
            UserApi.getInstance().pushTokenUpdate(registrationID)
                    .compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object data) {
                        }
                    });
        } else {
            // Reschedules itself every 1000 ms until an ID appears; each loadStatistics call
            // starts such a chain.
            new Handler().postDelayed(this::sendJPushRid, 1000);
        }
    }

    //配置设置
    private void loadCalcSet() {
        SettingApi.getInstance().getCalcSet()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // Only the bill remark of the settings is kept, saved in Config for use
                        // elsewhere.
                        Config.setBillRemark(CalcSet.objectFromData(data.toString()).getBillRemark());
                    }
                });
    }

    //删除或隐藏房源电量记录
    private void loadHideMeter() {
        // Throttles the request to once per minute: with the last load 30 s ago (30,000 ms) it is
        // skipped; at 61 s it runs; a stored 0 means never loaded.
        long nowTime = new Date().getTime();
        long lastTime = Config.getLastLoadHideMeterTime();
        if (lastTime == 0 || (nowTime - lastTime) > (60 * 1000)) {
            SettingApi.getInstance().getHideMeter()
                    .compose(RxSchedulers.io_main())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new BaseObserver<String>(mContext) {
                        @Override
                        protected void onHandleSuccess(Object data) {
                            Config.setHidePrices(AppApi.getStrByJson(data.toString(), "hidePrice"));
                            Config.setHideNum(AppApi.getStrByJson(data.toString(), "hideNumber"));

                            // The timestamp is saved only on success, so a failed request is
                            // retried on the next call without waiting.
                            Config.setLastLoadHideMeterTime(new Date().getTime());
                        }
                    });
        }
    }

    //callPhone
    public void callPhone() {
        // Public so other components holding this activity can start the customer-service call
        // dialog.
        DialogUtils.CallServerPhone(mContext);
    }

    //APK升级
    public void showApkUpgrade() {
        //Listen for layout completion
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; where removed, a single
                // popup is shown per call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    //Remove layout completion listener
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                UpgradePopView upgradePopView = new UpgradePopView(mContext);
                upgradePopView.showAtLocation(rootView, Gravity.CENTER, 0, 0);
                // Tapping the popup action leads to the storage permission request before any
                // download starts.
                upgradePopView.addItemClickListener(() -> checkStoragePermission());
            }
        });
    }

    private void checkStoragePermission() {
        XXPermissions.with(mContext)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // The download and progress dialog start only when every requested
                        // permission was granted.
                        if (all) {
                            upgradeManager.upgradeStart();
                            showDownloadDialog();
                        }
                    }
                });
    }

    //showDownloadDialog
    public void showDownloadDialog() {
        // Any earlier progress dialog is dismissed so at most one is held in the field.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MaterialDialog.Builder(MainActivity.this)
                .title("版本更新")
                .content("正在下载，请稍候...")
                .progress(false, 100, true)
                .progressNumberFormat("%1d KB/%2d KB")
                .cancelable(false)
                .positiveText("重新下载")
                .onPositive((dialog1, which) -> {
                    upgradeManager.upgradeStart();
                    showDownloadDialog();
                })
                .negativeText("取消")
                .onNegative((dialog1, which) -> dialog1.dismiss())
                .show();
        pos_btn = dialog.getActionButton(DialogAction.NEGATIVE);
        neg_btn = dialog.getActionButton(DialogAction.POSITIVE);
        // Both action buttons stay hidden while downloading; cancelDownloadDialog shows them again
        // on event 504.
        pos_btn.setVisibility(View.GONE);
        neg_btn.setVisibility(View.GONE);
    }

    //可以取消
    public void cancelDownloadDialog() {
        neg_btn.setVisibility(View.VISIBLE);
        pos_btn.setVisibility(View.VISIBLE);
    }

    /**
     * Dismisses and clears the field so later progress events skip the null dialog.
     */
    private void closeDownloadDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void acceptRxBus(RxBusEvent event) {
        super.acceptRxBus(event);
        switch (event.getRxBusKey()) {
            //刷新首页统计
            case 543:
                loadStatistics();
                break;

            //刷新首页
            case 528:
                swipe_refresh.setRefreshing(false);
                break;

            //刷新nav_view
            case 534:
                userBean = Config.getUserInfo();
                nav_view.setInfo(userBean);

                BitmapUtils.setGlideImage(mContext, userBean.getIconPath() == null ? userBean.getIconUrl() : userBean.getIconPath(),
                        iv_icon, R.drawable.ic_default_index_avatar);
                break;

            //显示如果有升级提示窗口
            case 501:
                showApkUpgrade();
                break;

            //下载APK
            case 502:
                DownloadBean downloadBean = (DownloadBean) event.getRxBusData();
                // Bytes become kilobytes by integer division, e.g. progress 2,097,152 gives 2048
                // and total 5,242,880 gives 5120.
                long current = downloadBean.getProgress() / 1024;
                long total = downloadBean.getTotal() / 1024;

                if (dialog != null) {
                    dialog.setProgress((int) current);
                    dialog.setMaxProgress((int) total);
                }

                // Once the bean reports the download finished, the dialog closes and the manager
                // moves on to install.
                if (!downloadBean.isNotDownloadFinished()) {
                    closeDownloadDialog();
                    upgradeManager.checkInstall();
                }
                break;

            //同意更新弹窗可以取消
            case 504:
                cancelDownloadDialog();
                break;
        }
    }

    //处理安装返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return from the install-permission request makes the manager check
        // installation again; other results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_INSTALL_PERMISSION:
                    upgradeManager.checkInstall();
                    break;
            }
        }
    }
}
