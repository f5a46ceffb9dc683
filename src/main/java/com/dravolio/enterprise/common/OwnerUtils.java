/*
 * Computes rent across an owner lease's bill periods. RentChange entries are sorted by period and
 * chained, so each period's rent starts from the previous result plus either a flat change or a
 * percentage of it. setCyclePlan copies those results onto OwnerCyclePlan items, and setNextPlan
 * and setCyclePlansByRent recompute plans and their bill totals through setCyclePlanRent. The two
 * getUnUsePlan methods report the first period whose chained rent turns negative. Several methods
 * sort or overwrite the passed lists and models in place.
 */
package com.dravolio.enterprise.common;

import com.dravolio.enterprise.model.RentChange;
import com.dravolio.enterprise.model.owner.OwnerCyclePlan;
import com.dravolio.enterprise.model.owner.OwnerLease;
import com.dravolio.enterprise.utils.AccountUtils;

import java.util.Collections;
import java.util.List;

public class OwnerUtils {
    
    /*** 根据当前账单周期查询起始周租 */
    public static double getPreviousRent(List<RentChange> list,int billPeriods){
        // Returns the rent of the first entry, in the list's current unsorted order, whose period
        // is below billPeriods, or 0 if there is none. Example: periods [1, 3, 5] with billPeriods
        // 4 give period 1's rent.
        double previousWeek = 0;
        if (list.size() > 0){
            for (int i = 0; i < list.size(); i++) {
                RentChange rentChange = list.get(i);
                if (rentChange.getBillPeriods() < billPeriods){
                    previousWeek = rentChange.getRent();
                    break;
                }
            }
        }
        return previousWeek;
    }
    /*** 设置当前账单的后续周期租金 */
    public static void setNextChanges(List<RentChange> list,double previousWeek,int billPeriods){
        if (list.size() == 0) return;
        // 校正周期顺序
        Collections.sort(list,(o1, o2) -> o1.getBillPeriods() - o2.getBillPeriods());
        // Only periods after billPeriods are rewritten. Each one stores its starting rent as
        // baseRent, and its new rent becomes the start for the next. With isScale 1 the change is
        // a percentage of the running rent: 1000 with change 5 gives mul2 5000, then 50 after
        // dividing by 100, so the rent becomes 1050.
        for (RentChange rentChange : list){
            if (rentChange.getBillPeriods() > billPeriods){
                double rentChangeAmount = rentChange.getRentChange();
                if (rentChange.getIsScale() == 1){
                    double amount = AccountUtils.mul2(previousWeek, rentChangeAmount,2);
                    rentChangeAmount = AccountUtils.div(amount,100,2);
                }
                rentChange.setBaseRent(previousWeek);
                previousWeek = AccountUtils.add(previousWeek,rentChangeAmount);
                rentChange.setRent(previousWeek);
            }
        }
    }
    /*** 设置全部租金 */
    public static void setCyclePlan(List<OwnerCyclePlan> datas,List<RentChange> changes){
        // 校正向顺序
        Collections.sort(changes,(o1,o2) -> o1.getBillPeriods() - o2.getBillPeriods());
        // changes must be non-empty, because the lowest period's rent seeds the chain. Each plan
        // starts at the previous plan's overRent; a change with the same period, other than period
        // 1, overrides overRent and the change settings.
        RentChange first = changes.get(0);
        double previousRent = first.getRent();
        for (OwnerCyclePlan item : datas){
            item.setBaseRent(previousRent);
            item.setOverRent(previousRent);
            // 有周期则查询其是否设置了租金变动
            for (RentChange rentChange : changes){
                if (item.getBillPeriods() == rentChange.getBillPeriods() && rentChange.getBillPeriods() != 1){
                    item.setType(rentChange.getType());
                    item.setOverRent(rentChange.getRent());
                    item.setRentChange(rentChange.getRentChange());
                    item.setIsApply(rentChange.getIsApply());
                    item.setIsScale(rentChange.getIsScale());
                    // A change counts as open unless it is type 3 with a zero amount.
                    boolean isOpen = rentChange.getType() != 3 || rentChange.getRentChange() != 0;
                    item.setOpenChange(isOpen);
                    break;
                }
            }
            // 设置下期起始租金
            previousRent = item.getOverRent();
        }
    }

