/*
 * Reacts to permission request results from XXPermissions. A grant does nothing. A denial either
 * shows a short toast or, when the library reports the denial as permanent, opens a dialog on the
 * current activity that leads to the app's permission settings. The dialog text comes from
 * getPermissionHint, which maps each denied permission string to a localized group name, drops
 * duplicate names, joins them and puts them into a message template.
 */
package com.dravolio.enterprise.other;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.LandLordApplication;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.utils.ToolUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请处理
 */
public class PermissionCallback implements OnPermissionCallback {

    /**
     * Grants need no handling here; since the class and method are not final, a subclass can
     * override this.
     */
    @Override
    public void onGranted(List<String> permissions, boolean all) {
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        // A permanent denial gets the settings dialog; any other denial gets only a toast.
        if (never) {
            showPermissionDialog(permissions);
        } else {
            // fail_4 is used only when background location is the sole denied permission; a list
            // holding background location plus anything else falls through to fail_1.
            if (permissions.size() == 1 && "android.permission.ACCESS_BACKGROUND_LOCATION".equals(permissions.get(0))) {
                ToolUtils.Toast_S(R.string.common_permission_fail_4);
            } else {
                ToolUtils.Toast_S(R.string.common_permission_fail_1);
            }
        }
    }

    protected void showPermissionDialog(List<String> permissions) {
        // 如果是被永久拒绝的，就要提示用户去设置界面开启
        Activity activity = LandLordApplication.getCurrentActivity();
        // A dialog can't attach a window to a missing, finishing or destroyed activity, so the
        // denial is dropped here with no toast either.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // The positive button opens the settings page for the same permission list; the negative
        // button just dismisses.
        new MaterialDialog.Builder(activity)
                .title(R.string.common_permission_alert)
                .content(getPermissionHint(activity, permissions))
                .negativeText(R.string.text_cancel)
                .positiveText(R.string.common_permission_goto)
                .onPositive((dialog, which) -> {
                    // 跳转到应用权限设置界面
                    XXPermissions.startPermissionActivity(activity, permissions);
                })
                .show();
    }

