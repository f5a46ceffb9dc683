/*
 * Drives the account screens through their views with AppDriver and Steps: logging out from the
 * drawer, making a trial account, resetting a forgotten password by code on both tabs, changing
 * the password, requesting account removal, and changing a staff phone number. Most steps type
 * into fields, click, and then check the next intent or activity, the last toast and the requests
 * the test server recorded. Tests that change data the server holds restore it in finally blocks
 * through UserApi, so later tests can still log in with AppDriver.PHONE and AppDriver.PASSWORD.
 */
package com.dravolio.enterprise.account;

import static com.dravolio.enterprise.account.Steps.click;
import static com.dravolio.enterprise.AppDriver.lastToast;
import static com.dravolio.enterprise.AppDriver.next;
import static com.dravolio.enterprise.AppDriver.nextIntent;
import static com.dravolio.enterprise.AppDriver.server;
import static com.dravolio.enterprise.AppDriver.start;
import static com.dravolio.enterprise.AppDriver.type;
import static com.dravolio.enterprise.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.user.AccountOffActivity;
import com.dravolio.enterprise.activity.user.CompanySelectActivity;
import com.dravolio.enterprise.activity.user.LoginActivity;
import com.dravolio.enterprise.activity.user.PwdSetActivity;
import com.dravolio.enterprise.api.UserApi;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.dravolio.enterprise.widgets.ItemSingleView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

import java.util.List;

/** Jobs 1-4: logging out, the trial account, a forgotten password, account security. */
public class AccountTest extends AppTest {
    /** The code marks an empty required field by turning its hint to the warning color. */
    private static boolean warned(Activity a, int id) {
        // Reads the hint color the field shows now and compares it with the state_color4 resource,
        // so it only tells whether the screen recolored an empty field's hint.
        return ((TextView) a.findViewById(id)).getCurrentHintTextColor() == CommonUtils.getColor(R.color.state_color4);
    }

    /** Logs in on the login screen; the company choice opens when the stand-in takes the password. */
    private static void logsIn(Activity login, String password) {
        type(login, R.id.et_login_name, AppDriver.PHONE);
        type(login, R.id.et_login_pwd, password);
        ((CompoundButton) login.findViewById(R.id.cb_agree)).setChecked(true);
        click(login, R.id.btn_login);
        // The test stops at the company-choice intent, because reaching it already proves the
        // server accepted this password.
        assertEquals(CompanySelectActivity.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void logoutFromTheDrawerReturnsToLogin() {
        MainActivity main = AppDriver.login();
        // Kept so the test can check that logout sends this same token to the server.
        String token = Config.getToken();
        // The top icon opens the drawer, and its header then opens the account detail screen.
        click(main, R.id.iv_icon);
        click(main, R.id.ll_head);
        Activity detail = next();
        // The detail screen must list the seeded user's name, phone and company among its texts.
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).containsAll(List.of("王建国", AppDriver.PHONE, "安居公寓管理有限公司")));

        click(detail, R.id.tv_logout);
        Intent intent = nextIntent();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The logout request carries the session token, and the local token is empty afterwards.
        assertEquals(token, server().last("users/logout").get("token"));
        assertTrue(StringUtils.isEmpty(Config.getToken()));
        Activity login = start(intent);
        // The login screen that opens again is prefilled with the phone of the account that just
        // logged out.
        assertEquals(AppDriver.PHONE, ((TextView) login.findViewById(R.id.et_login_name)).getText().toString());
    }

