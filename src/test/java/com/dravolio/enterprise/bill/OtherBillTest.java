/*
 * Drives the other-bill screens end to end on a logged-in session: each test seeds a room with a
 * lease and one bill, opens the bill list, fills the add form through its fragment and then checks
 * the row the API server stored. The pick helper links a form to the screen it starts. It takes
 * the next started intent, runs the test's steps on that screen, waits for it to close and hands
 * its result back to the caller, so it must come right after the tap that opens the picker. The
 * first test goes on to the detail, image and modify screens, and the second checks how a yearly
 * repeat is sent.
 */
package com.dravolio.enterprise.bill;

import static com.dravolio.enterprise.bill.Bills.bill;
import static com.dravolio.enterprise.bill.Bills.day;
import static com.dravolio.enterprise.bill.Bills.lease;
import static com.dravolio.enterprise.bill.Bills.num;
import static com.dravolio.enterprise.bill.Bills.room;
import static com.dravolio.enterprise.bill.Bills.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.activity.bill.BillDetailImageActivity;
import com.dravolio.enterprise.activity.bill.BillListActivity;
import com.dravolio.enterprise.activity.bill.OtherBillAddActivity;
import com.dravolio.enterprise.activity.bill.OtherBillModifyActivity;
import com.dravolio.enterprise.fragment.OtherBillAddFragment;
import com.example.supertextview.SuperTextView;

import org.junit.Test;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Map;
import java.util.function.Consumer;

/** Job 29: adding a bill outside a lease and editing it. */
public class OtherBillTest extends AppTest {

    /** Starts the screen a form asked for, lets the test act on it, and hands its result back. */
    private static void pick(Activity caller, Consumer<Activity> act) {
        // Read before the picker starts, so it is the intent the caller fired; the same request is
        // passed on when the result is handed back.
        Intent request = AppDriver.nextIntent();
        Activity picker = AppDriver.start(request);
        act.accept(picker);
        // The picker must have finished before its result is delivered, or there would be nothing
        // to hand back.
        Bills.waitClosed(picker);
        Bills.result(caller, request, picker);
    }

