/*
 * Countdown for a verification-code button. Each tick shows the remaining seconds, keeps the
 * button disabled and records the remaining milliseconds in Config.verifyTime under timeKey. On
 * finish it restores the label, enables the button and records 0.
 */
package com.dravolio.enterprise.widgets;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.dravolio.enterprise.common.Config;

/**
 * 验证码倒计时
 */
public class VerifyCountDown extends CountDownTimer {

    private int timeKey;
    private TextView btn_verifyCode;

    public static final int TIME_COUNT = 61000;
    public static int VERIFY_TIME_PWD_FORGET = 1;
    public static int VERIFY_TIME_PHONE_CHANGE = 2;


    public VerifyCountDown(long millisInFuture, long countDownInterval, TextView btn_verifyCode, int timeKey) {
        super(millisInFuture, countDownInterval);
        this.btn_verifyCode = btn_verifyCode;
        this.timeKey = timeKey;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction: 45300 ms left shows 45.
        btn_verifyCode.setText("重新获取(" + millisUntilFinished / 1000 + ")");
        btn_verifyCode.setEnabled(false);
        //将剩余时间暂存
        Config.verifyTime.put(timeKey, (int) millisUntilFinished);
    }

    @Override
    public void onFinish() {
        btn_verifyCode.setText("获取验证码");
        btn_verifyCode.setEnabled(true);
        Config.verifyTime.put(timeKey, 0);
    }
}
