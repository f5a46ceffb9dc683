/*
 * Tests the settings screen reached from the drawer. One test hides two fees from bills, adds a
 * fee item and an income sub-type, each after its required-field toast, and adds a receipt path.
 * The other switches off a system furniture item, adds a furniture item and two room layouts, then
 * checks that a room's furniture picker offers the new item and not the switched-off one. Steps
 * performs the taps, waits and server lookups, and each change is read back as a server row found
 * by its name.
 */
package com.dravolio.enterprise.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.dravolio.enterprise.activity.lease.EquipmentUpdateActivity;
import com.dravolio.enterprise.owner.Steps;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Tall screen: lists lay out every row the tests tap. */
@Config(qualifiers = "w360dp-h1600dp")
public class SettingTest extends AppTest {
    @After
    public void settle() {
        // Runs after each test, whether the test passed or failed.
        Steps.settle();
    }

    /**
     * Job 44: drawer 设置 -> fees hidden on bills; 费用管理 -> a new fee item (its name required) and an income sub-type;
     * 交易方式管理 -> a new receipt path.
     */
    @Test
    public void setsHiddenFeesAndAddsFeeItemsFromSettings() {
        MainActivity main = AppDriver.login();
        AppDriver.server().reset();
        Activity set = Steps.drawer(main, "设置");
        // Waits on the screen's private fees list through reflection before opening the hide
        // screen.
        AppDriver.waitUntil(() -> !((List<?>) ReflectionHelpers.getField(set, "fees")).isEmpty(), 30_000); // its hidden fees have loaded
        Steps.click(set, R.id.stv_hide_price);
        Activity hide = Steps.next();
        // Each tap toggles a fee, and the right action saves both.
        Steps.tapRow(hide.findViewById(R.id.rv_fees), "水费");
        Steps.tapRow(hide.findViewById(R.id.rv_fees), "电费");
        Steps.click(hide, R.id.tv_action_right);
        Steps.toast("修改成功");
        Steps.returnTo(set, hide);
        // After the return, the settings row lists both hidden fees.
        assertEquals("水费、电费", ((CustomSingleItem) set.findViewById(R.id.stv_hide_price)).getRightText());
        // Gson parses JSON numbers in a Map as Double, so ids 1 and 2 print as "[1.0, 2.0]".
        assertEquals("[1.0, 2.0]", String.valueOf(server("setting/getHideMeter").get("hidePrice")));

        Steps.click(set, R.id.stv_fees);
        Activity fees = Steps.next();
        Steps.click(fees, R.id.tv_add_hydropower);
        Activity fee = Steps.next();
        // Saving with no fee name must stop at this toast.
        Steps.click(fee, R.id.tv_action_right);
        Steps.toast("请输入费用名称");
        AppDriver.type(fee, R.id.et_fee_name, "卫生费");
        Steps.click(fee, R.id.isv_fee_type);
        Steps.pick("手动填写");
        Steps.click(fee, R.id.tv_action_right);
        Steps.toast("添加成功");
        Steps.waitFor(fees.findViewById(R.id.rv_hydropower), "卫生费");
        // The "手动填写" choice is stored as feeType 3. The value is compared as a double with zero
        // tolerance.
        assertEquals(3, Steps.num(Steps.find("feeTemp", "feeName", "卫生费").get("feeType")), 0);

        Steps.click(fees, R.id.tv_add_income);
        Activity income = Steps.next();
        // Choosing "二级类目" makes a parent category required, as the next toast shows.
        Steps.tapText(income.findViewById(R.id.rg_fee_type), "二级类目");
        AppDriver.type(income, R.id.et_fee_name, "车位租金");
        Steps.click(income, R.id.tv_action_right);
        Steps.toast("请选择一级类别");
        Steps.click(income, R.id.isv_type);
        Steps.pick("其他收入");
        Steps.click(income, R.id.tv_action_right);
        Steps.toast("添加成功");
        // The income list shows a sub-type as parent-child, here "其他收入-车位租金".
        Steps.waitFor(fees.findViewById(R.id.rv_income), "其他收入-车位租金");
        // The chosen parent "其他收入" is stored as parentId 3.
        assertEquals(3, Steps.num(Steps.find("incomeType", "incomeName", "车位租金").get("parentId")), 0);

        Steps.click(set, R.id.stv_receiptPath);
        Activity paths = Steps.next();
        // Waiting for the existing "现金" row makes sure the list has loaded before the add.
        Steps.waitFor(paths.findViewById(R.id.rv_receipt_path), "现金");
        Steps.click(paths, R.id.csb_add_layout);
        Activity path = Steps.next();
        AppDriver.type(path, R.id.et_path_name, "银行转账");
        Steps.click(path, R.id.tv_action_right);
        Steps.waitFor(paths.findViewById(R.id.rv_receipt_path), "银行转账");
        Steps.find("receiptPath", "receiptPathName", "银行转账");
    }

