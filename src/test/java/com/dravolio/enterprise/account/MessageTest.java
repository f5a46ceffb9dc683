/*
 * Drives the message list opened from the main screen's bell icon against rows seeded into the
 * server's message table, and checks what the screens and the server hold afterwards. The first
 * test reads one message, follows it to its repair request and deletes it. The second marks every
 * message read at once and then checks which categories link on to a bill or a move-out screen.
 * The helper message builds the rows each test seeds, row finds a rendered list row by title, held
 * looks a row up on the server, and detail opens the detail screen without the list. Each test
 * removes the rows it seeded in a finally block, so later tests start from the same tables.
 */
package com.dravolio.enterprise.account;

import static com.dravolio.enterprise.account.Steps.click;
import static com.dravolio.enterprise.AppDriver.next;
import static com.dravolio.enterprise.AppDriver.nextIntent;
import static com.dravolio.enterprise.AppDriver.server;
import static com.dravolio.enterprise.AppDriver.start;
import static com.dravolio.enterprise.AppDriver.texts;
import static com.dravolio.enterprise.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.apply.RepairDetailActivity;
import com.dravolio.enterprise.activity.apply.ThrowLeaseDetailActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.activity.message.MessageDetailActivity;
import com.dravolio.enterprise.model.MessageBean;
import com.example.supertextview.SuperTextView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Job 7: the messages, read and deleted, and what they link to. */
public class MessageTest extends AppTest {

