/*
 * Drives the smart-device screens against the test server: adding merchant accounts, defining
 * custom devices, binding them to rooms, and issuing lock passwords and IC cards. Each test seeds
 * data through Seed or direct server calls, opens screens from a home tile or by intent, then
 * checks both the visible texts and the rows the server stored. The houses and shown helpers find
 * the house list of whichever device tab is on screen, skipping any rv_house list that is not
 * shown. One test checks that a room's lock passwords arrive in one load and that scrolling to the
 * end fetches no more.
 */
package com.dravolio.enterprise.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.room.RoomCustomSDActivity;
import com.dravolio.enterprise.activity.room.RoomSmartLockActivity;
import com.dravolio.enterprise.activity.sd.BindHouseActivity;
import com.dravolio.enterprise.activity.sd.BindRoomsActivity;
import com.dravolio.enterprise.activity.sd.CustomICCardActivity;
import com.dravolio.enterprise.activity.sd.CustomLockDetailActivity;
import com.dravolio.enterprise.activity.sd.CustomLockPwdActivity;
import com.dravolio.enterprise.activity.sd.CustomMeterDetailActivity;
import com.dravolio.enterprise.activity.sd.CustomUpdActivity;
import com.dravolio.enterprise.activity.sd.CustomsActivity;
import com.dravolio.enterprise.activity.sd.IndexActivity;
import com.dravolio.enterprise.activity.sd.MerchantAddActivity;
import com.dravolio.enterprise.activity.sd.SDCustomChangeActivity;
import com.dravolio.enterprise.model.RoomInfo;
import com.example.supertextview.SuperTextView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

public class SmartDeviceTest extends ServiceTest {

    /** The house list of the device tab shown on the smart-device screen. */
    static RecyclerView houses(IndexActivity index) {
        // A one-slot array lets the lambda store the found view, because a local captured by a
        // lambda must be effectively final.
        RecyclerView[] list = new RecyclerView[1];
        // The search repeats until a tab has laid out a visible list, or the wait fails after
        // WAIT.
        AppDriver.waitUntil(() -> (list[0] = shown(index.getWindow().getDecorView())) != null, WAIT);
        return list[0];
    }

