/*
 * Walks the support screens reached from the main screen's drawer and checks what each shows and
 * what the server receives. The first test sends feedback through the customer-service screen,
 * then opens the about page with its privacy policy and the usage guide, checking the URLs their
 * web views load. The second test changes the avatar by opening the user detail screen and
 * answering the image picker's result callback directly with a temporary file. It then checks the
 * upload request and the stored user info.
 */
package com.dravolio.enterprise.account;

import static com.dravolio.enterprise.account.Steps.click;
import static com.dravolio.enterprise.AppDriver.lastToast;
import static com.dravolio.enterprise.AppDriver.next;
import static com.dravolio.enterprise.AppDriver.server;
import static com.dravolio.enterprise.AppDriver.type;
import static com.dravolio.enterprise.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.WebViewActivity;
import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.utils.CommonUtils;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 8: feedback through customer service, the about page, the guide and policy pages, the user's avatar. */
public class SupportTest extends AppTest {

    /**
     * Reads the title bar text of a screen.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_bar_title)).getText().toString();
    }

    @Test
    public void feedbackAboutAndGuide() {
        MainActivity main = AppDriver.login();
        Activity service = Steps.drawer(main, "联系客服");
        click(service, R.id.ll_feedback);
        Activity feedback = next();
        // The phone field is prefilled with the logged-in account's phone.
        assertEquals(AppDriver.PHONE, ((TextView) feedback.findViewById(R.id.et_phone)).getText().toString());
        click(feedback, R.id.tv_action_right);
        // Submitting with empty feedback does not send. Instead the feedback field's hint turns to
        // the warning color state_color4.
        assertEquals(CommonUtils.getColor(R.color.state_color4), ((TextView) feedback.findViewById(R.id.et_feedback)).getCurrentHintTextColor());
        type(feedback, R.id.et_feedback, "希望增加批量导出账单的功能");
        click(feedback, R.id.tv_action_right);
        // A valid submission closes the screen.
        waitUntil(feedback::isFinishing, 30_000);
        assertEquals("感谢您的反馈!", lastToast());
        List<Map<String, Object>> held = server().table("feedback");
        // New feedback goes to the end of the server table, so the last entry holds what was just
        // sent, along with the prefilled phone.
        assertEquals("希望增加批量导出账单的功能", held.get(held.size() - 1).get("content"));
        assertEquals(AppDriver.PHONE, held.get(held.size() - 1).get("tel"));

        Activity about = Steps.drawer(main, "关于我们");
        assertEquals("V4.4.1", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        click(about, R.id.ll_user_policy);
        WebViewActivity policy = next();
        assertEquals("隐私政策", title(policy));
        // Only the URL's ending is checked, so the test holds whatever base address the app uses.
        assertTrue(shadowOf((WebView) policy.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("/HelpCenter/policy_Android.html"));

        WebViewActivity guide = Steps.drawer(main, "使用指南");
        assertEquals("使用指南", title(guide));
        assertTrue(shadowOf((WebView) guide.findViewById(R.id.wv_content)).getLastLoadedUrl().endsWith("/Help/helpAndroid.html"));
    }

    @Test
    public void avatarIsPickedUploadedAndShownInTheDrawer() throws Exception {
        MainActivity main = AppDriver.login();
        click(main, R.id.iv_icon);
        click(main, R.id.ll_head);
        Activity detail = next();
        click(detail, R.id.ll_avatar);
        // Tapping the avatar row shows a choice dialog; index 1 of its list is the album option.
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        click(choice.getRecyclerView().getChildAt(1)); // 从相册选择
        // the picker hands back the picture the user chose
        File picture = File.createTempFile("avatar", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4});
        LocalMedia media = new LocalMedia();
        media.setRealPath(picture.getPath());
        media.setPath(picture.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // Invoking the selector's result listener stands in for the user choosing the four-byte
        // temp file in the picker.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);

        waitUntil(() -> "头像修改成功".equals(lastToast()), 30_000);
        String url = server().last("users/setIcon").get("iconUrl").toString();
        // The uploaded icon URL must be a file: URI naming a file that exists.
        assertTrue(url.startsWith("file:") && new File(android.net.Uri.parse(url).getPath()).exists());
        assertEquals(url, Config.getUserInfo().getIconUrl());
        // The user info keeps both the returned URL and the local path of the chosen picture.
        assertEquals(picture.getPath(), Config.getUserInfo().getIconPath());
    }
}
