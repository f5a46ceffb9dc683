/*
 * Checks where the launch screen sends the user. With no stored token, the next intent is the
 * login screen and the protocol flag reads true afterwards. With stored user info that holds a
 * token, the next intent is the main screen.
 */
package com.dravolio.enterprise;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.user.LoginActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.model.UserInfo;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void firstLaunchWithoutTokenOpensLogin() {
        Intent next = AppDriver.launch();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, Config.getProtocol());
    }

    @Test
    public void launchWithStoredTokenOpensMain() {
        // A user info whose JSON carries a token is all that launch needs to choose the main
        // screen.
        Config.setUserInfo(UserInfo.objectFromData("{\"token\":\"stored-token\",\"companyName\":\"测试公司\"}"));
        Intent next = AppDriver.launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
