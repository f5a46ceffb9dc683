/*
 * Drives the notice screens end to end against the test server, seeding houses, rooms and leases
 * first, then checking both the texts each screen shows and the requests and tables the server
 * records. The first test walks the notice hub: it widens the rent-day group, adds an SMS
 * template, fills in and sends a WeChat notice to one house, and reopens the sent record from the
 * history list. The second test edits a WeChat template's sign-off, sends an SMS to leases ending
 * within 30 days, and checks that the SMS editor stays open until the server answers an update or
 * a delete.
 */
package com.dravolio.enterprise.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.notice.NoticeMainActivity;
import com.dravolio.enterprise.activity.notice.NoticeSendGroupSelect1;
import com.dravolio.enterprise.activity.notice.NoticeTemplateEditActivity;
import com.dravolio.enterprise.activity.notice.NoticeTemplateListActivity;
import com.dravolio.enterprise.activity.notice.NoticeTenantsActivity;
import com.dravolio.enterprise.activity.notice.NoticeWeChatEditActivity;
import com.dravolio.enterprise.activity.notice.NoticeWxRecordDetailActivity;
import com.dravolio.enterprise.activity.notice.NoticeWxRecordListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class NoticeTest extends ServiceTest {

    /** Types into the value field of row i of a WeChat notice's details. */
    static void detail(NoticeWeChatEditActivity screen, int i, String text) {
        // Rows are found by child position under ll_details, so i must be below the row count; for
        // a larger i, getChildAt returns null and the next line throws.
        ViewGroup rows = screen.findViewById(R.id.ll_details);
        ((TextView) rows.getChildAt(i).findViewById(R.id.et_data)).setText(text);
    }

    @Test
    public void noticeIsSentToTheTenantsOfAHouse() {
        MainActivity main = AppDriver.login();
        // Seed.house takes the house name and then its room names; the second house supplies a
        // tenant who must not receive the notice later.
        Seed.house("阳光公寓", "101", "102");
        Seed.house("海景公寓", "201");
        Seed.lease(Seed.room("101"), "李四", "13900000001");
        Seed.lease(Seed.room("102"), "王五", "13900000002");
        Seed.lease(Seed.room("201"), "赵六", "13900000003");
        NoticeMainActivity notices = tile(main, R.string.text_index_notice);

        tap(notices, R.id.ll_notice_group);
        NoticeTenantsActivity groups = AppDriver.next();
        waitText(groups, "距收租日3天内的租客");
        tap(groups, R.id.ll_notice_group1);
        // Starting from the 3-day label, two taps on tv_subtract bring the label to 5 days, one
        // day per tap, and the saved request must carry set1 = 5.
        tap(groups.findViewById(R.id.asv_group1).findViewById(R.id.tv_subtract));
        tap(groups.findViewById(R.id.asv_group1).findViewById(R.id.tv_subtract));
        waitText(groups, "距收租日5天内的租客");
        save(groups);
        // Waiting for the screen to finish puts the server check after the request has been sent.
        AppDriver.waitUntil(groups::isFinishing, WAIT);
        assertEquals(5, num(AppDriver.server().last("notice/updGroup").get("set1")));

        tap(notices, R.id.ll_notice_template);
        NoticeTemplateListActivity templates = AppDriver.next();
        tap(templates, R.id.tv_add_sms);
        NoticeTemplateEditActivity sms = AppDriver.next();
        AppDriver.type(sms, R.id.et_notice_content, "明天9点至12点停电，请提前做好准备。");
        // Saving with only the content filled is refused: the screen stays open and focus moves to
        // the empty title field.
        save(sms);
        assertTrue(sms.findViewById(R.id.et_notice_title).hasFocus());
        assertFalse(sms.isFinishing());
        AppDriver.type(sms, R.id.et_notice_title, "停电通知");
        save(sms);
        // Waiting for the new row in the SMS list puts the table check after the save has
        // completed.
        AppDriver.waitUntil(() -> rowWith(templates.findViewById(R.id.rv_sms_template), "停电通知") != null, WAIT);
        assertEquals("明天9点至12点停电，请提前做好准备。", AppDriver.server().table("noticeTemp").get(0).get("content"));
        templates.finish();

        tap(notices, R.id.ll_new_notice);
        NoticeTemplateListActivity choose = AppDriver.next();
        clickText(choose.findViewById(R.id.rv_wechat_template), "缴费通知");
        NoticeWeChatEditActivity wx = AppDriver.next();
        waitText(wx, "缴费金额");
        AppDriver.type(wx, R.id.et_first, "您好，本月房租请于月底前缴纳");
        // Rows 0 and 2 are filled but row 1 is left empty, so the first save is refused with a
        // toast naming that row's field; filling row 1 then lets the save pass.
        detail(wx, 0, "三月房租");
        detail(wx, 2, "2025-03-31");
        save(wx);
        assertEquals("请填写缴费金额", AppDriver.lastToast());
        detail(wx, 1, "1500元");
        save(wx);
        NoticeSendGroupSelect1 to = AppDriver.next();
        waitText(to, "阳光公寓");
        // The recipient list offers the group saved above under its 5-day label, which shows the
        // group change reached this screen.
        assertTrue(AppDriver.texts(to.findViewById(R.id.tv_list)).contains("距收租日5天内的租客"));
        save(to);
        assertEquals("请选择租客", AppDriver.lastToast());
        clickText(to.findViewById(R.id.tv_list), "阳光公寓");
        save(to);
        NoticeWxRecordDetailActivity sent = AppDriver.next();
        waitText(sent, "阳光公寓-101-李四");
        List<String> shown = AppDriver.texts(sent.findViewById(R.id.rv_status));
        // Only the chosen house's tenants may appear, from both of its rooms and none from the
        // second house; on failure the message prints the whole list.
        assertTrue(shown.toString(), shown.contains("阳光公寓-102-王五") && !shown.contains("海景公寓-201-赵六"));
        assertTrue(shown.contains("您好，本月房租请于月底前缴纳"));
        // Sending leaves both the template chooser and the editor finishing, so the earlier steps
        // of the flow are closed.
        assertTrue(choose.isFinishing() && wx.isFinishing());
        Map<String, Object> record = AppDriver.server().table("sentNotice").get(0);
        // noticeDetail keeps the rows in order, so index 1 is the row filled last, and its value
        // must reach the server exactly as typed.
        assertEquals("1500元", ((Map<?, ?>) ((List<?>) record.get("noticeDetail")).get(1)).get("data"));

        tap(notices, R.id.ll_notice_record);
        NoticeWxRecordListActivity records = AppDriver.next();
        // Reopening the same notice from the record list shows a per-tenant send status.
        clickText(records.findViewById(R.id.rv_records), "缴费通知");
        NoticeWxRecordDetailActivity again = AppDriver.next();
        waitText(again, "阳光公寓-102-王五");
        assertTrue(AppDriver.texts(again.findViewById(R.id.rv_status)).contains("发送成功"));
    }

    @Test
    public void templatesAreEditedAndSmsGoesToTheLeasesEndingSoon() {
        AppDriver.login();
        Seed.house("阳光公寓", "101");
        Seed.house("海景公寓", "201");
        Seed.lease(Seed.room("101"), "李四", "13900000001");
        // The lease id returned for room 201 selects the row to edit directly in the server table.
        int ending = Seed.lease(Seed.room("201"), "赵六", "13900000003");
        for (Map<String, Object> l : AppDriver.server().table("lease")) {
            // An end date 29 days from today puts this lease inside the 30-day group used below;
            // the assertion on the sent list expects the 101 lease to fall outside it.
            if (num(l.get("leaseId")) == ending) l.put("leaseEndDate", java.time.LocalDate.now().plusDays(29).toString());
        }
        // A payload with noticeTempId 0 adds a new SMS template through the server, with no screen
        // involved.
        Seed.call("notice/addTemp", "{\"noticeTempId\":0,\"title\":\"停水通知\",\"content\":\"明日8点至12点停水。\"}");

        // Without the isSend extra, the list opens templates for editing, as the saved sign-off
        // below shows.
        NoticeTemplateListActivity templates = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NoticeTemplateListActivity.class));
        clickText(templates.findViewById(R.id.rv_wechat_template), "停水停电通知");
        NoticeWeChatEditActivity wx = AppDriver.next();
        waitText(wx, "影响范围");
        // This template's first-line field is disabled, so only fields such as the sign-off can be
        // changed.
        assertFalse(wx.findViewById(R.id.et_first).isEnabled());
        AppDriver.type(wx, R.id.et_inscribe, "安居公寓物业");
        save(wx);
        waitToast("修改成功");
        // Row 1 of wechatNotice must hold the new sign-off for the template edited here.
        assertEquals("安居公寓物业", AppDriver.server().table("wechatNotice").get(1).get("inscribe"));
        templates.finish();

        NoticeTemplateListActivity choose = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NoticeTemplateListActivity.class)
                .putExtra("isSend", true));
        // With isSend true the add-SMS button is hidden, and choosing a template leads on to
        // sending instead of editing.
        assertEquals(View.GONE, choose.findViewById(R.id.tv_add_sms).getVisibility());
        clickText(choose.findViewById(R.id.rv_sms_template), "停水通知");
        NoticeTemplateEditActivity sms = AppDriver.next();
        assertEquals("短信通知", AppDriver.texts(sms.findViewById(R.id.tv_bar_title)).get(0));
        save(sms);
        NoticeSendGroupSelect1 to = AppDriver.next();
        clickText(to.findViewById(R.id.tv_list), "租约30天内到期的租客");
        save(to);
        NoticeWxRecordDetailActivity sent = AppDriver.next();
        waitText(sent, "海景公寓-201-赵六");
        assertFalse(AppDriver.texts(sent.findViewById(R.id.rv_status)).contains("阳光公寓-101-李四"));
        waitText(sent, "租约30天内到期的租客");
        // The send request must carry groupType 3 for the group picked above.
        assertEquals(3, num(AppDriver.server().last("notice/send").get("groupType")));
        assertEquals("明日8点至12点停水。", AppDriver.server().table("sentNotice").get(0).get("content"));

        // the editor closes once the server has the change or the delete, not before
        NoticeTemplateListActivity list = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), NoticeTemplateListActivity.class));
        clickText(list.findViewById(R.id.rv_sms_template), "停水通知");
        NoticeTemplateEditActivity edit = AppDriver.next();
        AppDriver.type(edit, R.id.et_notice_content, "明日全天停水。");
        // The assertion runs inside the block while the reply is held back, so a screen that
        // closed on the tap alone would fail here.
        AppDriver.whileServerWaits(() -> {
            save(edit);
            assertFalse(edit.isFinishing());
        });
        AppDriver.waitUntil(edit::isFinishing, WAIT);
        assertEquals("明日全天停水。", AppDriver.server().table("noticeTemp").get(0).get("content"));
        // Only the content changed, so the row still shows the same title and opens the same
        // template for the delete.
        clickText(list.findViewById(R.id.rv_sms_template), "停水通知");
        NoticeTemplateEditActivity del = AppDriver.next();
        AppDriver.whileServerWaits(() -> {
            tap(del, R.id.tv_del);
            assertFalse(del.isFinishing());
        });
        AppDriver.waitUntil(del::isFinishing, WAIT);
        // The template added by Seed.call and later edited is one row, so deleting it must leave
        // the table empty.
        assertTrue(AppDriver.server().table("noticeTemp").isEmpty());
    }
}