    /**
     * Builds one server-side message row with the keys the app reads. Every row starts unread
     * (readStatus 0) and has houseId 0, so tests only vary id, category type and name, the linked
     * record id, title and content.
     */
    private static Map<String, Object> message(long id, int type, String typeName, long about, String title, String content) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("messageId", id);
        r.put("categoryType", type);
        r.put("categoryTypeName", typeName);
        r.put("categoryId", about);
        r.put("title", title);
        r.put("content", content);
        r.put("createTime", "2026-03-02");
        r.put("detailTime", "2026-03-02 09:30");
        r.put("readStatus", 0);
        r.put("houseId", 0);
        return r;
    }

    /** The list row showing this title (row 0 is the refresh header). */
    private static View row(RecyclerView list, String title) {
        // Only children the RecyclerView has laid out are searched, so a row scrolled off screen
        // reads as absent. contentEquals compares the title as a CharSequence, so styled text
        // matches too.
        for (int i = 1; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        // Null means no laid-out row has this title; tests wait on that to see a row appear or
        // disappear.
        return null;
    }

    private static Map<String, Object> held(long id) {
        // The id is read through Number, so the match holds whether the table stores it as Long or
        // Integer. Null means the row is gone from the server table.
        for (Map<String, Object> m : server().table("message")) if (((Number) m.get("messageId")).longValue() == id) return m;
        return null;
    }

    /**
     * Seeds a repair request and two messages, one linked to that repair by categoryId 990201 and
     * one system notice with no link.
     */
    @Test
    public void bellListsMessagesAndOneLeadsToItsRepair() {
        MainActivity main = AppDriver.login();
        Map<String, Object> repair = new LinkedHashMap<>();
        repair.put("repairId", 990201);
        repair.put("description", "卫生间水龙头漏水");
        repair.put("repairStatus", 1);
        repair.put("addType", 0);
        repair.put("postTime", "2026-03-02 09:30");
        repair.put("postUserName", "张三");
        repair.put("postUserPhone", "13700001111");
        List<Map<String, Object>> messages = Arrays.asList(
                message(990202, 2, "报修申请", 990201, "您有新的报修申请", "报修人：张三;内容：卫生间水龙头漏水"),
                message(990203, 6, "系统通知", 0, "系统维护通知", "今晚22:00系统维护"));
        // Rows must be in the tables before the list opens, because the list loads them when it
        // starts.
        server().table("repair").add(repair);
        server().table("message").addAll(messages);
        try {
            click(main, R.id.iv_right);
            Activity list = next();
            RecyclerView rows = list.findViewById(R.id.rv_lists);
            // The list fills asynchronously, so the test polls for up to 30 seconds until both
            // titles are laid out.
            waitUntil(() -> row(rows, "您有新的报修申请") != null && row(rows, "系统维护通知") != null, 30_000);
            View repairRow = row(rows, "您有新的报修申请");
            assertTrue(texts(repairRow).containsAll(Arrays.asList("报修申请", "2026-03-02")));
            // An unread message shows no read label.
            assertEquals(View.GONE, repairRow.findViewById(R.id.tv_read).getVisibility());

            click(repairRow);
            Activity detail = next();
            // Opening a message marks it read; the list row only shows its read label once that
            // update comes back.
            waitUntil(() -> row(rows, "您有新的报修申请").findViewById(R.id.tv_read).getVisibility() == View.VISIBLE, 30_000);
            assertEquals("已读", ((TextView) row(rows, "您有新的报修申请").findViewById(R.id.tv_read)).getText().toString());
            // The read flag is also written to the server row, not only to the screen.
            assertEquals(1, ((Number) held(990202).get("readStatus")).intValue());
            // The detail heading shows the category name, not the message title.
            assertEquals("报修申请", ((TextView) detail.findViewById(R.id.tv_message_title)).getText().toString());
            // The content's semicolon-separated parts are shown one per line, each ending in a
            // newline: two parts give two lines and a trailing newline.
            assertEquals("报修人：张三\n内容：卫生间水龙头漏水\n", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
            SuperTextView enter = detail.findViewById(R.id.stv_enter);
            assertTrue(texts(enter).contains("查看申请详情"));

            click(enter);
            Activity repairDetail = next();
            assertTrue(repairDetail instanceof RepairDetailActivity);
            // The repair screen loads the request by the message's categoryId, so its applicant
            // line only appears once the seeded repair with that id is fetched.
            waitUntil(() -> texts(repairDetail.getWindow().getDecorView()).contains("申请人：张三 13700001111"), 30_000);

            // deleting it from the detail drops it from the stand-in and the list
            click(detail, R.id.tv_action_right);
            // The right action on the detail screen deletes the message and closes the screen.
            waitUntil(detail::isFinishing, 30_000);
            assertEquals(null, held(990202));
            waitUntil(() -> row(rows, "您有新的报修申请") == null, 30_000);
            // Only the deleted message leaves the list; the system notice stays.
            assertTrue(row(rows, "系统维护通知") != null);
        } finally {
            // The same map objects that were added are removed. List.removeAll ignores the message
            // the test already deleted.
            server().table("repair").remove(repair);
            server().table("message").removeAll(messages);
        }
    }

    /**
     * The first half marks messages read through the list; the second half checks the detail
     * screen's link for each category without any server rows.
     */
    @Test
    public void markAllReadAndLinksByCategory() {
        MainActivity main = AppDriver.login();
        List<Map<String, Object>> messages = Arrays.asList(
                message(990211, 0, "账单提醒", 0, "账单已生成", "本月账单已生成"),
                message(990212, 1, "租客缴费", 990, "租客已缴费", "101 已缴费 1500 元"));
        server().table("message").addAll(messages);
        try {
            click(main, R.id.iv_right);
            Activity list = next();
            RecyclerView rows = list.findViewById(R.id.rv_lists);
            waitUntil(() -> row(rows, "租客已缴费") != null, 30_000);
            // The list's right action marks every message read at once, not just the one on
            // screen.
            click(list, R.id.tv_action_right);
            waitUntil(() -> row(rows, "租客已缴费").findViewById(R.id.tv_read).getVisibility() == View.VISIBLE, 30_000);
            assertEquals(1, ((Number) held(990211).get("readStatus")).intValue());
            // Both server rows become read, including the one the test did not wait on.
            assertEquals(1, ((Number) held(990212).get("readStatus")).intValue());
        } finally {
            server().table("message").removeAll(messages);
        }

        // a bill message with no bill, a system notice: no link; a paid bill and a move-out: their details
        assertEquals(View.GONE, detail(0, 0).findViewById(R.id.stv_enter).getVisibility());
        assertEquals(View.GONE, detail(6, 0).findViewById(R.id.stv_enter).getVisibility());
        // Category 1 with linked id 990 shows a link to the bill.
        Activity bill = detail(1, 990);
        assertTrue(texts(bill.findViewById(R.id.stv_enter)).contains("查看账单明细"));
        click(bill, R.id.stv_enter);
        Intent intent = nextIntent();
        assertEquals(BillDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(990, intent.getIntExtra("billId", 0));
        // The default of -1 makes the test fail if no billType extra was put, so 0 must have been
        // set explicitly.
        assertEquals(0, intent.getIntExtra("billType", -1));
        // Category 4 with linked id 991 opens the move-out screen, with isThrow set so the screen
        // knows it is a move-out.
        click(detail(4, 991), R.id.stv_enter);
        intent = nextIntent();
        assertEquals(ThrowLeaseDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(991, intent.getIntExtra("throwaLeaseId", 0));
        assertTrue(intent.getBooleanExtra("isThrow", false));
    }

    /** The detail screen for a message as the list hands it on. */
    private static Activity detail(int type, long about) {
        // The row map goes through Gson to JSON and back into a ListBean, giving the same bean the
        // list would parse from the server.
        MessageBean.ListBean bean = new Gson().fromJson(new Gson().toJson(message(1, type, "消息", about, "标题", "内容")),
                MessageBean.ListBean.class);
        // The detail screen is started directly with the bean as its extra, skipping the list and
        // the server.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class);
        intent.putExtra("message", bean);
        return start(intent);
    }
}
