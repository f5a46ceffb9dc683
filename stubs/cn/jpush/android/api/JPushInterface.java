// Stand-in for the JPush push SDK's entry point: no push service here, the registration id is a local one kept in the app's preferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    public static void init(Context context) {
        getRegistrationID(context);
    }

    /**
     * The id is made on first use and kept, so it is never empty and stays the same across runs.
     */
    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = sp.getString("registrationId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("registrationId", id).apply();
        }
        return id;
    }
}
