/*
 * Static helpers shared across screens: a network check, empty-input validation that shakes,
 * recolors and focuses the offending field, a one-second click throttle kept in a static
 * timestamp, toasts built from the CommonUtils context, soft keyboard show and hide, debug-only
 * logging, clipboard copy and comma joining. The methods don't depend on each other, except that
 * copyStr reports success through Toast_S and the int toast overloads resolve a string resource
 * first.
 */
package com.dravolio.enterprise.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dravolio.enterprise.R;
import com.dravolio.enterprise.common.Config;
import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ToolUtils {

    /**
     * Returns true whenever the connectivity service reports any active network entry. A missing
     * service yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null)
            return false;
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null;
    }

    /**
     * 检查输入框空数据
     *
     * @param textView
     * @return
     */
    public static boolean checkSingleData(TextView textView) {
        // Marks the empty field so the user sees where to type: a shake animation, the warning
        // hint color, then focus.
        if (StringUtils.isTextEmpty(textView)) {
            AnimatorUtils.aroundSanke(textView);
            textView.setHintTextColor(CommonUtils.getColor(R.color.state_color4));//改变Hint颜色
            textView.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * 检查输入框空数据
     *
     * @param data
     * @return
     */
    public static boolean checkData(List<TextView> data) {
        // Stops at the first empty view in list order, so only that one is marked and focused. An
        // empty list returns true.
        for (TextView tv : data) {
            if (StringUtils.isTextEmpty(tv)) {
                AnimatorUtils.aroundSanke(tv);
                tv.setHintTextColor(CommonUtils.getColor(R.color.state_color4));
                tv.requestFocus();
                return false;
            }
        }
        return true;
    }

    private static long lastClickTime;

    /**
     * 防止连续点击
     *
     * @return
     */
    public static synchronized boolean isFastClick() {
        // lastClickTime changes only when a click passes, so the window runs from the last
        // accepted click. If a click is accepted at 5000 ms, a call at 5600 returns true, and a
        // call at 6000 returns false and becomes the new base. A zero difference also passes.
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 吐丝
     *
     * @param text
     */
    public static void Toast_S(String text) {
        // Inflates view_toast for a centered, short custom toast instead of the default look.
        Toast toast = new Toast(CommonUtils.getContext());
        View toastRoot = LayoutInflater.from(CommonUtils.getContext()).inflate(R.layout.view_toast, null, false);
        TextView toastContent = (TextView) toastRoot.findViewById(R.id.tv_text);
        toastContent.setText(text);
        toast.setView(toastRoot);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 吐丝
     *
     * @param id
     */
    public static void Toast_S(int id) {
        Toast_S(CommonUtils.getString(id));
    }

    /**
     * 吐司
     *
     * @param text
     */
    public static void Toast_L(String text) {
        Toast.makeText(CommonUtils.getContext(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * 吐司
     *
     * @param id
     */
    public static void Toast_L(int id) {
        Toast.makeText(CommonUtils.getContext(), CommonUtils.getString(id), Toast.LENGTH_LONG).show();
    }

    /**
     * 打开键盘
     */
    public static void softkey(final Context context) {
        // The timer task runs with zero delay on the Timer's own thread, not the caller's.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 0);

    }

    /**
     * 隐藏键盘
     */
    public static void hideInput(Context context, View et) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * 输出日志
     */
    public static void Log(String TAG, String msg) {
        // Both overloads log only when Config.isDebug is set. This one goes through
        // android.util.Log with the caller's tag, and the other goes through Logger with the tag
        // "Log".
        boolean isBug = Config.isDebug;
        if (isBug)
            Log.e(TAG, msg);
    }

    public static void Log(String msg) {
        boolean isBug = Config.isDebug;
        if (isBug)
            Logger.e("Log", msg);
    }

    /**
     * 复制
     *
     * @param str
     */
    public static void copyStr(String str) {
        // Null or empty text returns early, so nothing is copied and no toast shows.
        if (TextUtils.isEmpty(str)) return;
        ClipboardManager clipboard = (ClipboardManager) CommonUtils.getContext().getSystemService(CommonUtils.getContext().CLIPBOARD_SERVICE);    //获取剪贴板服务
        ClipData clip = ClipData.newPlainText("text", str);
        clipboard.setPrimaryClip(clip);  //将数据放入剪贴板
        Toast_S("复制成功");
    }

    public static String getArrToStr(List<String> lists) {
        String str = "";
        for (String s : lists) {
            // Each item gets a trailing comma, and the last comma is then cut off. ["a","b"]
            // builds "a,b," and returns "a,b". An empty list returns an empty string.
            str += s + ",";
        }
        if (str.isEmpty()) return str;
        return str.substring(0, str.length() - 1);
    }
}
