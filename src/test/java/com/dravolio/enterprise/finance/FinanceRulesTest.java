/*
 * Checks the rules under the finance journal and report one at a time: the fields the income form
 * demands and the order it checks them in, the monthly and yearly totals of the journal, how
 * search and the filter screen narrow both the list and the request sent to the server, and which
 * journal actions a staff account's permission list allows. Rows are seeded with
 * FinanceJobsTest.entry after login and Steps.seedHouse. Amounts carry their sign, so expenses are
 * stored negative and shown as positive sums.
 */
package com.dravolio.enterprise.finance;

import static com.dravolio.enterprise.finance.FinanceJobsTest.TODAY;
import static com.dravolio.enterprise.finance.FinanceJobsTest.entry;
import static com.dravolio.enterprise.finance.Steps.HOUSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.finance.FinanceAddActivity;
import com.dravolio.enterprise.activity.finance.WasteBookActivity;
import com.dravolio.enterprise.activity.finance.WasteBookDetailActivity;
import com.dravolio.enterprise.common.AuthorityUtils;
import com.dravolio.enterprise.common.Config;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The rules the journal and report rest on: what an entry needs, search and filters, totals, and permissions. */
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class FinanceRulesTest extends AppTest {

    /**
     * The form checks relation, then fee, then amount, refusing each with a toast, and none of
     * these refusals leaves a row in the finance table.
     */
    @Test
    public void anEntryNeedsARelationAFeeAndAnAmount() {
        AppDriver.login();
        Steps.seedHouse();
        FragmentActivity add = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FinanceAddActivity.class));
        View income = add.getSupportFragmentManager().getFragments().get(0).getView();
        // tv_customer makes a tenant the relation, so saving without one asks for a tenant.
        Steps.tap(income.findViewById(R.id.tv_customer));
        Steps.tap(income.findViewById(R.id.tv_save));
        assertEquals("请选择关联租客", AppDriver.lastToast());
        // tv_other removes the need for a relation, so the next refusal is about the missing fee.
        Steps.tap(income.findViewById(R.id.tv_other));
        Steps.tap(income.findViewById(R.id.tv_save));
        assertEquals("请选择费用", AppDriver.lastToast());
        AppDriver.waitUntil(() -> !((List<?>) ReflectionHelpers.getField(add.getSupportFragmentManager().getFragments().get(0), "fees")).isEmpty(), 30_000); // the income types have loaded
        Steps.tap(income.findViewById(R.id.stv_fee_name));
        Steps.pick("其他收入");
        Steps.tap(income.findViewById(R.id.tv_save));
        // With a fee picked but nothing typed, the amount counts as 0 and the save is refused.
        assertEquals("金额不能为0", AppDriver.lastToast());
        assertTrue(AppDriver.server().table("finance").isEmpty());
    }

    /**
     * The header shows income 3000 + 200 = 3,200.00 and expense 500.00, positive although stored
     * as -500, with balance 2,700.00. The month row shows the same sums without decimals or
     * grouping: 流入 3200, 流出 500, +2700.
     */
    @Test
    public void theJournalTotalsEachMonthAndTheYear() {
        AppDriver.login();
        Steps.seedHouse();
        entry("租客账单", 0, 3000, TODAY);
        entry("其他收入", 2, 200, TODAY);
        entry("维修费", 2, -500, TODAY);
        Activity book = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WasteBookActivity.class));
        AppDriver.waitUntil(() -> "3,200.00".equals(Steps.text(book, R.id.tv_income)), 30_000);
        assertEquals("500.00", Steps.text(book, R.id.tv_expend));
        assertEquals("2,700.00", Steps.text(book, R.id.tv_total));
        List<String> texts = AppDriver.texts(book.findViewById(R.id.rv_waste_book));
        assertTrue(texts.toString(), texts.contains("流入 3200") && texts.contains("流出 500") && texts.contains("+2700"));
    }

    @Test
    public void searchAndFiltersNarrowTheJournal() {
        AppDriver.login();
        Steps.seedHouse();
        entry("租客账单", 0, 3000, TODAY);
        // The remark on the -500 row is what the search below looks for.
        entry("维修费", 2, -500, TODAY).put("remark", "换水管");
        Map<String, Object> unlinked = entry("维修费", 2, -80, TODAY);
        // With houseId and roomId removed, the -80 expense belongs to no house, so the house
        // filter later drops it. Before any filter, the expense total is 500 + 80 = 580.00.
        unlinked.remove("houseId");
        unlinked.remove("roomId");
        Activity book = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WasteBookActivity.class));
        AppDriver.waitUntil(() -> "580.00".equals(Steps.text(book, R.id.tv_expend)), 30_000);

        Steps.tap(book, R.id.tv_action_right);
        Activity search = AppDriver.next();
        EditText words = search.findViewById(R.id.et_contents);
        // The search runs on the keyboard's search action, and an empty query is refused with a
        // toast.
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索房产、房间或备注", AppDriver.lastToast());
        words.setText("换水管");
        words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the row whose remark matches comes back, so exactly one row shows -500.
        assertEquals(1, Steps.rows(search.findViewById(R.id.rv_lists), 1).stream().filter(r -> r.contains("-500")).count());

        Steps.tap(book, R.id.iv_filter);
        Activity filter = AppDriver.next();
        // Picks the category 其他收支 and the direction 流出.
        Steps.tapRow(filter.findViewById(R.id.rv_category_source), "其他收支");
        Steps.tapRow(filter.findViewById(R.id.rv_finance_type), "流出");
        Steps.tap(filter, R.id.stv_rooms);
        Activity houses = AppDriver.next();
        RecyclerView rows = houses.findViewById(R.id.rv_rooms);
        // Waits for two rows to lay out; the checkbox on the first row then selects the seeded
        // house.
        Steps.rows(rows, 2);
        Steps.tap(rows.getChildAt(0).findViewById(R.id.cb_group));
        Steps.tap(houses, R.id.tv_action_right);
        Steps.returnTo(filter, houses);
        Steps.tap(filter, R.id.tv_sure);
        Steps.returnTo(book, filter);

        // Only the -500 row is an outgoing 其他收支 entry in HOUSE, so expense falls to 500.00 and
        // income to 0.00.
        AppDriver.waitUntil(() -> "500.00".equals(Steps.text(book, R.id.tv_expend)), 30_000);
        assertEquals("0.00", Steps.text(book, R.id.tv_income));
        // The request carries the filter: incomeOrExpenses 1 for 流出, the single house id, and
        // category 2.
        Map<String, Object> sent = AppDriver.server().last("finance/getReportFees");
        assertEquals(1L, sent.get("incomeOrExpenses"));
        assertEquals("[" + HOUSE + "]", sent.get("selectHouseIds").toString());
        assertEquals("[2]", sent.get("categorys").toString());
    }

    /** The second company's account is a staff account: its permission list decides. */
    @Test
    public void journalActionsFollowPermissions() {
        // Logs in by hand rather than through AppDriver.login so that the second company in the
        // list can be chosen.
        Activity login = AppDriver.start(AppDriver.launch());
        AppDriver.type(login, R.id.et_login_name, AppDriver.PHONE);
        AppDriver.type(login, R.id.et_login_pwd, AppDriver.PASSWORD);
        ((CompoundButton) login.findViewById(R.id.cb_agree)).setChecked(true);
        Steps.tap(login, R.id.btn_login);
        Activity companies = AppDriver.next();
        // Row index 1 is the second company, whose account is the staff account.
        AppDriver.clickRow(companies.findViewById(R.id.rv_companies), 1);
        Activity main = AppDriver.next();
        AppDriver.waitUntil(() -> Steps.text(main, R.id.tv_bill).length() > 0, 30_000); // main's statistics have landed, so the stand-in's tables are this company's
        Steps.seedHouse();
        Map<String, Object> row = entry("维修费", 2, -500, TODAY);
        // A mutable copy of the account's permissions: the assertion pins down that 98 is held
        // while 115 and 117 are not, which is the set the checks below depend on.
        List<Integer> held = new ArrayList<>(Config.getUserPermissions());
        assertTrue(held.contains(98) && !held.contains(115) && !held.contains(117));

        Activity detail = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WasteBookDetailActivity.class)
                .putExtra("financialId", ((Number) row.get("financialId")).intValue()));
        AppDriver.waitUntil(() -> "维修费".equals(Steps.text(detail, R.id.tv_fee_name)), 30_000);
        // On the detail screen the review button is hidden, and tapping the remark row starts no
        // screen.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_review).getVisibility());
        Steps.tap(detail, R.id.stv_remark);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Drops 98 from the list and stores it back as the account's permissions.
        held.remove(Integer.valueOf(98));
        Config.setUserPermissions(held);
        // Resets AuthorityUtils.authorityList to null along with the new list, so the journal
        // opened next is checked without 98 and hides its add button.
        AuthorityUtils.authorityList = null;
        Activity book = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), WasteBookActivity.class));
        assertEquals(View.GONE, book.findViewById(R.id.ll_add).getVisibility());
    }
}
