/*
 * Drives the finance screens from the main screen and checks both what they show and the rows
 * AppDriver.server() keeps in its "finance" table. The first test records an income and an expense
 * through the add screen's two fragment pages, then reviews the expense and adds a remark to it
 * from the journal. The second seeds journal rows with entry and reads the report's balance, first
 * for this month and then for a custom range reaching back to 2020. Each test logs in before
 * Steps.seedHouse, and entry numbers its ids from the table's current size.
 */
package com.dravolio.enterprise.finance;

import static com.dravolio.enterprise.finance.Steps.HOUSE;
import static com.dravolio.enterprise.finance.Steps.ROOM1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.AppTest;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Jobs 33-34: the cash journal and the income and expense report. The screen is tall so whole lists lay out. */
@Config(qualifiers = "h1600dp")
public class FinanceJobsTest extends AppTest {
    /**
     * Formatted once when the class loads, in the same yyyy-MM-dd form that entry stores as
     * receiptDate; FinanceRulesTest imports it statically.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Main -> 流水 -> 记一笔: an income for room 101 and an expense; then a row's detail is reviewed and given a remark. */
    @Test
    public void anIncomeAndAnExpenseAreJournaledThenReviewedAndRemarked() {
        MainActivity main = AppDriver.login();
        // The house is seeded after login, as in every test here, so it lands in the tables that
        // the logged-in company's screens read.
        Steps.seedHouse();
        Steps.tile(main, "流水");
        Activity book = AppDriver.next();
        Steps.tap(book, R.id.ll_add);

        Activity add = AppDriver.next();
        // The code takes index 0 as the income form and index 1 as the expense form, and it keeps
        // both views now, so the expense form can still be filled after switching tabs.
        List<androidx.fragment.app.Fragment> pages = ((FragmentActivity) add).getSupportFragmentManager().getFragments();
        View income = pages.get(0).getView(), expense = pages.get(1).getView();
        // A save with no relation chosen is refused with a toast.
        Steps.tap(income.findViewById(R.id.tv_save));
        assertEquals("请选择关联房源", AppDriver.lastToast());
        Steps.tap(income.findViewById(R.id.stv_about));
        Activity rooms = AppDriver.next();
        // Taps the house row first, then room 101 in the same list.
        Steps.tapRow(rooms.findViewById(R.id.rv_rooms), "阳光公寓");
        Steps.tapRow(rooms.findViewById(R.id.rv_rooms), "101");
        // Passes the picker's result back to the add screen; this is how the chosen room reaches
        // the income form.
        Steps.returnTo(add, rooms);
        Steps.tap(income.findViewById(R.id.stv_fee_name));
        Steps.pick("租金收入");
        Steps.keys(income, "3000");
        // tv_save_again saves the income but keeps the screen open, so the test waits for exactly
        // one finance row and then moves on to the expense tab.
        Steps.tap(income.findViewById(R.id.tv_save_again));
        // A live reference to the server's list: the waits and asserts below see rows as the app
        // adds them.
        List<Map<String, Object>> journal = AppDriver.server().table("finance");
        AppDriver.waitUntil(() -> journal.size() == 1, 30_000);

        ((TabLayout) add.findViewById(R.id.mTabLayout)).getTabAt(1).select();
        // tv_other sets a relation that needs no room or tenant, so the expense can be saved
        // without picking one.
        Steps.tap(expense.findViewById(R.id.tv_other));
        Steps.tap(expense.findViewById(R.id.stv_fee_name));
        Steps.pick("维修费");
        Steps.keys(expense, "500");
        // tv_save closes the add screen once the save succeeds, and the isFinishing wait depends
        // on that.
        Steps.tap(expense.findViewById(R.id.tv_save));
        AppDriver.waitUntil(add::isFinishing, 30_000);
        // Rows keep the order they were saved in: the 3000 income for room 101 first, then the
        // expense, stored as -500 although 500 was typed.
        assertEquals(3000.0, ((Number) journal.get(0).get("totalMoney")).doubleValue(), 0);
        assertEquals(ROOM1, ((Number) journal.get(0).get("roomId")).longValue());
        assertEquals(-500.0, ((Number) journal.get(1).get("totalMoney")).doubleValue(), 0);

        RecyclerView rows = book.findViewById(R.id.rv_waste_book);
        // The journal list refreshes after the add screen closes; the income row joins house and
        // room as 阳光公寓-101.
        AppDriver.waitUntil(() -> AppDriver.texts(rows).contains("-500"), 30_000);
        assertTrue(AppDriver.texts(rows).contains("阳光公寓-101"));
        Steps.tapRow(rows, "-500");

        Activity detail = AppDriver.next();
        AppDriver.waitUntil(() -> "维修费".equals(Steps.text(detail, R.id.tv_fee_name)), 30_000);
        // Reviewing turns the button into 反审 and sets reviewStatus to 1 on the stored row.
        Steps.tap(detail, R.id.tv_review);
        AppDriver.waitUntil(() -> "反审".equals(Steps.text(detail, R.id.tv_review)), 30_000);
        assertEquals(1, ((Number) journal.get(1).get("reviewStatus")).intValue());
        Steps.tap(detail, R.id.stv_remark);
        Activity remark = AppDriver.next();
        AppDriver.type(remark, R.id.et_remark, "换水龙头");
        Steps.tap(remark, R.id.tv_action_right);
        Steps.returnTo(detail, remark);
        // The wait reads the stored row, not the screen, so it proves the remark reached the
        // server.
        AppDriver.waitUntil(() -> "换水龙头".equals(journal.get(1).get("remark")), 30_000);
    }

