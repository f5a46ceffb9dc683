/*
 * Checks a drawn gesture against the locally stored gesture password and, on a match, carries out
 * the action chosen by the "type" intent extra. The type is read once in onCreate, and the gesture
 * view's callbacks branch on it: 0 opens the gesture edit screen, 1 clears the stored gesture, and
 * any value above 1 records the current time through Config.setDestoryTime, with 3 also opening
 * MainActivity. A failed draw shows an error tip with a shake animation. The "forget" link offers
 * a logout through UserApi that clears user data and restarts the app at the login screen.
 */
package com.dravolio.enterprise.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.api.BaseObserver;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.widgets.gestureLock.GestureContentView;
import com.dravolio.enterprise.widgets.gestureLock.GestureDrawline;
import com.trello.rxlifecycle3.android.ActivityEvent;

public class GestureLockVerifyActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;

    private FrameLayout mGestureContainer;

    private GestureContentView mGestureContentView;

    private TextView tv_tip, tv_forget;

    /**
     * Mode taken from the launching intent, which every callback and the Back-key handler branch
     * on; -1 means the extra was absent.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_verify);
        mContext = this;
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            finish();
        }
        initView();
    }

    private void initView() {
        mGestureContainer = findViewById(R.id.fl_gesture_container);
        tv_tip = findViewById(R.id.tv_tip);
        tv_forget = findViewById(R.id.tv_forget);
        tv_forget.setOnClickListener(this);
        // The stored password is handed to the view so that it does the comparison itself and only
        // reports the outcome through checkedSuccess or checkedFail.
        mGestureContentView = new GestureContentView(this, true, Config.getLocalPwd(), new GestureDrawline.GestureCallBack() {

            @Override
            public void checkedSuccess() {
                // Cleared with no delay because every success path ends in finish().
                mGestureContentView.clearDrawlineState(0L);
                if (type == 0) {//设置手势密码
                    Intent intent = new Intent(GestureLockVerifyActivity.this, GestureLockEditActivity.class);
                    startActivity(intent);
                } else if (type == 1) {//解除手势密码
                    Config.setLocalPwd("");
                } else if (type > 1) {
                    // Types 2 and 3 both store the unlock time in Config; only type 3 goes on to
                    // open MainActivity.
                    Config.setDestoryTime(System.currentTimeMillis());
                    if (type == 3) {
                        Intent intent = new Intent(GestureLockVerifyActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }
                finish();
            }

            @Override
            public void onGestureCodeInput(String inputCode) {

            }

            @Override
            public void checkedFail() {
                // A failure passes a 1300 ms delay to clearDrawlineState, unlike the 0 used on
                // success.
                mGestureContentView.clearDrawlineState(1300L);
                tv_tip.setText(R.string.gesture_set_pwd_draw_old_fail);
                Animation shakeAnimation = AnimationUtils.loadAnimation(GestureLockVerifyActivity.this, R.anim.gesture_lock_shake);
                tv_tip.startAnimation(shakeAnimation);
            }
        });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(mGestureContainer);
    }

    /**
     * 退出登录
     */
    private void loginOut() {
        UserApi.getInstance().userLoginOut()
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object beans) {
                        hideLoading();
                        // The token is read before cleanUserInfo runs, so it is kept as the old
                        // token before the user data is wiped.
                        Config.setOldToken(Config.getToken());
                        Config.cleanUserInfo();
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity in the current
                        // task, so Back cannot return to this lock screen or the screens behind
                        // it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_forget) {
            // Only the positive button calls loginOut; the negative button just closes the dialog.
            new MaterialDialog.Builder(this)
                    .content(R.string.gesture_set_pwd_forget_title)
                    .positiveText(R.string.gesture_set_pwd_forget_login)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            loginOut();
                        }
                    })
                    .negativeText(R.string.text_cancel)
                    .show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In type 2 the first Back press sends the whole task to the background instead of closing
        // the lock screen; the getRepeatCount check ignores the repeats from a held key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && type == 2) {
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