    /**
     * Replays the plans after currentCycle, starting from its overRent if it is open or its
     * baseRent if not, and resets each later open plan's baseRent on the way. Returns the first
     * later period whose running rent is below 0, or 0 if there is none. The check also runs on
     * plans without a change, so a negative start returns the first later period.
     */
    public static int getUnUsePlan(List<OwnerCyclePlan> plans, OwnerCyclePlan currentCycle) {
        int cycle = 0;
        double previousRent = currentCycle.isOpenChange() ? currentCycle.getOverRent() : currentCycle.getBaseRent();
        for (OwnerCyclePlan plan : plans){
            if (plan.getBillPeriods() > currentCycle.getBillPeriods()){
                if (plan.isOpenChange()){
                    double rentChangeAmount = plan.getRentChange();
                    if (plan.getIsScale() == 1){
                        double amount = AccountUtils.mul2(previousRent, rentChangeAmount,2);
                        rentChangeAmount = AccountUtils.div(amount,100,2);
                    }
                    plan.setBaseRent(previousRent);
                    previousRent = AccountUtils.add(previousRent,rentChangeAmount);
                }
                if (previousRent < 0) {
                    cycle = plan.getBillPeriods();
                    break;
                }
            }
        }
        return cycle;
    }

    /**
     * Same walk over every plan of the lease, starting from its rent, but the negative check only
     * follows an open change; a result of 0 means the rent never drops below 0.
     */
    public static int getUnUsePlanByRent(OwnerLease lease) {
        int cycle = 0;
        double previousRent = lease.getRent();
        List<OwnerCyclePlan> plans = lease.getCyclePlan();
        for (OwnerCyclePlan plan : plans){
            if (plan.isOpenChange()){
                double rentChangeAmount = plan.getRentChange();
                if (plan.getIsScale() == 1){
                    double amount = AccountUtils.mul2(previousRent, rentChangeAmount,2);
                    rentChangeAmount = AccountUtils.div(amount,100,2);
                }
                plan.setBaseRent(previousRent);
                previousRent = AccountUtils.add(previousRent,rentChangeAmount);
                if (previousRent < 0) {
                    cycle = plan.getBillPeriods();
                    break;
                }
            }
        }
        return cycle;
    }

    /**
     * Recomputes every plan after currentCycle through setCyclePlanRent, feeding each plan's
     * overRent into the next one.
     */
    public static void setNextPlan(List<OwnerCyclePlan> plans, OwnerCyclePlan currentCycle, int billType) {
        double previousRent = currentCycle.isOpenChange() ? currentCycle.getOverRent() : currentCycle.getBaseRent();
        for (OwnerCyclePlan plan : plans){
            if (plan.getBillPeriods() > currentCycle.getBillPeriods()){
                setCyclePlanRent(plan,previousRent,billType);
                previousRent = plan.getOverRent();
            }
        }
    }

    /**
     * Same chaining as setNextPlan, but over all plans and seeded with firstRent.
     */
    public static void setCyclePlansByRent(List<OwnerCyclePlan> plans,double firstRent,int billType){
        double previousRent = firstRent;
        for (OwnerCyclePlan plan : plans){
            setCyclePlanRent(plan,previousRent,billType);
            previousRent = plan.getOverRent();
        }
    }

    /**
     * Builds the period-1 entry, type 0, from the lease's rent and begin date; setCyclePlan skips
     * period 1 when copying changes onto plans.
     */
    public static RentChange getFirstRentChange(OwnerLease lease){
        RentChange rentChange = new RentChange();
        rentChange.setType(0);
        rentChange.setBillPeriods(1);
        rentChange.setRent(lease.getRent());
        rentChange.setBeginDate(lease.getLeaseBeginDate());
        return rentChange;
    }

    /**
     * Sets baseRent, applies an open change to get overRent, then derives the bill total. billType
     * 1 multiplies overRent by days. Otherwise overRent is divided by 3 for billType 5, by 12 for
     * billType 3 and by 1 for anything else, multiplied by whole months, and days are prorated by
     * daysOfMonth. Example: billType 5, overRent 3000, month 1, days 15, daysOfMonth 30 give 1000
     * + 500 = 1500.
     */
    private static void setCyclePlanRent(OwnerCyclePlan model,double baseRent,int billType){
        // 设置基础租
        model.setBaseRent(baseRent);
        // 判断变租
        double overRent = baseRent;
        if (model.isOpenChange()){
            double rentChangeAmount = model.getRentChange();
            if (model.getIsScale() == 1){
                // Here the percentage is taken with plain doubles, and rounding happens only in
                // the add.
                rentChangeAmount = rentChangeAmount * overRent / 100;
            }
            overRent = AccountUtils.add(overRent,rentChangeAmount,2);
        }
        model.setOverRent(overRent);
        // 计算总租
        double billRent = 0;
        if (billType == 1){// 周根据日租进行更新
            billRent = overRent * model.getDays();
        }else {// 月，季，年根据时间进行更新
            int month = 1;
            if (billType == 5){
                month = 3;
            }else if(billType == 3){
                month = 12;
            }
            double monthRent = model.getOverRent()/month;
            double dayAmount = 0;
            if (model.getDays() > 0){
                dayAmount = model.getDays() * monthRent / model.getDaysOfMonth();
            }
            billRent = AccountUtils.add((monthRent * model.getMonth()), dayAmount, 2);
        }
        model.setRent(billRent);
    }

}
