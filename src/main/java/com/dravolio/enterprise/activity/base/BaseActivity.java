/*
 * Base activity that wraps every screen in one shared layout with a top bar and a content
 * container, and gives subclasses loading dialogs, result callbacks and bus handling. onCreate
 * sets the base layout, wires the bar buttons, subscribes to the RxBus until destroy and registers
 * a foreground listener. Subclasses then call setContentLayout to place their own view in the
 * container; when offline, that call also lays a network-error overlay over the content that
 * swallows touches. Each instance sits in the static mActivities list from onCreate to onDestroy,
 * so killAll can finish them all. Loading dialogs share one auto-hide runnable posted on the
 * handler.
 */
package com.dravolio.enterprise.activity.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.ForegroundCallbacks;
import com.dravolio.enterprise.activity.user.GestureLockVerifyActivity;
import com.dravolio.enterprise.callBack.ActivityResultCallback;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.EmptyStatusView;
import com.dravolio.enterprise.widgets.dialog.LoadingDialog;
import com.dravolio.enterprise.widgets.statusbar.StatusBarUtil;
import com.orhanobut.logger.Logger;
import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 所有Activity的基类
 */

public class BaseActivity extends RxAppCompatActivity {
    /**
     * Points at the most recently resumed instance; onPause sets it back to null, so it is null
     * between a pause and the next resume.
     */
    public static BaseActivity activity;

    /**
     * Decides whether setContentLayout adds the offline overlay; only the two-argument layout
     * overload changes it.
     */
    private boolean isShowNet = true;

    /**
     * Shared by all instances and locked on itself; each instance adds itself in onCreate and
     * removes itself in onDestroy.
     */
    public static final List<AppCompatActivity> mActivities = new LinkedList<>();
    private RelativeLayout rl_content;
    private Context mContext;
    public ConstraintLayout ll_top_bar;
    private TextView tv_bar_title;
    private ImageButton iv_back;
    private TextView tv_action_right;
    private EmptyStatusView emptyStatusView;

    /**
     * Set when setContentLayout adds the offline overlay and cleared by closeNetError, so
     * subclasses can check whether the overlay is up.
     */
    public boolean hasNetError;


    /**
     * Every dialog shown by showLoading is appended here; hideLoading dismisses each entry but
     * leaves it in the list.
     */
    List<LoadingDialog> loadingDialogs = new ArrayList<>();
    /**
     * When true, each showLoading also schedules runnable, which hides all dialogs after 10000 ms.
     */
    private boolean isOpenDelayed = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked because killAll copies the list under the same lock.
        synchronized (mActivities) {
            mActivities.add(this);
        }
        mContext = this;
        // The base layout must be set before initTopBar and initView, which look up its views;
        // subclass content is added later through setContentLayout.
        setContentView(R.layout.activity_base);