    @Test
    public void addARepeatingReceivableAndEditIt() throws Exception {
        // A room with a lease and a bill is seeded before the list opens, so the room picker below
        // has 101 to offer.
        MainActivity main = Bills.login();
        Map<String, Object> r101 = room(Bills.house("阳光公寓"), "101");
        bill(lease(r101, "张三", "13900000001", 1), 2, day(-5), 1500);
        BillListActivity list = Bills.openList(main);

        AppDriver.click(list, R.id.fab_add);
        OtherBillAddActivity add = AppDriver.next();
        View form = null;
        // Keeps the first OtherBillAddFragment found; the stv_* rows are looked up in its view,
        // and if no such fragment exists form stays null and the later clicks fail.
        for (Fragment f : add.getSupportFragmentManager().getFragments()) if (f instanceof OtherBillAddFragment && form == null) form = f.getView();
        // Saving with nothing chosen is refused with a toast asking for the linked room.
        AppDriver.click(add, R.id.tv_right);
        assertEquals("请选择关联房源", AppDriver.lastToast());

        AppDriver.click(form.findViewById(R.id.stv_about));
        // The picker lists houses first; tapping the house and then the room closes it, and the
        // form row then reads house-room.
        pick(add, picker -> {
            Bills.clickRow(picker.findViewById(R.id.rv_rooms), "阳光公寓");
            Bills.clickRow(picker.findViewById(R.id.rv_rooms), "101");
        });
        assertEquals("阳光公寓-101", ((SuperTextView) form.findViewById(R.id.stv_about)).getRightString());
        AppDriver.click(form.findViewById(R.id.stv_fee_name));
        Bills.clickRow(Bills.findList(Bills.dialog().getView()), "其他收入");
        // Advances the main looper 600 ms so delayed work posted while the fee dialog closes has
        // run before the amount is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppDriver.type(add, R.id.et_money, "300");
        // An ISO date three months from today, kept as a string so it can be compared with both
        // the form row and the stored endDate.
        String end = LocalDate.now().plusMonths(3).toString();
        AppDriver.click(form.findViewById(R.id.stv_clean_date));
        pick(add, over -> {
            AppDriver.click(over, R.id.stv_over_date);
            DatePicker date = over.findViewById(R.id.dp_date);
            LocalDate d = LocalDate.parse(end);
            // DatePicker months are zero-based, so a LocalDate in March (month 3) is set as 2.
            date.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
            AppDriver.click(over, R.id.tv_action_right);
        });
        assertEquals(end, ((SuperTextView) form.findViewById(R.id.stv_clean_date)).getRightString());
        Bills.pause();
        AppDriver.click(add, R.id.tv_right);
        Bills.waitClosed(add);
        assertEquals("添加成功", AppDriver.lastToast());
        // The map is the server's own row, which is why the check after the edit reads the same
        // map and expects 350.
        Map<String, Object> other = Bills.find("bill", "dataType", 2);
        assertEquals(300, num(other.get("totalMoney")), 0);
        assertEquals(2, num(other.get("billCategory")), 0);
        assertEquals(3, num(other.get("typeId")), 0);
        assertEquals(num(r101.get("roomId")), num(other.get("roomId")), 0);
        assertEquals(end, other.get("endDate"));

        // it shows in the list; open and change the amount
        Bills.clickRow(list.findViewById(R.id.rv_bills), "应收 " + day(0));
        BillDetailActivity detail = Bills.detail();
        String shown = shown(detail);
        assertTrue(shown, shown.contains("其他收入|300"));
        assertTrue(shown, shown.contains("收款周期|1月|结束重复|" + end));
        // its picture dates it as a receivable, as the details do
        AppDriver.click(detail, R.id.tv_send);
        // Sharing through the payment entry of the dialog opens the image screen; the first child
        // of its scroll view is flattened to text to find the date label.
        Bills.clickRow(Bills.findList(Bills.dialog().getView()), "支付宝");
        BillDetailImageActivity image = AppDriver.next();
        String picture = String.join("|", AppDriver.texts(((ViewGroup) image.findViewById(R.id.sv_image_content)).getChildAt(0)));
        assertTrue(picture, picture.contains("应收日期|" + day(0)));
        // Lets delayed main-looper work from the image screen run before the detail screen is
        // tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppDriver.click(detail, R.id.tv_action_right);
        OtherBillModifyActivity modify = AppDriver.next();
        // The modify form must first show the room, the fee and the old amount of 300 before it is
        // changed.
        Bills.waitShows(modify.getWindow().getDecorView(), "阳光公寓-101|费用|其他收入|金额|300");
        AppDriver.type(modify, R.id.et_money, "350");
        Bills.pause();
        AppDriver.click(modify, R.id.tv_action_right);
        Bills.waitClosed(modify);
        assertEquals("修改成功", AppDriver.lastToast());
        // Passes only because the edit changed the stored row in place, from 300 to 350.
        assertEquals(350, num(other.get("totalMoney")), 0);
        Bills.waitShows(detail.findViewById(R.id.tv_bill_subtotal), "350");
    }

    @Test
    public void aYearlyRepeatIsSentAsYear() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> r101 = room(Bills.house("阳光公寓"), "101");
        bill(lease(r101, "张三", "13900000001", 1), 2, day(-5), 1500);
        BillListActivity list = Bills.openList(main);

        AppDriver.click(list, R.id.fab_add);
        OtherBillAddActivity add = AppDriver.next();
        View form = null;
        for (Fragment f : add.getSupportFragmentManager().getFragments()) if (f instanceof OtherBillAddFragment && form == null) form = f.getView();
        AppDriver.click(form.findViewById(R.id.stv_about));
        pick(add, picker -> {
            Bills.clickRow(picker.findViewById(R.id.rv_rooms), "阳光公寓");
            Bills.clickRow(picker.findViewById(R.id.rv_rooms), "101");
        });
        AppDriver.click(form.findViewById(R.id.stv_fee_name));
        Bills.clickRow(Bills.findList(Bills.dialog().getView()), "其他收入");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppDriver.type(add, R.id.et_money, "300");
        // The periods dialog's unit picker is set directly and confirmed; the row then reads 1年,
        // and the stored settlementUnit is checked against it.
        AppDriver.click(form.findViewById(R.id.stv_periods));
        ((NumberPicker) Bills.dialog().getCustomView().findViewById(R.id.np_unit)).setValue(2); // 年
        Bills.confirm();
        assertEquals("1年", ((SuperTextView) form.findViewById(R.id.stv_periods)).getRightString());
        Bills.pause();
        AppDriver.click(add, R.id.tv_right);
        Bills.waitClosed(add);
        assertEquals("添加成功", AppDriver.lastToast());
        Map<String, Object> other = Bills.find("bill", "dataType", 2);
        assertEquals(1, num(other.get("settlementUnit")), 0); // 1 year, 2 month
    }
}
