/*
 * Shows an owner's payment plan as paged rows: each OwnerCyclePlan gives its period and bill date,
 * rent span, the rent left after deductions and, when a change applies, the change type and text.
 * Paid plans, those with payStatus 1, get the account icon and a dimmed row. settlementUnit is
 * fixed for the whole adapter and picks the unit suffix of the adjusted rent.
 */
package com.dravolio.enterprise.adapter

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.model.owner.OwnerCyclePlan
import com.dravolio.enterprise.utils.AccountUtils
import com.dravolio.enterprise.utils.StringUtils

class OwnerCyclePlanAdapter(data: ArrayList<OwnerCyclePlan>, val settlementUnit: Int) :
    BaseQuickAdapter<OwnerCyclePlan, BaseViewHolder>(R.layout.item_owner_cycle_plan, data), LoadMoreModule {

    /**
     * Indexed by item.type, so type must be 0 to 3.
     */
    private val status = arrayOf("签约", "涨租", "降租", "续租")
    /**
     * Indexed by settlementUnit - 1, so settlementUnit must be 1 to 5; for example, 2 selects 元/月.
     */
    private val units = arrayOf("元/日", "元/月", "元/年", "元", "元/季")


    override fun convert(holder: BaseViewHolder, item: OwnerCyclePlan) {
        val tvBillDate = holder.getView<TextView>(R.id.tv_bill_date)
        val tvBillCycle = holder.getView<TextView>(R.id.tv_bill_cycle)
        val tvRent = holder.getView<TextView>(R.id.tv_rent)
        val tvChangeTye = holder.getView<TextView>(R.id.tv_change_type)
        val tvChangeRent = holder.getView<TextView>(R.id.tv_change_rent)
        val groupChange = holder.getView<Group>(R.id.group_change)
        holder.setVisible(R.id.iv_to_account, item.payStatus == 1)


        tvBillDate.text = "${item.billPeriods}期 ${item.billDate}"
        tvBillCycle.text = "${item.rentStart} 至 ${item.rentEnd}"
        tvRent.text = getPlanTotalMoney(item)
        // Type 3 shows the change line even when isOpenChange is false.
        groupChange.visibility = if (item.isOpenChange || item.type == 3) View.VISIBLE else View.GONE
        tvChangeTye.text = status[item.type]
        tvChangeRent.text = getRentChange(item, settlementUnit)
        val clContent = holder.getView<ConstraintLayout>(R.id.cl_content)
        // Alpha is set in both branches because the row view is reused for other plans.
        if (item.payStatus == 1) {
            clContent.alpha = 0.8f
        } else {
            clContent.alpha = 1.0f
        }
    }

    /**
     * Returns an empty string when rentChange is 0.0. Otherwise the sign picks the prefix and the
     * absolute value is shown. For example, a scale change of -5 on baseRent 2000 gives 0.05 times
     * 2000, which is 100, so the text reads 降, then 5% with 100元 in brackets, then ,调整为 with
     * overRent and its unit, with the numbers formatted by StringUtils.double2Str.
     */
    private fun getRentChange(cyclePlan: OwnerCyclePlan, settlementUnit: Int): String {
        if ((cyclePlan.rentChange == 0.0)) return ""
        val flag = if (cyclePlan.rentChange > 0) "涨" else if (cyclePlan.rentChange < 0) "降" else ""
        val rentChange = Math.abs(cyclePlan.rentChange)
        val rentStr: String
        if (cyclePlan.isScale == 1) {
            // Percent is turned into a fraction before multiplying, so 5
            // becomes 0.05.
            val scaleRent = AccountUtils.div(rentChange, 100.0)
            val scaleRentStr = StringUtils.double2Str(AccountUtils.mul2(cyclePlan.baseRent, scaleRent, 2))
            rentStr = StringUtils.double2Str(rentChange) + "%(" + scaleRentStr + "元)"
        } else rentStr = StringUtils.double2Str(rentChange) + "元"
        return flag + rentStr + ",调整为" + StringUtils.double2Str(cyclePlan.overRent) + units[settlementUnit - 1]
    }

    /**
     * Sums detailValue over all details at two decimals and subtracts that sum from rent. For
     * example, rent 3000 with details 200 and 100 gives 2700, and with no details the result is
     * the rent itself. A plan whose free is not 0 shows 0.
     */
    private fun getPlanTotalMoney(ownerCyclePlan: OwnerCyclePlan): String {
        var totalMoney = 0.0
        for (detail in ownerCyclePlan.details) {
            totalMoney = AccountUtils.add(totalMoney, detail.detailValue, 2)
        }
        val plantotalMoneyStr = StringUtils.double2Str(if (ownerCyclePlan.free == 0) AccountUtils.sub(ownerCyclePlan.rent, totalMoney, 2) else 0.0)
        return plantotalMoneyStr
    }


}