    /**
     * Depth-first search from the given view that returns the first view, in child order, whose id
     * is rv_house and which isShown, or null if there is none; isShown also requires every
     * ancestor to be visible, so lists inside hidden tabs are passed over.
     */
    private static RecyclerView shown(View view) {
        if (view.getId() == R.id.rv_house && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = shown(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void meterIsAddedBoundToRoomsAndShown() {
        MainActivity main = AppDriver.login();
        Seed.house("阳光公寓", "101", "102");
        Seed.lease(Seed.room("101"), "李四", "13900000001");
        IndexActivity index = tile(main, R.string.text_index_sd);
        // With no merchant yet, the empty view is visible; it must hide once the merchant add
        // below succeeds.
        AppDriver.waitUntil(() -> index.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE, WAIT);

        tap(index, R.id.tv_add_merchant);
        MerchantAddActivity merchant = AppDriver.next();
        // Saving the empty form is refused by a toast asking for the first field.
        save(merchant);
        assertEquals("请输入uId", AppDriver.lastToast());
        AppDriver.type(merchant, R.id.et_name, "yd-1001");
        AppDriver.type(merchant, R.id.et_secret, "secret-1001");
        save(merchant);
        waitToast("添加成功");
        AppDriver.waitUntil(() -> index.findViewById(R.id.ll_empty).getVisibility() == View.GONE, WAIT);

        tap(index, R.id.tv_add_device);
        CustomsActivity customs = AppDriver.next();
        tap(customs, R.id.csb_add);
        CustomUpdActivity device = AppDriver.next();
        AppDriver.type(device, R.id.et_custom_name, "电表");
        tap(device, R.id.item_device_type);
        pick("智能电表");
        // ReflectionHelpers reads the activity's private field directly, since no view reports
        // when that load ends.
        AppDriver.waitUntil(() -> ReflectionHelpers.getField(device, "feeNames") != null, WAIT); // the fee dialog lists the loaded fees
        tap(device, R.id.item_fee);
        pick("电费");
        save(device);
        AppDriver.waitUntil(() -> rowWith(customs.findViewById(R.id.rv_devices), "电表") != null, WAIT);
        assertTrue(AppDriver.texts(rowWith(customs.findViewById(R.id.rv_devices), "电表")).contains("电费"));
        customs.finish();

        // Waiting for the house row makes sure the device tab has loaded before csb_bind is looked
        // up from the decor view.
        AppDriver.waitUntil(() -> rowWith(houses(index), "阳光公寓") != null, WAIT);
        tap(index.getWindow().getDecorView().findViewById(R.id.csb_bind));
        BindHouseActivity bind = AppDriver.next();
        tap(bind, R.id.item_house);
        pick("阳光公寓");
        tap(bind, R.id.item_device_type);
        pick("电表");
        save(bind);
        BindRoomsActivity rooms = AppDriver.next();
        AppDriver.waitUntil(() -> rowWith(rooms.findViewById(R.id.rv_rooms), "102") != null, WAIT);
        // After this tap and its confirm, each room row carries a title made of the room name plus
        // the device name, for example 102 and 电表 giving 102电表, which the next wait checks.
        tap(((SuperTextView) rooms.findViewById(R.id.stv_house_name)).getRightView());
        confirm();
        AppDriver.waitUntil(() -> rowWith(rooms.findViewById(R.id.rv_rooms), "102电表") != null, WAIT);
        save(rooms);
        waitToast("绑定成功");
        // The bind creates one roomDevice row per room of the house, two here, and the first row
        // belongs to room 101.
        List<Map<String, Object>> bound = AppDriver.server().table("roomDevice");
        assertEquals(2, bound.size());
        assertEquals("101电表", bound.get(0).get("deviceTitle"));

        // A device count of 2 on the house row shows the bind has reached the list.
        AppDriver.waitUntil(() -> rowWith(houses(index), "设备：2") != null, WAIT);
        RecyclerView list = houses(index);
        // Clicking the house and then room 101 opens that room's meter detail.
        clickText(list, "阳光公寓");
        clickText(list, "101");
        CustomMeterDetailActivity meter = AppDriver.next();
        // The tenant label joins the lease's tenant name with the fee chosen for the device.
        waitText(meter, "租客：李四-电费");
        assertTrue(AppDriver.texts(meter.getWindow().getDecorView()).containsAll(List.of("101电表", "电表", "断电", "通电")));

        tap(meter, R.id.tv_update);
        SDCustomChangeActivity change = AppDriver.next();
        // After 102电表 is picked and saved, the loop below expects every roomDevice row to hold
        // that title, so both bound rooms show the same name.
        clickText(change.findViewById(R.id.rv_rooms), "102电表");
        save(change);
        waitToast("修改成功");
        waitText(meter, "102电表");
        for (Map<String, Object> d : AppDriver.server().table("roomDevice")) {
            assertEquals("102电表", d.get("deviceTitle"));
        }
    }

    /** A room's lock passwords come in one reply: scrolling to the end adds nothing. */
    @Test
    public void roomLockPasswordsShowOnce() {
        AppDriver.login();
        Seed.house("阳光公寓", "101");
        // The count of 21 is checked twice: once when the list first fills, and again after
        // scrolling to the end.
        for (int i = 0; i < 21; i++) {
            Seed.call("smartDevice/addPassword", "{\"roomId\":" + Seed.room("101") + ",\"brandId\":2,\"name\":\"密码" + i + "\"}");
        }
        RoomSmartLockActivity lock = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RoomSmartLockActivity.class)
                .putExtra("roomId", Seed.room("101")));
        RecyclerView rows = lock.findViewById(R.id.rv_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        AppDriver.waitUntil(() -> adapter.getData().size() == 21, WAIT);
        // Scrolling to the last item is what would start a further fetch if the list paged.
        rows.scrollToPosition(adapter.getItemCount() - 1);
        long settled = System.currentTimeMillis() + 2000;
        // The condition only turns true after 2000 ms, so this is a fixed pause that gives any
        // extra fetch time to land before the count is checked again.
        AppDriver.waitUntil(() -> System.currentTimeMillis() > settled, WAIT);
        assertEquals(21, adapter.getData().size());
    }

    @Test
    public void lockPasswordsAndCardsAreIssued() {
        MainActivity main = AppDriver.login();
        // Seed.house returns the house id, which the bind payload and the RoomInfo below both
        // need.
        int houseId = Seed.house("阳光公寓", "101", "102");
        Seed.call("smartDevice/bindAccount", "{\"brandId\":3,\"bindValue1\":\"tts-admin\",\"bindValue2\":\"tts-pass\"}");
        // Binding the brand-3 account creates a customDevice row, and the room bind needs that
        // row's id.
        Object lockId = AppDriver.server().table("customDevice").get(0).get("customDeviceId");
        Seed.call("smartDevice/bindRoom", "{\"brandId\":3,\"customDeviceId\":" + num(lockId) + ",\"houseId\":" + houseId
                + ",\"rooms\":[{\"roomId\":" + Seed.room("101") + ",\"roomName\":\"101\",\"deviceUuid\":\"lock-101\",\"deviceTitle\":\"101门锁\"}]}");
        // The records field is itself a JSON string inside the JSON body, which is why its quotes
        // are escaped twice.
        Seed.call("smartDevice/upload_unLockLog", "{\"brandId\":3,\"roomId\":" + Seed.room("101") + ",\"records\":\"[{\\\"operateDate\\\":1765584000000}]\"}");
        IndexActivity index = tile(main, R.string.text_index_sd);
        waitText(index, "智能门锁 1");
        AppDriver.waitUntil(() -> rowWith(houses(index), "设备：1") != null, WAIT);
        clickText(houses(index), "阳光公寓");
        clickText(houses(index), "101");
        CustomLockDetailActivity lock = AppDriver.next();
        waitText(lock, "100%");

        ((TabLayout) lock.findViewById(R.id.table_layout)).getTabAt(1).select();
        waitText(lock, "新增密码");
        tap(lock, R.id.ll_add_pwd);
        CustomLockPwdActivity pwd = AppDriver.next();
        AppDriver.type(pwd, R.id.et_name, "租客密码");
        AppDriver.type(pwd, R.id.et_pwd, "12345");
        save(pwd);
        // A 5-digit password is refused by a toast before any request is made.
        assertEquals("密码必须是6位纯数字", AppDriver.lastToast());
        AppDriver.type(pwd, R.id.et_pwd, "135790");
        save(pwd);
        // The valid 6-digit password still fails with the default gateway choice; the failure
        // dialog must be dismissed before trying again.
        assertTrue(AppDriver.texts(dialog().getWindow().getDecorView()).contains("新增失败"));
        dialog().dismiss();
        ((RadioButton) pwd.findViewById(R.id.rb_wifi)).setChecked(true);
        save(pwd);
        AppDriver.waitUntil(pwd::isFinishing, WAIT);
        Map<String, Object> saved = AppDriver.server().table("lockPassword").get(0);
        assertEquals("135790", saved.get("pwd"));
        assertEquals(2, num(saved.get("gateway")));

        ((TabLayout) lock.findViewById(R.id.table_layout)).getTabAt(0).select();
        waitText(lock, "新增IC卡");
        tap(lock, R.id.ll_add_pwd);
        CustomICCardActivity card = AppDriver.next();
        AppDriver.type(card, R.id.et_name, "门卡一");
        AppDriver.type(card, R.id.et_number, "88001234");
        save(card);
        AppDriver.waitUntil(card::isFinishing, WAIT);
        // The new card number appears in the lock detail once the card screen has closed.
        waitText(lock, "88001234");
        assertEquals("门卡一", AppDriver.server().table("icCard").get(0).get("cardName"));
        ((TabLayout) lock.findViewById(R.id.table_layout)).getTabAt(2).select();
        waitText(lock, "开锁(蓝牙)");

        // btn_wifi asks for confirmation, then sends execAction with action unLock and reports the
        // result in a dialog.
        tap(lock, R.id.btn_wifi);
        confirm();
        AppDriver.waitUntil(() -> AppDriver.texts(dialog().getWindow().getDecorView()).contains("开锁成功"), WAIT);
        assertEquals("unLock", AppDriver.server().last("smartDevice/execAction").get("action"));
        dialog().dismiss();
        lock.finish();

        // RoomInfo passes the room through the room extra; its ids match the seeded house and room
        // 101.
        RoomInfo room = new RoomInfo();
        room.setHouseId(houseId);
        room.setHouseName("阳光公寓");
        room.setRoomId(Seed.room("101"));
        room.setRoomName("101");
        RoomCustomSDActivity devices = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RoomCustomSDActivity.class)
                .putExtra("room", room));
        AppDriver.waitUntil(() -> rowWith(devices.findViewById(R.id.rv_devices), "101门锁") != null, WAIT);
        // The device row shows both the device type and the brand name.
        assertTrue(AppDriver.texts(rowWith(devices.findViewById(R.id.rv_devices), "101门锁")).containsAll(List.of("智能门锁", "通通锁")));
        tap(rowWith(devices.findViewById(R.id.rv_devices), "101门锁"));
        CustomLockDetailActivity again = AppDriver.next();
        // The first detail screen was finished, so the card seen here must come from a fresh load
        // for the room.
        waitText(again, "门卡一");
    }

