/*
 * Lets the user set a gesture password by drawing the same pattern twice. setUpViews builds a
 * GestureContentView whose callback receives each finished pattern as a string. The first valid
 * pattern is kept in mFirstPassword and shown on the LockIndicator. A matching second pattern is
 * saved through Config.setLocalPwd and closes the screen. Patterns shorter than four characters
 * are rejected without changing this first-or-second state.
 */
package com.dravolio.enterprise.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.base.BaseActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.utils.ToolUtils;
import com.dravolio.enterprise.widgets.gestureLock.GestureContentView;
import com.dravolio.enterprise.widgets.gestureLock.GestureDrawline;
import com.dravolio.enterprise.widgets.gestureLock.LockIndicator;

public class GestureLockEditActivity extends BaseActivity {
    private LockIndicator mLockIndicator;
    private TextView tv_tip;
    private FrameLayout fl_gesture_container;
    private GestureContentView mGestureContentView;
    // 第一次绘制的图形密码
    private String mFirstPassword;
    /**
     * true until the first valid pattern is accepted. After that it stays false, so each later
     * drawing is compared with mFirstPassword.
     */
    private boolean mIsFirstInput = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_edit);
        setUpViews();
    }

    private void setUpViews() {
        mLockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        fl_gesture_container = (FrameLayout) findViewById(R.id.fl_gesture_container);
        mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {
                // 判断图案长度是否符合要求
                if (!isInputPassValidate(inputCode)) {
                    tv_tip.setText(R.string.gesture_set_pwd_draw_error);
                    tv_tip.setTextColor(getResources().getColor(R.color.state_color4));
                    //重置初始状态
                    mGestureContentView.clearDrawlineState(0L);
                    // Returning here skips the state update at the end, so a short pattern drawn
                    // as the second input keeps the first pattern in place.
                    return;
                }
                if (mIsFirstInput) {
                    mFirstPassword = inputCode;
                    updateCodeList(inputCode);
                    mGestureContentView.clearDrawlineState(0L);
                    tv_tip.setText(R.string.gesture_set_pwd_draw_angin);
                    tv_tip.setTextColor(getResources().getColor(R.color.text_color3));
                } else {
                    if (inputCode.equals(mFirstPassword)) {
                        ToolUtils.Toast_S(R.string.gesture_set_pwd_succes);
                        mGestureContentView.clearDrawlineState(0L);
                        // 保存手势密码
                        Config.setLocalPwd(inputCode);
                        GestureLockEditActivity.this.finish();
                    } else {
                        tv_tip.setText(R.string.gesture_set_pwd_draw_ohter);
                        tv_tip.setTextColor(getResources().getColor(R.color.state_color4));
                        Animation shakeAnimation = AnimationUtils.loadAnimation(GestureLockEditActivity.this, R.anim.gesture_lock_shake);
                        tv_tip.startAnimation(shakeAnimation);
                        // 保持绘制的线，1.3秒后并重置
                        mGestureContentView.clearDrawlineState(1300L);
                    }
                }
                // This runs after any valid drawing, including a mismatch. For example, pattern A
                // then pattern B leaves the flag false, so the next drawing is again compared with
                // A.
                mIsFirstInput = false;
            }

            // The verification callbacks do nothing on this screen.
            @Override
            public void checkedSuccess() {

            }

            @Override
            public void checkedFail() {

            }
        });
        // 设置手势解锁显示到哪个布局里面
        mGestureContentView.setParentView(fl_gesture_container);
        // An empty path puts the indicator in its blank starting state.
        updateCodeList("");
    }

    /**
     * 更新状态
     */
    private void updateCodeList(String inputCode) {
        mLockIndicator.setPath(inputCode);
    }

    /**
     * 输入的图案长度是否过短，需要大于最小长度
     */
    private boolean isInputPassValidate(String inputPassword) {
        // A pattern string of length 3 returns false and one of length 4 returns true. An empty or
        // null string is rejected by TextUtils.isEmpty.
        return !TextUtils.isEmpty(inputPassword) && inputPassword.length() >= 4;
    }
}