    @Test
    public void trialAccountIsMadeAndLoggedIn() {
        Activity login = start(AppDriver.launch());
        click(login, R.id.tv_try);
        Activity apply = next();

        click(apply, R.id.tv_try);
        // Submitting with an empty phone only recolors the hint.
        assertTrue(warned(apply, R.id.et_phone));
        type(apply, R.id.et_phone, "1390000");
        click(apply, R.id.tv_try);
        assertEquals("请输入正确的手机号码", lastToast());
        // A seven-digit number fails the app's phone check, which shows a toast and sends no
        // trialAccount request.
        assertNull(server().last("users/trialAccount"));
        type(apply, R.id.et_phone, AppDriver.PHONE);
        click(apply, R.id.tv_try);
        // The seeded phone is already registered, so the server refuses it; the refusal arrives
        // asynchronously, hence the wait.
        waitUntil(() -> "该手机号已注册，请直接登录".equals(lastToast()), 30_000);

        type(apply, R.id.et_phone, "13900001234");
        click(apply, R.id.tv_try);
        // A number the server does not know makes a trial account and leads straight to the main
        // screen.
        MainActivity main = next();
        assertEquals("13900001234", server().last("users/trialAccount").get("phone"));
        assertEquals("登录成功", lastToast());
        // The stored user info now marks the account as a trial with trial set to 1.
        assertEquals(1, Config.getUserInfo().getTrial());
        assertEquals("试用公司", ((TextView) main.findViewById(R.id.tv_campany_name)).getText().toString());
        // a trial account gets the introduce row and the tip in the drawer
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tip).getVisibility());
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        // The drawer's last row is only bound once it is scrolled into view, so the test scrolls
        // and waits for its view holder before it reads the row's first text.
        int last = menu.getAdapter().getItemCount() - 1;
        menu.scrollToPosition(last);
        waitUntil(() -> menu.findViewHolderForAdapterPosition(last) != null, 5000);
        assertEquals("功能介绍", AppDriver.texts(menu.findViewHolderForAdapterPosition(last).itemView).get(0));
    }

    @Test
    public void forgottenPasswordIsResetByCode() {
        Activity login = start(AppDriver.launch());
        click(login, R.id.btn_forget_pwd);
        Activity forget = next();
        // The finally block sets the seeded account's password back to AppDriver.PASSWORD with
        // code 123456 and type 2, even when an assertion fails, so later logins still work.
        try {
            type(forget, R.id.et_login_name, AppDriver.PHONE);
            click(forget, R.id.tv_get_verifyCode);
            waitUntil(() -> server().last("users/sendcode") != null, 30_000);
            // On the default tab the code request goes out with userType 2; the next test shows
            // that the second tab sends 1.
            assertEquals(2, ((Number) server().last("users/sendcode").get("userType")).intValue());

            click(forget, R.id.btn_next);
            // Pressing next with no code recolors the code field's hint.
            assertTrue(warned(forget, R.id.et_verify_code));
            // The server accepts 123456; the next test shows that it refuses 000000.
            type(forget, R.id.et_verify_code, "123456");
            click(forget, R.id.btn_next);
            Intent intent = nextIntent();
            assertEquals(PwdSetActivity.class.getName(), intent.getComponent().getClassName());
            Activity set = start(intent);

            type(set, R.id.et_pwd_new, "123");
            click(set, R.id.tv_set);
            // A three-character password fails the 6-16 length rule with a toast, before the app
            // sends any request.
            assertEquals("密码长度为6-16位", lastToast());
            type(set, R.id.et_pwd_new, "abc12345");
            click(set, R.id.tv_set);
            Activity again = next();
            // Setting the password reopens the login screen, and the server received the MD5 of
            // the new password, not the plain text.
            assertEquals(StringUtils.MD5("abc12345"), server().last("users/setpwd").get("password"));
            // A login with the new password reaching the company choice proves the server now
            // holds it.
            logsIn(again, "abc12345");
        } finally {
            UserApi.getInstance().userSetPwd(AppDriver.PHONE, AppDriver.PASSWORD, "123456", 2, null).blockingFirst();
        }
    }

    @Test
    public void mainAccountResetNamesItsCompanyAndWrongCodeIsRefused() {
        Activity login = start(AppDriver.launch());
        click(login, R.id.btn_forget_pwd);
        Activity forget = next();
        ((TabLayout) forget.findViewById(R.id.table_layout)).getTabAt(1).select();
        type(forget, R.id.et_login_name, AppDriver.PHONE);
        type(forget, R.id.et_verify_code, "000000");
        click(forget, R.id.btn_next);
        waitUntil(() -> lastToast() != null, 30_000);
        // The server refuses the wrong code with a toast, and the flow stays on this screen.
        assertEquals("验证码错误", lastToast());

        type(forget, R.id.et_verify_code, "123456");
        click(forget, R.id.btn_next);
        Activity primary = next();
        assertEquals(1, ((Number) server().last("users/checkcode").get("userType")).intValue());
        TextView company = primary.findViewById(R.id.tv_company_name);
        assertEquals(View.VISIBLE, company.getVisibility());
        // For this account type, the next screen shows the company the phone belongs to.
        assertEquals("安居公寓管理有限公司", company.getText().toString());
        click(primary, R.id.tv_set);
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertFalse(server().last("users/setpwd").containsKey("password"));
        // Confirming here returns to login, and the setpwd request carries one user id and no
        // password key.
        assertEquals(1, ((List<?>) server().last("users/setpwd").get("userIds")).size());
    }

    @Test
    public void passwordIsChangedAndAccountOffRequested() {
        MainActivity main = AppDriver.login();
        Activity safe = Steps.drawer(main, "账号安全");
        // The main account's security screen hides the phone row, while the staff test below sees
        // it.
        assertEquals(View.GONE, safe.findViewById(R.id.isv_phone).getVisibility());
        click(safe, R.id.isv_password);
        Activity change = next();
        // The finally block sets the password back from abc12345 to AppDriver.PASSWORD even when
        // an assertion fails, before the account removal steps run.
        try {
            type(change, R.id.et_pwd_old, AppDriver.PASSWORD);
            type(change, R.id.et_pwd_new, "123");
            click(change, R.id.tv_change);
            assertEquals("密码长度为6-16位", lastToast());
            type(change, R.id.et_pwd_new, "abc12345");
            click(change, R.id.tv_change);
            // The change screen finishes only after the server accepts the change, so the test
            // waits for that.
            waitUntil(change::isFinishing, 30_000);
            assertEquals("修改密码成功", lastToast());
            // updpwd carries the MD5 of the new password under newpwd.
            assertEquals(StringUtils.MD5("abc12345"), server().last("users/updpwd").get("newpwd"));

            // the stand-in now holds the new password: the old one is refused
            click(safe, R.id.isv_password);
            Activity again = next();
            type(again, R.id.et_pwd_old, AppDriver.PASSWORD);
            type(again, R.id.et_pwd_new, "xyz12345");
            click(again, R.id.tv_change);
            waitUntil(() -> "原密码错误".equals(lastToast()), 30_000);
            // A refused old password keeps the change screen open.
            assertFalse(again.isFinishing());
        } finally {
            UserApi.getInstance().userPwdUpdate("abc12345", AppDriver.PASSWORD).blockingFirst();
        }

        click(safe, R.id.tv_log_off);
        Activity off = next();
        assertTrue(off instanceof AccountOffActivity);
        click(off, R.id.tv_log_off);
        // Applying for removal shows the toast and closes the screen without waiting for anything
        // else.
        assertEquals("申请成功,7天后帐号将自动注销", lastToast());
        assertTrue(off.isFinishing());
    }

    @Test
    public void staffChangesPhoneAndSeesNoAccountOff() {
        // Steps.login(1) provides the staff session this test expects: its security screen shows
        // the phone row and hides account removal.
        MainActivity main = Steps.login(1);
        Activity safe = Steps.drawer(main, "账号安全");
        ItemSingleView phoneRow = safe.findViewById(R.id.isv_phone);
        assertEquals(View.VISIBLE, phoneRow.getVisibility());
        assertEquals(View.GONE, safe.findViewById(R.id.tv_log_off).getVisibility());
        // The phone row's right-hand text shows the current number.
        assertEquals(AppDriver.PHONE, phoneRow.getRightView().getText().toString());

        click(phoneRow);
        Activity change = next();
        try {
            type(change, R.id.et_phone, "139000");
            click(change, R.id.tv_get_verifyCode);
            // A six-digit number fails the phone check, and no code is sent.
            assertEquals("请输入正确的手机号码", lastToast());
            type(change, R.id.et_phone, "13900005678");
            click(change, R.id.tv_get_verifyCode);
            // The check on account makes sure the recorded request is the one for the new number,
            // not an earlier request still held as the last one.
            waitUntil(() -> server().last("users/sendcode") != null
                    && "13900005678".equals(server().last("users/sendcode").get("account")), 30_000);
            click(change, R.id.tv_change);
            // Changing the phone with no code recolors the code field's hint.
            assertTrue(warned(change, R.id.et_verify_code));
            type(change, R.id.et_verify_code, "123456");
            click(change, R.id.tv_change);
            waitUntil(change::isFinishing, 30_000);
            assertEquals("手机号修改成功", lastToast());
            assertEquals("13900005678", phoneRow.getRightView().getText().toString());
            // Both the row and the stored user info take the new number.
            assertEquals("13900005678", Config.getUserInfo().getMobileNumber());
            // the next visit names the new number, and the stand-in holds it: it is taken now
            click(phoneRow);
            Activity again = next();
            assertTrue(((TextView) again.findViewById(R.id.tv_phone_change_tip)).getText().toString().contains("13900005678"));
            type(again, R.id.et_phone, "13900005678");
            type(again, R.id.et_verify_code, "123456");
            click(again, R.id.tv_change);
            // The server now holds this number for the account, so it refuses it as already in
            // use.
            waitUntil(() -> "该手机号已被使用".equals(lastToast()), 30_000);
        } finally {
            // The finally block moves the phone back to AppDriver.PHONE through the phone-change
            // path, so later tests find the seeded number.
            UserApi.getInstance().checkVerifyCode(AppDriver.PHONE, "123456", UserApi.PhoneChangePath, 0).blockingFirst();
        }
    }
}
