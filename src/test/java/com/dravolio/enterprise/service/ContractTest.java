/*
 * Exercises the electronic-contract screens against the API server: drafting a lease contract,
 * sending it to the tenant, signing it as the tenant over HTTP and as the landlord in the sign
 * screen's WebView, paging a lease's contracts, and checking then deleting a draft. Tests seed a
 * house and leases, drive the screens with inherited helpers such as tap, save, waitText and
 * rowWith, and check the status of the stored contract at each step. The static helpers read what
 * a row's action bar offers and do over HTTP what a browser would do with a sign page.
 */
package com.dravolio.enterprise.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dravolio.commonitems.CustomSingleItem;
import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.AreaSelectActivity;
import com.dravolio.enterprise.activity.ElecContract.ECSelHActivity;
import com.dravolio.enterprise.activity.ElecContract.ECTemplateAddActivity;
import com.dravolio.enterprise.activity.ElecContract.ECTemplatesActivity;
import com.dravolio.enterprise.activity.ElecContract.ElecContractDetailActivity;
import com.dravolio.enterprise.activity.ElecContract.LeaseECDraftActivity;
import com.dravolio.enterprise.activity.ElecContract.LeaseECListActivity;
import com.dravolio.enterprise.activity.ElecContract.LeaseECNoticeCustomerActivity;
import com.dravolio.enterprise.activity.ElecContract.LeaseECPreviewActivity;
import com.dravolio.enterprise.activity.ElecContract.LeaseECSignActivity;
import com.dravolio.enterprise.activity.ElecContract.SysECListActivity;
import com.dravolio.enterprise.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ContractTest extends ServiceTest {

    /** The actions a contract row offers: the shown labels of its action bar. */
    static List<String> actions(View row) {
        // The action bar is tv_draft's parent; texts skips views that are not VISIBLE, so the list
        // holds only the actions offered in the row's state and is empty when there are none.
        return AppDriver.texts((View) row.findViewById(R.id.tv_draft).getParent());
    }

    /** Plays the browser (or the sign screen's WebView): loads a sign page over HTTP, posts its form and returns the reply page. */
    static String sign(String url) throws Exception {
        // A plain load must first show the confirm button; the same URL is then posted with sign=1
        // and its reply page returned.
        assertTrue(http(url, null).contains("确认签署"));
        return http(url, "sign=1");
    }

    /**
     * A null form makes a GET; otherwise setDoOutput turns the request into a POST with the form
     * as a UTF-8 body. getInputStream throws on an error status, so a failing page fails the test.
     */
    static String http(String url, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void leaseContractIsDraftedSentAndSigned() throws Exception {
        MainActivity main = AppDriver.login();
        Seed.house("阳光公寓", "101", "102");
        int leaseId = Seed.lease(Seed.room("101"), "李四", "13900000001");
        Seed.lease(Seed.room("102"), "王五", "13900000002");
        SysECListActivity contracts = tile(main, R.string.text_index_contract);
        waitText(contracts, "100");

        // The company signature screen shows the seeded company name and is closed again.
        tap(contracts.findViewById(R.id.tv_signature));
        ElecContractDetailActivity company = AppDriver.next();
        List<String> shown = AppDriver.texts(company.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("安居公寓管理有限公司"));
        company.finish();

        save(contracts);
        ECTemplatesActivity templates = AppDriver.next();
        tap(templates, R.id.tv_add);
        ECTemplateAddActivity template = AppDriver.next();
        AppDriver.type(template, R.id.et_usage, "商铺租赁");
        AppDriver.type(template, R.id.et_item, "一、承租方须按约定的经营范围使用商铺。");
        save(template);
        waitToast("保存成功");
        // The saved template must appear in the list before the draft can pick it.
        AppDriver.waitUntil(() -> rowWith(templates.findViewById(R.id.rv_templates), "商铺租赁") != null, WAIT);
        templates.finish();

        tap(contracts, R.id.ec_draf);
        LeaseECDraftActivity draft = AppDriver.next();
        AppDriver.waitUntil(() -> ReflectionHelpers.getField(draft, "ecInfo") != null, WAIT); // next checks the loaded auth info
        save(draft);
        // Saving before a room is chosen is refused with a toast.
        assertEquals("请先选择签约房间", AppDriver.lastToast());
        tap(draft, R.id.stv_about_house);
        ECSelHActivity rooms = AppDriver.next();
        // Choosing the house and then the tenant fills the draft with the seeded address and ID
        // number.
        clickText(rooms.findViewById(R.id.rv_rooms), "阳光公寓");
        clickText(rooms.findViewById(R.id.rv_rooms), "李四");
        waitText(draft, "广东省深圳市南山区");
        assertEquals("44030519900101123X", AppDriver.texts(draft.findViewById(R.id.et_customer_code)).get(0));

        waitText(draft, "其它条款（住宅租赁）");
        tap(draft, R.id.tv_item_edit);
        // The templates screen returns the template whose choice button is tapped, and its clauses
        // then fill the draft.
        forResult(draft, (ECTemplatesActivity pick) -> {
            AppDriver.waitUntil(() -> rowWith(pick.findViewById(R.id.rv_templates), "商铺租赁") != null, WAIT);
            tap(rowWith(pick.findViewById(R.id.rv_templates), "商铺租赁").findViewById(R.id.tv_choice));
        });
        waitText(draft, "一、承租方须按约定的经营范围使用商铺。");

        // The area picker opens one screen per level: tapping the province and the city each start
        // the next level, and the district ends it; the row joins all three.
        tap(draft, R.id.stv_city);
        for (String area : new String[]{"广东省", "深圳市", "福田区"}) {
            AreaSelectActivity level = AppDriver.next();
            clickText(level.findViewById(R.id.rv_area), area);
        }
        assertEquals("广东省深圳市福田区", ((CustomSingleItem) draft.findViewById(R.id.stv_city)).getRightText());
        save(draft);
        LeaseECPreviewActivity preview = AppDriver.next();
        // The server's own row for the first contract, so later status reads see each change.
        Map<String, Object> ec = AppDriver.server().table("ec").get(0);
        assertEquals("福田区", ec.get("district"));
        assertEquals(1, num(ec.get("status")));
        // The saved item id must match index 1 of the template table, the template picked above.
        assertEquals(num(AppDriver.server().table("ecTemplate").get(1).get("itemId")), num(ec.get("itemId")));
        save(preview);
        LeaseECNoticeCustomerActivity notice = AppDriver.next();
        // Saving the preview closes both it and the draft and opens the notice screen.
        assertTrue(draft.isFinishing() && preview.isFinishing());
        assertEquals("13900000001", AppDriver.texts(notice.findViewById(R.id.et_phone)).get(0));
        tap(notice, R.id.tv_send_sms);
        waitToast("发送成功");
        // Sending the SMS leaves the status at 1.
        assertEquals(1, num(ec.get("status")));
        // the tenant opens the link of the SMS (the WeChat invite's) and signs
        sign((String) Seed.call("ec/getSkipUrl", "{\"ecId\":" + num(ec.get("ecId")) + "}").get("skipUrl"));
        assertEquals(5, num(ec.get("status")));

        clickText(contracts.findViewById(R.id.rv_filters), "签署中");
        RecyclerView list = contracts.findViewById(R.id.rv_contracts);
        AppDriver.waitUntil(() -> rowWith(list, "签署中(租客已签署)") != null, WAIT);
        // The all-contracts list offers no actions for this state, while the lease's own list
        // offers 签署 and 作废 for the same contract.
        assertEquals(Collections.emptyList(), actions(rowWith(list, "签署中(租客已签署)")));
        LeaseECListActivity ofLease = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LeaseECListActivity.class)
                .putExtra("leaseId", leaseId).putExtra("isHisLease", false));
        RecyclerView leaseRows = ofLease.findViewById(R.id.rv_contracts);
        AppDriver.waitUntil(() -> rowWith(leaseRows, "签署中(租客已签署)") != null, WAIT);
        assertEquals(Arrays.asList("签署", "作废"), actions(rowWith(leaseRows, "签署中(租客已签署)")));
        clickText(list, "阳光公寓-101");
        LeaseECPreviewActivity signed = AppDriver.next();
        assertEquals(View.VISIBLE, signed.findViewById(R.id.tv_sign).getVisibility());
        tap(signed, R.id.tv_sign);
        LeaseECSignActivity signing = AppDriver.next();
        assertEquals(5, num(ec.get("status")));
        // the sign screen's WebView: its page, signed, calls the screen's android.signSuccess
        WebView page = signing.findViewById(R.id.wv_preview);
        // Loading and posting the WebView's last URL signs for the landlord: the status goes from
        // 5 to 6 and the reply calls back through window.android.
        assertTrue(sign(shadowOf(page).getLastLoadedUrl()).contains("window.android.signSuccess"));
        assertEquals(6, num(ec.get("status")));
        ((LeaseECSignActivity.CallJs) shadowOf(page).getJavascriptInterface("android")).signSuccess("签署成功");
        waitToast("签署成功");
        assertTrue(signing.isFinishing());

        ((TabLayout) contracts.findViewById(R.id.table_layout)).getTabAt(2).select();
        waitText(contracts, "签约 阳光公寓-101");
        AppDriver.waitUntil(() -> rowWith(leaseRows, "已签署") != null, WAIT);
        // Once fully signed, the lease's row offers only 发送.
        assertEquals(Arrays.asList("发送"), actions(rowWith(leaseRows, "已签署")));
    }

    /** A lease's contracts come 20 to a page; scrolling to the end brings the rest. */
    @Test
    public void aLeasesContractsComePageByPage() {
        AppDriver.login();
        Seed.house("阳光公寓", "101");
        int leaseId = Seed.lease(Seed.room("101"), "李四", "13900000001");
        // Twenty-one contracts are made so one falls past the first page of 20.
        for (int i = 0; i < 21; i++) {
            Seed.call("ec/ModifyEC", "{\"ecId\":0,\"leaseId\":" + leaseId + ",\"isOwner\":0,\"houseName\":\"阳光公寓\",\"roomName\":\"101\"}");
        }
        LeaseECListActivity ofLease = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LeaseECListActivity.class)
                .putExtra("leaseId", leaseId).putExtra("isHisLease", false));
        RecyclerView rows = ofLease.findViewById(R.id.rv_contracts);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rows.getAdapter();
        AppDriver.waitUntil(() -> adapter.getData().size() == 20, WAIT);
        // Scrolling to the last row makes the adapter load the next page, bringing the total to
        // 21.
        rows.scrollToPosition(adapter.getItemCount() - 1);
        AppDriver.waitUntil(() -> adapter.getData().size() == 21, WAIT);
    }

    @Test
    public void draftChecksTheTenantAndADraftCanBeDeleted() {
        AppDriver.login();
        Seed.house("阳光公寓", "101");
        int leaseId = Seed.lease(Seed.room("101"), "李四", "13900000001");
        LeaseECListActivity ofLease = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), LeaseECListActivity.class)
                .putExtra("leaseId", leaseId).putExtra("isHisLease", false));
        tap(ofLease, R.id.tv_send);
        LeaseECDraftActivity draft = AppDriver.next();
        waitText(draft, "广东省深圳市南山区");
        AppDriver.waitUntil(() -> ReflectionHelpers.getField(draft, "ecInfo") != null, WAIT); // save checks the loaded auth info
        // The typed number differs from the seeded one only in its last character and is refused
        // on save.
        AppDriver.type(draft, R.id.et_customer_code, "440305199001011230");
        save(draft);
        assertEquals("承租方身份证号输入错误", AppDriver.lastToast());
        ((RadioButton) draft.findViewById(R.id.rb_company)).setChecked(true);
        assertEquals(View.GONE, draft.findViewById(R.id.ll_customer_code).getVisibility());
        // With the company type, an empty name is refused with its own toast.
        AppDriver.type(draft, R.id.et_customer_name, "");
        save(draft);
        assertEquals("请输入承租方公司名称", AppDriver.lastToast());
        AppDriver.type(draft, R.id.et_customer_name, "深圳市安居科技有限公司");
        save(draft);
        LeaseECPreviewActivity preview = AppDriver.next();
        Map<String, Object> ec = AppDriver.server().table("ec").get(0);
        // A company tenant is stored with customerType 1 and the typed name.
        assertEquals(1, num(ec.get("customerType")));
        assertEquals("深圳市安居科技有限公司", ec.get("customerName"));
        preview.finish();
        draft.finish();

        AppDriver.waitUntil(() -> rowWith(ofLease.findViewById(R.id.rv_contracts), "草稿") != null, WAIT);
        // A draft row offers edit, delete and notify.
        assertEquals(Arrays.asList("编辑", "删除", "通知租客"), actions(rowWith(ofLease.findViewById(R.id.rv_contracts), "草稿")));
        clickText(ofLease.findViewById(R.id.rv_contracts), "草稿");
        LeaseECPreviewActivity shown = AppDriver.next();
        // On a draft's preview the right button is 删除; save taps it and confirm accepts the
        // dialog.
        assertEquals("删除", shown.getRightView().getText().toString());
        save(shown);
        confirm();
        waitToast("删除成功");
        assertTrue(AppDriver.server().table("ec").isEmpty());
        RecyclerView rows = ofLease.findViewById(R.id.rv_contracts);
        // The lease's list is emptied once the deleted contract is gone.
        AppDriver.waitUntil(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().isEmpty(), WAIT);
    }
}