    @Test
    public void merchantChoicesFollowTheBoundBrands() {
        AppDriver.login();
        // Only brand 1 is bound, so the index shows its uId and the add screen below disables that
        // brand.
        Seed.call("smartDevice/bindAccount", "{\"brandId\":1,\"bindValue1\":\"u-1\",\"bindValue2\":\"s-1\"}");
        IndexActivity index = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
        waitText(index, "uId: u-1");
        save(index);
        MerchantAddActivity add = AppDriver.next();
        assertFalse(add.findViewById(R.id.rb_1).isEnabled());
        // With brand 1 taken, rb_2 is preselected and its form asks for client_id and then
        // client_secret.
        assertTrue(((RadioButton) add.findViewById(R.id.rb_2)).isChecked());
        assertEquals("client_id", AppDriver.texts(add.findViewById(R.id.tv_name)).get(0));
        AppDriver.type(add, R.id.et_name, "cid-2");
        save(add);
        assertEquals("请输入client_secret", AppDriver.lastToast());
        AppDriver.type(add, R.id.et_secret, "csecret-2");
        save(add);
        waitToast("添加成功");
        // Binding a second brand adds a second tab to the index.
        AppDriver.waitUntil(() -> ((TabLayout) index.findViewById(R.id.table_layout)).getTabCount() == 2, WAIT);

        Seed.call("smartDevice/bindAccount", "{\"brandId\":3,\"bindValue1\":\"tts\",\"bindValue2\":\"pw\"}");
        IndexActivity full = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class));
        // With three brands bound there are three tabs, and the add action only shows a toast.
        AppDriver.waitUntil(() -> ((TabLayout) full.findViewById(R.id.table_layout)).getTabCount() == 3, WAIT);
        save(full);
        assertEquals("暂未开通更多商户，敬请期待！", AppDriver.lastToast());

        // tv_update on the shown tab opens the edit screen for brand 1's account, titled with the
        // brand's name.
        tap(full.getWindow().getDecorView().findViewById(R.id.tv_update));
        MerchantAddActivity edit = AppDriver.next();
        assertEquals("萤电", AppDriver.texts(edit.findViewById(R.id.tv_bar_title)).get(0));
        tap(edit, R.id.tv_del);
        confirm();
        waitToast("删除成功");
        AppDriver.waitUntil(() -> ((TabLayout) full.findViewById(R.id.table_layout)).getTabCount() == 2, WAIT);
        // After the delete no brandAccount row for brand 1 remains, and the tab count has fallen
        // back to 2.
        assertTrue(AppDriver.server().table("brandAccount").stream().noneMatch(a -> num(a.get("brandId")) == 1));
    }
}