    /** Main -> 报表: this month's sums and balance, a wrong custom range, a wider one, then one fee's rows. */
    @Test
    public void theReportSumsTheJournalForThePeriodAndListsAFeesRows() {
        MainActivity main = AppDriver.login();
        Steps.seedHouse();
        // The three rows dated today net 3000 + 200 - 500 = 2700. The 1000 row dated 2020-03-01
        // only counts once the range reaches back to 2020.
        entry("租客账单", 0, 3000, TODAY);
        entry("其他收入", 2, 200, TODAY);
        entry("维修费", 2, -500, TODAY);
        entry("租客账单", 0, 1000, "2020-03-01");
        Steps.tile(main, "报表");
        Activity report = AppDriver.next();
        // The report opens on the current month, so the balance is 2700.
        AppDriver.waitUntil(() -> "结余\n2700".equals(Steps.text(report, R.id.tv_total)), 30_000);
        RecyclerView fees = report.findViewById(R.id.rv_report);
        assertTrue(AppDriver.texts(fees).toString(), AppDriver.texts(fees).contains("租客账单"));

        Steps.tap(report, R.id.tv_date);
        // The date filter popup is read from a field of the header view named dateFilterPopup.
        View range = Steps.popup(report.findViewById(R.id.view_head), "dateFilterPopup");
        Steps.tap(range.findViewById(R.id.tv_custom));
        // A start date later than the end date is refused with a toast before the range is set the
        // right way round.
        Steps.type(range.findViewById(R.id.tv_start_date), TODAY);
        Steps.type(range.findViewById(R.id.tv_end_date), "2020-01-01");
        Steps.tap(range.findViewById(R.id.tv_sure));
        assertEquals("结束日期不能小于开始日期", AppDriver.lastToast());
        Steps.type(range.findViewById(R.id.tv_start_date), "2020-01-01");
        Steps.type(range.findViewById(R.id.tv_end_date), TODAY);
        Steps.tap(range.findViewById(R.id.tv_sure));
        // With the 2020 row now inside the range, the balance is 2700 + 1000 = 3700.
        AppDriver.waitUntil(() -> "结余\n3700".equals(Steps.text(report, R.id.tv_total)), 30_000);

        Steps.tapRow(fees, "租客账单");
        Activity items = AppDriver.next();
        assertEquals("租客账单", Steps.text(items, R.id.tv_fee_name));
        AppDriver.waitUntil(() -> !((List<?>) ReflectionHelpers.getField(items, "fee_items")).isEmpty(), 30_000); // the fee's rows have loaded
        List<String> lines = Steps.rows(items.findViewById(R.id.rv_fee_items), 2);
        // Both 租客账单 rows are listed, today's for 阳光公寓-101 and the 2020-03-01 one, so the widened
        // range holds on the item screen as well.
        assertTrue(lines.toString(), String.join("|", lines).contains("阳光公寓-101 " + TODAY) && String.join("|", lines).contains("2020-03-01"));
        // The item screen's request to the server names the fee it lists.
        assertEquals("租客账单", AppDriver.server().last("finance/getReportList").get("feeName"));
    }

    /** A journal row in FinanceArea's shape (record): room 101's, collected in cash. */
    static Map<String, Object> entry(String feeName, long category, double money, String date) {
        // financialId is 900200 plus the number of rows so far, so ids stay distinct while rows
        // are only added. Category 0 or 2 and a signed totalMoney are stored as given, and
        // reviewStatus 0 is the unreviewed state that the review step turns into 1.
        Map<String, Object> f = Steps.row("financialId", 900200L + AppDriver.server().table("finance").size(), "category", category,
                "houseId", HOUSE, "roomId", ROOM1, "feeName", feeName, "totalMoney", money, "receiptDate", date, "receiptPathId", 1L,
                "remark", "", "reviewStatus", 0L, "postUserName", "王建国");
        AppDriver.server().table("finance").add(f);
        return f;
    }
}
