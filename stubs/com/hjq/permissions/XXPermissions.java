// Stand-in for XXPermissions: checks with ContextCompat.checkSelfPermission and asks the platform through a headless fragment, then calls back granted/denied.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XXPermissions {

    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * From Android 11 (scoped storage) an app needs no storage permission for its own files, and
     * Android 13 grants it to nobody, so there it counts as granted.
     */
    private static boolean granted(Context context, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && permission.endsWith("_EXTERNAL_STORAGE")
                || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (!granted(context, permission)) return false;
        }
        return true;
    }

    /**
     * Calls back at once when all are granted; otherwise asks the user for the rest.
     */
    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!granted(context, permission)) missing.add(permission);
        }
        if (missing.isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        // Here the context must be a FragmentActivity or this cast throws, while the library also
        // works from a plain Activity.
        FragmentActivity activity = (FragmentActivity) context;
        activity.getSupportFragmentManager().beginTransaction()
                .add(new RequestFragment(permissions, missing, callback), null)
                .commitAllowingStateLoss();
    }

    /**
     * The permissions list is ignored and the app's details page always opens; the library picks
     * the settings page that fits the permissions asked for.
     */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Asks for the missing permissions once it is added, reports, and removes itself.
     */
    public static class RequestFragment extends Fragment {

        private final ActivityResultLauncher<String[]> launcher;
        private final List<String> missing;

        public RequestFragment() {
            this(new ArrayList<>(), new ArrayList<>(), null);
        }

        RequestFragment(List<String> all, List<String> missing, OnPermissionCallback callback) {
            this.missing = missing;
            launcher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> onResult(all, result, callback));
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (missing.isEmpty()) {
                // Re-created by the system, with no caller left to answer.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                launcher.launch(missing.toArray(new String[0]));
            }
        }

        private void onResult(List<String> all, Map<String, Boolean> result, OnPermissionCallback callback) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : all) {
                if (granted(requireContext(), permission) || Boolean.TRUE.equals(result.get(permission))) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    never |= !shouldShowRequestPermissionRationale(permission);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback == null) return;
            if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
            if (!denied.isEmpty()) callback.onDenied(denied, never);
        }
    }
}
