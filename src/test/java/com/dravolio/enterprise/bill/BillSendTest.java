/*
 * Sends one 1600 bill (1500 rent plus a 100 fee) through every channel on its detail screen, in
 * one test. It sends online, renders it as a share image with and without a payment code, and
 * hands it to the SMS app. It then saves a reminder template and reuses its wording, and finally
 * prints over a faked paired Bluetooth printer. The channels are picked through a shared send
 * helper. A reflection helper reaches the printer's socket so the bytes written to it can be read
 * back.
 */
package com.dravolio.enterprise.bill;

import static com.dravolio.enterprise.bill.Bills.bill;
import static com.dravolio.enterprise.bill.Bills.day;
import static com.dravolio.enterprise.bill.Bills.fee;
import static com.dravolio.enterprise.bill.Bills.lease;
import static com.dravolio.enterprise.bill.Bills.room;
import static com.dravolio.enterprise.bill.Bills.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.BluetoothPrintActivity;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.bill.BillDetailActivity;
import com.dravolio.enterprise.activity.bill.BillDetailImageActivity;
import com.dravolio.enterprise.activity.notice.NoticeTemplateEditActivity;
import com.dravolio.enterprise.widgets.popupWindow.BillMorePopup;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/** Job 28: sending a bill online, as an image, by SMS, as a rent reminder, and printing it. */
public class BillSendTest extends AppTest {

    /** Picks a channel in the bill's send dialog. */
    private static void send(BillDetailActivity detail, String channel) {
        // Opens the send dialog and clicks the row whose text matches the channel.
        AppDriver.click(detail, R.id.tv_send);
        Bills.clickRow(Bills.findList(Bills.dialog().getView()), channel);
    }

    /**
     * Reads a private field by its declared name. getDeclaredField only searches the runtime class
     * itself, not its superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void sendOnlineAsImageBySmsRemindAndPrint() throws Exception {
        MainActivity main = Bills.login();
        Map<String, Object> lease = lease(room(Bills.house("阳光公寓"), "101"), "张三", "13900000001", 1);
        // A 1500 rent plus a 100 fee line, so every channel below shows 1600.
        Map<String, Object> bill = bill(lease, 2, day(-5), 1500, fee(4, "物业费", 0, 100));
        Bills.clickRow(Bills.openList(main).findViewById(R.id.rv_bills), "张三");
        BillDetailActivity detail = Bills.detail();

        send(detail, "微交租");
        AppDriver.waitUntil(() -> "发送成功".equals(AppDriver.lastToast()), 30_000);
        // Sending online marks the bill sent.
        assertEquals(1, Bills.num(bill.get("sendStatus")), 0);

        // as an image, through Alipay (not installed here)
        send(detail, "支付宝");
        BillDetailImageActivity image = AppDriver.next();
        // the picture is drawn from a hidden (laid out, not shown) copy of the bill
        String picture = String.join("|", AppDriver.texts(((ViewGroup) image.findViewById(R.id.sv_image_content)).getChildAt(0)));
        assertTrue(picture, picture.contains("2期  阳光公寓-101-张三|租金账单"));
        assertTrue(picture, picture.contains("合计|1600"));
        // Runs the main looper 200 ms ahead so the delayed share runs. With no target app
        // installed, it toasts and finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("请安装支付宝客户端", AppDriver.lastToast());
        assertTrue(image.isFinishing());

        // as an image with its payment code, through WeChat
        send(detail, "微信");
        BillDetailImageActivity coded = AppDriver.next();
        ImageView code = coded.findViewById(R.id.iv_code);
        // Waits for the payment code image to load. The code request sends the bill's leaseBillId
        // as its categoryId.
        AppDriver.waitUntil(() -> code.getDrawable() != null, 30_000);
        Bills.waitShows(coded.findViewById(R.id.tv_expire_date), "二维码过期时间：");
        assertEquals(Bills.num(bill.get("leaseBillId")), Bills.num(AppDriver.server().last("house/room/lease/bill/getqrCode").get("categoryId")), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(coded.isFinishing());

        send(detail, "短信");
        Intent sms = AppDriver.nextIntent();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS is addressed to the tenant's phone number from the lease.
        assertEquals("smsto:13900000001", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("租金账单"));

        // a rent reminder with the landlord's own wording, by SMS
        AppDriver.click(detail, R.id.tv_bill_cz);
        AppDriver.waitUntil(() -> Bills.dialogShows("催租"), 30_000);
        // Opens the template editor from the reminder dialog. The title is prefilled with the
        // reminder heading.
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.ll_template));
        NoticeTemplateEditActivity template = AppDriver.next();
        assertEquals("催租通知", ((TextView) template.findViewById(R.id.et_notice_title)).getText().toString());
        AppDriver.type(template, R.id.et_notice_content, "您好，本月房租请于三日内交清。");
        AppDriver.click(template, R.id.tv_action_right);
        // Saving the template stores exactly one row in the notice template table.
        AppDriver.waitUntil(() -> Bills.table("noticeTemp").size() == 1, 30_000);
        assertEquals("您好，本月房租请于三日内交清。", Bills.table("noticeTemp").get(0).get("content"));
        // Reopening the reminder dialog now shows the saved wording.
        AppDriver.click(detail, R.id.tv_bill_cz);
        AppDriver.waitUntil(() -> Bills.dialogShows("您好，本月房租请于三日内交清。"), 30_000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        Bills.clickRow(Bills.findList(sheet.getWindow().getDecorView()), "短信");
        String reminder = AppDriver.nextIntent().getStringExtra("sms_body");
        // The reminder body is the template text, then the room label with the tenant and fee
        // kind, the amount 1600 and the rent day, one per line.
        assertTrue(reminder, reminder.startsWith("您好，本月房租请于三日内交清。\n阳光公寓-101-张三-租金\n账单金额:1600\n交租日:" + day(-5)));

        // on the paired Bluetooth printer
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // The printer must be enabled, bonded and permitted before the print screen opens, or it
        // has no device to connect to.
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("票据打印机");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(printer));
        // Grants the runtime Bluetooth permissions that newer Android levels require for
        // connecting and scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        AppDriver.click(detail, R.id.tv_more);
        AppDriver.click(Bills.popup(detail, BillMorePopup.class).findViewById(R.id.tv_print));
        BluetoothPrintActivity print = AppDriver.next();
        AppDriver.waitUntil(() -> "票据打印机连接成功！".equals(AppDriver.lastToast()), 30_000);
        AppDriver.click(print, R.id.tv_print);
        // The print screen's manager holds the open socket. Its shadow keeps everything written to
        // it.
        BluetoothSocket socket = (BluetoothSocket) field(field(print, "manager"), "socket");
        InputStream paper = shadowOf(socket).getOutputStreamSink();
        // available() gives every byte written so far, so one read takes the whole printout.
        byte[] out = new byte[paper.available()];
        paper.read(out);
        // The printout is decoded as GBK so the Chinese text can be matched.
        String printed = new String(out, Charset.forName("GBK"));
        assertTrue(printed, printed.contains("阳光公寓  101  张三"));
        assertTrue(printed, printed.contains("租金账单"));
        assertTrue(printed, printed.contains("1600"));
    }
}