    /**
     * 家私管理: a system item switched off and a new one added; 户型管理: a custom layout and a 普通户型 one, named from its
     * counts; a room's furniture picker then offers the new item only.
     */
    @Test
    public void equipmentAndLayoutsAddedInSettingsAreWhatRoomsOffer() {
        MainActivity main = AppDriver.login();
        // Seeds the house whose room Steps.ROOM1 is used at the end.
        Steps.seedHouse();
        Activity set = Steps.drawer(main, "设置");
        Steps.click(set, R.id.stv_equips);
        Activity equips = Steps.next();
        // Tapping a system item switches it off, which the server records as systemData 2.
        Steps.tapRow(equips.findViewById(R.id.rv_equips1), "电视");
        AppDriver.waitUntil(() -> Steps.num(Steps.find("equipment", "equipmentName", "电视").get("systemData")) == 2, 30_000);
        Steps.click(equips, R.id.tv_add_equipment);
        Activity equip = Steps.next();
        Steps.click(equip, R.id.tv_action_right);
        Steps.toast("请输入家私名称");
        AppDriver.type(equip, R.id.et_equip_name, "书桌");
        Steps.click(equip, R.id.tv_action_right);
        Steps.toast("添加成功");
        Steps.waitFor(equips.findViewById(R.id.rv_equips2), "书桌");

        Steps.click(set, R.id.stv_room_layout);
        Activity layouts = Steps.next();
        Steps.click(layouts, R.id.csb_add_layout);
        Activity layout = Steps.next();
        // This radio button makes a custom layout, stored as type 1, whose name must be typed.
        Steps.click(layout, R.id.rb_layout_type_2);
        Steps.click(layout, R.id.tv_action_right);
        Steps.toast("请输入户型");
        AppDriver.type(layout, R.id.et_room_layout, "复式阁楼");
        Steps.click(layout, R.id.tv_action_right);
        Steps.toast("添加成功");
        Steps.waitFor(layouts.findViewById(R.id.rv_layouts), "复式阁楼");
        assertEquals(1, Steps.num(Steps.find("layout", "layoutName", "复式阁楼").get("type")), 0);
        // A second layout is saved with the form's defaults, and its name is built from the
        // counts, here "1室1厅1卫".
        Steps.click(layouts, R.id.csb_add_layout);
        Steps.click(Steps.next(), R.id.tv_action_right);
        Steps.waitFor(layouts.findViewById(R.id.rv_layouts), "1室1厅1卫");

        // The furniture screen is started directly for the seeded room with an empty list, so the
        // picker's offer comes only from settings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EquipmentUpdateActivity.class)
                .putExtra("roomId", (int) Steps.ROOM1).putExtra("equipments", new ArrayList<>());
        Activity room = AppDriver.start(intent);
        Steps.click(room, R.id.tv_add_equipment);
        List<String> offered = AppDriver.texts(Steps.dialog().getWindow().getDecorView());
        assertTrue(offered.toString(), offered.contains("书桌"));
        assertFalse(offered.toString(), offered.contains("电视"));
        // Dismisses the picker without choosing anything.
        Steps.button(DialogAction.NEGATIVE);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> server(String path) {
        // Posts path with Steps.row() as the body and parses the reply into a Map, whose numbers
        // come out as Double.
        return new com.google.gson.Gson().fromJson(Steps.call(path, Steps.row()), Map.class);
    }
}