    /**
     * 获取权限提示
     */
    protected String getPermissionHint(Context context, List<String> permissions) {
        // Null or empty input gives the generic fail_2 text.
        if (permissions == null || permissions.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2);
        }
        // Names are kept in first-seen order, and the contains check before each add keeps each
        // one once; for example, READ and WRITE_EXTERNAL_STORAGE give a single storage hint.
        List<String> hints = new ArrayList<>();
        for (String permission : permissions) {
            switch (permission) {
                case "android.permission.READ_EXTERNAL_STORAGE":
                case "android.permission.WRITE_EXTERNAL_STORAGE":
                case "android.permission.MANAGE_EXTERNAL_STORAGE":
                    String storage = context.getString(R.string.common_permission_storage);
                    if (!hints.contains(storage)) {
                        hints.add(storage);
                    }
                    break;
                case "android.permission.CAMERA":
                    String camera = context.getString(R.string.common_permission_camera);
                    if (!hints.contains(camera)) {
                        hints.add(camera);
                    }
                    break;
                case "android.permission.RECORD_AUDIO":
                    String microphone = context.getString(R.string.common_permission_microphone);
                    if (!hints.contains(microphone)) {
                        hints.add(microphone);
                    }
                    break;
                case "android.permission.ACCESS_FINE_LOCATION":
                case "android.permission.ACCESS_COARSE_LOCATION":
                case "android.permission.ACCESS_BACKGROUND_LOCATION":
                    String location;
                    // The choice checks the whole list, not the current entry. If any foreground
                    // location permission was denied, every location entry maps to the general
                    // name, so [FINE, BACKGROUND] yields one location hint. The background text is
                    // used only when background is the only location permission in the list.
                    if (permissions.contains("android.permission.ACCESS_FINE_LOCATION") ||
                            permissions.contains("android.permission.ACCESS_COARSE_LOCATION")) {
                        location = context.getString(R.string.common_permission_location);
                    } else {
                        location = context.getString(R.string.common_permission_location_background);
                    }
                    if (!hints.contains(location)) {
                        hints.add(location);
                    }
                    break;
                case "android.permission.READ_PHONE_STATE":
                case "android.permission.CALL_PHONE":
                case "android.permission.USE_SIP":
                case "android.permission.READ_PHONE_NUMBERS":
                case "android.permission.ANSWER_PHONE_CALLS":
                case "com.android.voicemail.permission.ADD_VOICEMAIL":
                    String phone = context.getString(R.string.common_permission_phone);
                    if (!hints.contains(phone)) {
                        hints.add(phone);
                    }
                    break;
                case "android.permission.READ_CALL_LOG":
                case "android.permission.WRITE_CALL_LOG":
                case "android.permission.PROCESS_OUTGOING_CALLS":
                    String callLog;
                    // From Android 10 (Q) on, call-log permissions get their own name; below that
                    // they share the phone name, so with READ_PHONE_STATE they merge into one
                    // hint.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        callLog = context.getString(R.string.common_permission_call_log);
                    } else {
                        callLog = context.getString(R.string.common_permission_phone);
                    }
                    if (!hints.contains(callLog)) {
                        hints.add(callLog);
                    }
                    break;
                case "android.permission.GET_ACCOUNTS":
                case "android.permission.READ_CONTACTS":
                case "android.permission.WRITE_CONTACTS":
                    String contacts = context.getString(R.string.common_permission_contacts);
                    if (!hints.contains(contacts)) {
                        hints.add(contacts);
                    }
                    break;
                case "android.permission.READ_CALENDAR":
                case "android.permission.WRITE_CALENDAR":
                    String calendar = context.getString(R.string.common_permission_calendar);
                    if (!hints.contains(calendar)) {
                        hints.add(calendar);
                    }
                    break;
                case "android.permission.READ_SMS":
                case "android.permission.RECEIVE_SMS":
                case "android.permission.RECEIVE_MMS":
                case "android.permission.RECEIVE_WAP_PUSH":
                case "android.permission.SEND_SMS":
                    String sms = context.getString(R.string.common_permission_sms);
                    if (!hints.contains(sms)) {
                        hints.add(sms);
                    }
                    break;
                case "android.permission.REQUEST_INSTALL_PACKAGES":
                    String install = context.getString(R.string.common_permission_install);
                    if (!hints.contains(install)) {
                        hints.add(install);
                    }
                    break;
                case "android.permission.NOTIFICATION_SERVICE":
                    String notification = context.getString(R.string.common_permission_notification);
                    if (!hints.contains(notification)) {
                        hints.add(notification);
                    }
                    break;
                case "android.permission.SYSTEM_ALERT_WINDOW":
                    String window = context.getString(R.string.common_permission_window);
                    if (!hints.contains(window)) {
                        hints.add(window);
                    }
                    break;
                case "android.permission.WRITE_SETTINGS":
                    String setting = context.getString(R.string.common_permission_setting);
                    if (!hints.contains(setting)) {
                        hints.add(setting);
                    }
                    break;
                case "android.permission.BODY_SENSORS":
                    String sensors = context.getString(R.string.common_permission_sensors);
                    if (!hints.contains(sensors)) {
                        hints.add(sensors);
                    }
                    break;
                case "android.permission.ACTIVITY_RECOGNITION":
                    // This String local shares its name with the Activity in showPermissionDialog
                    // but is scoped to this switch.
                    String activity = context.getString(R.string.common_permission_activity_recognition);
                    if (!hints.contains(activity)) {
                        hints.add(activity);
                    }
                    break;
                // Unlisted permissions add no hint.
                default:
                    break;
            }
        }

        // If no denied permission was recognised, the result is the same fail_2 text as for empty
        // input.
        if (hints.isEmpty()) {
            return context.getString(R.string.common_permission_fail_2);
        }

        // Names are joined with the enumeration comma "、"; for example, storage then camera gives
        // "storage、camera".
        StringBuilder builder = new StringBuilder();
        for (String text : hints) {
            if (builder.length() == 0) {
                builder.append(text);
            } else {
                builder.append("、").append(text);
            }
        }
        // A trailing space is appended to the joined names before they fill the fail_3 template.
        return context.getString(R.string.common_permission_fail_3, builder.append(" ").toString());
    }
}
