/*
 * Holds income and expense fee lists, statistics rows and two cached totals, parsed from JSON by
 * Gson. The totals are computed only when setIncomeTotal or setExpensesTotal runs, so until then
 * the getters return 0.0 or an out-of-date sum.
 */
package com.dravolio.enterprise.model;

import com.dravolio.enterprise.common.FinanceUtils;
import com.google.gson.Gson;

import java.util.List;

public class FinanceFees extends BaseBean {


    private List<FinanceInfo> incomeFees;
    private List<FinanceInfo> expensesFees;

    private List<WasteBook> statistics;
    private double incomeTotal;
    private double expensesTotal;

    public static FinanceFees objectFromData(String str) {

        return new Gson().fromJson(str, FinanceFees.class);
    }

    public List<FinanceInfo> getIncomeFees() {
        return incomeFees;
    }

    public void setIncomeFees(List<FinanceInfo> incomeFees) {
        this.incomeFees = incomeFees;
    }

    public List<FinanceInfo> getExpensesFees() {
        return expensesFees;
    }

    public void setExpensesFees(List<FinanceInfo> expensesFees) {
        this.expensesFees = expensesFees;
    }


    /**
     * The sign picks the list: 0 changes nothing, and a positive value is set on every income
     * item. A negative value such as -300 is set unchanged on every expense item.
     */
    public void setTotalMoney(double totalMoney){
        if(totalMoney==0){
            return;
        }else if(totalMoney>0) {//收入
            for (FinanceInfo incomeFee : incomeFees) {
                incomeFee.setTotal(totalMoney);
            }
        }else{
            for (FinanceInfo incomeFee : expensesFees) {
                incomeFee.setTotal(totalMoney);
            }
        }
    }
    /**
     * Recomputes the total from the current incomeFees through FinanceUtils. Call it again
     * whenever the list changes.
     */
    public void setIncomeTotal() {
        this.incomeTotal = FinanceUtils.getIncomeOrExpensesFeesTotal(this.incomeFees);
    }

    public void setExpensesTotal() {
        this.expensesTotal = FinanceUtils.getIncomeOrExpensesFeesTotal(this.expensesFees);
    }

    public double getIncomeTotal() {
        return incomeTotal;
    }


    public double getExpensesTotal() {
        return expensesTotal;
    }

    public List<WasteBook> getStatistics() {
        return statistics;
    }

    public void setStatistics(List<WasteBook> statistics) {
        this.statistics = statistics;
    }

}