        initTopBar();
        initView();
        registerRxBus();
        initFroeground();
    }

    private void initTopBar() {
        ll_top_bar = findViewById(R.id.ll_top_bar);
        iv_back = findViewById(R.id.iv_back);
        tv_action_right = findViewById(R.id.tv_action_right);
        tv_bar_title = findViewById(R.id.tv_bar_title);

        // The back button goes through onLeftClick so subclasses can override it; by default it
        // finishes the activity.
        iv_back.setOnClickListener(v -> onLeftClick());
        tv_action_right.setOnClickListener(view -> {
            onRightClick();
        });
    }

    private void initView() {
        rl_content = findViewById(R.id.container);
    }

    /**
     * 隐藏ToolBar
     */
    public void hideToolBar() {
        ll_top_bar.setVisibility(View.GONE);
    }


    /**
     * 点击Toolbar左侧按钮 默认是关闭界面
     */
    public void onLeftClick() {
        finish();
    }

    /**
     * 点击Toolbar右侧按钮
     */
    public void onRightClick() {
        if (ToolUtils.isFastClick()) {

        }
    }

    /**
     * 获取右部的view
     */
    public TextView getRightView() {
        return tv_action_right;
    }

    /**
     * 设置内容布局
     */
    public void setContentLayout(int layoutId) {
        // Inflated with a null parent, so the root's own layout params are dropped and the View
        // overload supplies MATCH_PARENT params instead.
        setContentLayout(LayoutInflater.from(mContext).inflate(layoutId, null));
    }

    public void setContentLayout(int layoutId, boolean flag) {
        // Must be set before the View overload runs, because that overload reads isShowNet to
        // decide on the offline overlay.
        isShowNet = flag;
        setContentLayout(LayoutInflater.from(mContext).inflate(layoutId, null));
    }

    public void setContentLayout(View contentView) {
        // Binds this activity's ButterKnife fields to views inside the content view, so the view
        // must already be inflated.
        ButterKnife.bind(this, contentView);
        StatusBarUtil.setColor(this, CommonUtils.getColor(R.color.colorPrimary), 0);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rl_content.addView(contentView, layoutParams);

        // Connectivity is checked only here, when content is set; the overlay is added after the
        // content view, so it is drawn above it.
        if (!ToolUtils.isNetworkConnected(mContext) && isShowNet) {
            emptyStatusView = new EmptyStatusView(mContext);
            emptyStatusView.setIvEmpty(R.drawable.ic_empty_net_error);
            emptyStatusView.setTvEmptyTop("页面出错了,请重新刷新页面\n你可能是您的网络没有打开");
            emptyStatusView.showRefresh(true);
            emptyStatusView.setBackgroundResource(R.color.white_color);
            // Returning true consumes every touch, so taps never reach the content underneath
            // while the overlay is shown.
            emptyStatusView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
            rl_content.addView(emptyStatusView, layoutParams);
            hasNetError = true;
        }
    }

    /**
     * 设置标题
     */
    public void setTopBarTitle(int titleId) {
        tv_bar_title.setText(titleId);
    }

    /**
     * 返回 按钮是否可见
     */
    public void setLeftVisible(boolean flag) {
        iv_back.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置标题
     */
    public void setTopBarTitle(String title) {
        tv_bar_title.setText(title);
    }


    /**
     * 设置右部的文字
     */
    public void setRightText(int stringId) {
        tv_action_right.setText(stringId);
        // Clears the ripple background that setRightIcon may have set.
        tv_action_right.setBackground(null);
    }

    /**
     * 设置右部的icon
     */
    public void setRightIcon(int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, draws nothing without them; the icon goes on the left.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_action_right.setCompoundDrawables(drawable, null, null, null);
        tv_action_right.setBackground(getResources().getDrawable(R.drawable.ripple_action_back));
    }

    /**
     * 右侧是否显示
     */
    public void setRightTextVisible(boolean flag) {
        tv_action_right.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
    }

    public void closeNetError() {
        hasNetError = false;
        rl_content.removeView(emptyStatusView);
    }

    public void onItemClick(View v) {
        if (ToolUtils.isFastClick()) {

        }
    }

    /**
     * Created when the activity object is constructed, so runnable runs on that thread's looper.
     */
    Handler handler = new Handler();

    public void setOpenDelayed(Boolean flag) {
        isOpenDelayed = flag;
    }

    /**
     * 显示loading对话框
     */
    protected void showLoading() {
        LoadingDialog loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
        loadingDialogs.add(loadingDialog);
        if (isOpenDelayed) {
            // Each call posts the same runnable again; hideLoading's removeCallbacks cancels every
            // pending copy at once.
            handler.postDelayed(runnable, 10000);
        }

    }

    /**
     * 显示loading对话框
     */
    protected void showLoading(String msg) {
        LoadingDialog loadingDialog = new LoadingDialog(mContext, msg);
        loadingDialog.show();
        loadingDialogs.add(loadingDialog);
        if (isOpenDelayed) {
            handler.postDelayed(runnable, 10000);
        }
    }

    /**
     * Dismisses every recorded dialog unless the activity is finishing, then cancels any pending
     * auto-hide.
     */
    protected void hideLoading() {
        for (LoadingDialog loadingDialog : loadingDialogs) {
            if (!isFinishing() && loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
        handler.removeCallbacks(runnable);
    }

    /**
     * 跳转至某个Activity
     */
    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    private SparseArray<ActivityResultCallback> array_resultCallback = new SparseArray<>();

    /**
     * 跳转至某个Activity，需要返回参数
     */
    public void startActivityForResult(Class<?> cls, Bundle bundle, int requestCode, ActivityResultCallback callBack) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (callBack != null) {
            // The callback is stored under requestCode; if callBack is null the target activity is
            // not started at all.
            array_resultCallback.append(requestCode, callBack);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The entry is looked up and removed whatever the resultCode, so a cancelled result also
        // drops the callback; only RESULT_OK reaches onSuccess.
        ActivityResultCallback callBack = array_resultCallback.get(requestCode);
        array_resultCallback.remove(requestCode);
        if (callBack != null && resultCode == RESULT_OK) {
            callBack.onSuccess(data);
        }

    }


    private void registerRxBus() {
        // The subscription is disposed on the DESTROY event; every event is cast to RxBusEvent, so
        // posting another type would throw in the subscriber.
        RxBus.getDefault().toObservable()
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .compose(RxSchedulers.io_main())
                .subscribe(o -> {
                    RxBusEvent busEvent = (RxBusEvent) o;
                    // Key 528 hides loading in every subscribed screen before the subclass hook
                    // sees the event.
                    if (busEvent.getRxBusKey() == 528) {
                        hideLoading();
                    }
                    acceptRxBus(busEvent);
                });
    }

    /**
     * 接收RxBus的方法
     */
    protected void acceptRxBus(RxBusEvent busEvent) {
        // Key 544 removes the offline overlay; subclasses that override this keep that behaviour
        // only if they call super.
        if (busEvent.getRxBusKey() == 544) {
        closeNetError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activity = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        activity = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 当期 Activity销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling runnable here stops hideLoading from running after the activity is gone.
        synchronized (mActivities) {
            mActivities.remove(this);
            handler.removeCallbacks(runnable);
        }
    }

    public void killAll() {
        List<AppCompatActivity> copy;
        synchronized (mActivities) {
            // Copying under the lock lets finish() run outside it, because each finish leads to
            // onDestroy, which takes the same lock and removes from the list.
            copy = new LinkedList<>(mActivities);
        }
        for (AppCompatActivity activity : copy) {
            activity.finish();
        }
    }

    Runnable runnable = () -> {
        hideLoading();
    };

    /***
     * 切换后台，返回前台的逻辑处理
     */
    private void initFroeground() {
        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                // Acts only when Config holds a non-empty local password.
                if (!StringUtils.isEmpty(Config.getLocalPwd())) {
                    // Counts whole minutes since the stored time: 90000 ms gives 1 and opens the
                    // gesture check, while 59999 ms gives 0 and only refreshes the stored time.
                    if ((System.currentTimeMillis() - Config.GetDestoryTime()) / 60000 >= 1) {
                        Logger.e("已经开启手势锁");
                        Intent intent = new Intent(getApplicationContext(), GestureLockVerifyActivity.class);
                        intent.putExtra("type", 2);
                        // Every instance registers its own listener, so several may start this
                        // intent; SINGLE_TOP stops a second verify screen from stacking when one
                        // is already on top.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else {
                        Config.setDestoryTime(System.currentTimeMillis());
                    }
                }

            }

            @Override
            public void onBecameBackground() {
                Logger.e("当前程序切换到后台");
            }
        });
    }

}
