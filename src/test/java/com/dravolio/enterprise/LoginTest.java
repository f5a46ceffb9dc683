/*
 * Drives the login screen end to end against the test server. The seeded phone and password pass
 * through the company choice to the main screen, and the token and the chosen company are stored.
 * A wrong password leaves the app on the login screen with the server's message as a toast and no
 * stored token.
 */
package com.dravolio.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CompoundButton;

import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.utils.StringUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {
    @Test
    public void seededAccountLogsInThroughCompanyChoiceToMain() {
        MainActivity main = AppDriver.login();
        assertFalse(StringUtils.isEmpty(Config.getToken()));
        // The last users/login request the server recorded names company 1, so the login that
        // completed was the one sent for that company.
        assertEquals(1, ((Number) AppDriver.server().last("users/login").get("companyId")).intValue());
        assertEquals("安居公寓管理有限公司", Config.getUserInfo().getCompanyName());
        assertFalse(main.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() {
        Activity login = AppDriver.start(AppDriver.launch());
        AppDriver.type(login, R.id.et_login_name, AppDriver.PHONE);
        AppDriver.type(login, R.id.et_login_pwd, "654321");
        ((CompoundButton) login.findViewById(R.id.cb_agree)).setChecked(true);
        AppDriver.click(login, R.id.btn_login);
        // The reply arrives asynchronously, so the test waits for both the recorded request and a
        // toast, for at most 30 seconds.
        AppDriver.waitUntil(() -> AppDriver.server().last("users/login") != null && AppDriver.lastToast() != null, 30_000);
        assertEquals("账号或密码错误", AppDriver.lastToast());
        // No activity was started, so the app stays on the login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The token stays empty because a refused login stores nothing.
        assertTrue(StringUtils.isEmpty(Config.getToken()));
    }
}
