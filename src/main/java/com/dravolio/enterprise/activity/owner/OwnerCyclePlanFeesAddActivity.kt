/*
 * Lets the user attach one income or expense fee to a chosen set of unpaid cycle plans, then
 * returns the whole plan list as the activity result. onCreate reads the plans and an optional
 * preselected period, initView sets paid plans aside, and loadFees hands the income and expense
 * lists to FeeUtils. The two type tabs pick the active slot of feeMap, the fee dialog fills that
 * slot, and the plans dialog rebuilds applyPlanIds from the plans' checked flags. onRightClick
 * validates, appends the fee to every checked plan and returns paid plus unpaid plans.
 */
package com.dravolio.enterprise.activity.owner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.adapter.base.BaseSelectAdapter
import com.dravolio.enterprise.adapter.base.BaseViewHolder
import com.dravolio.enterprise.api.CommonApiUtils
import com.dravolio.enterprise.common.FeeUtils
import com.dravolio.enterprise.model.FeeInfo
import com.dravolio.enterprise.model.owner.OwnerBillFee
import com.dravolio.enterprise.model.owner.OwnerCyclePlan
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.ToolUtils
import kotlinx.android.synthetic.main.activity_add_plan_fees.*

class OwnerCyclePlanFeesAddActivity :BaseActivity(){

    private var mContext: Context? = null

    var ownerCyclePlans = ArrayList<OwnerCyclePlan>()
    // Slot 0 holds the income choice and slot 1 the expense choice, so switching tabs keeps each
    // tab's pending fee; the empty OwnerBillFee placeholders have no detailName until a fee is
    // picked.
    private var feeMap = mutableMapOf(0 to OwnerBillFee(), 1 to OwnerBillFee())
    private var types = ArrayList<View>()
    // Starts at -1 so the first typeChange(0) is not skipped by its equality guard.
    private var type = -1

    var unCheckPlans = ArrayList<OwnerCyclePlan>()

    private val incomeFees: List<FeeInfo> = ArrayList()
    private val expendFees: List<FeeInfo> = ArrayList()

    // Holds billPeriods numbers of the selected plans, not database ids.
    var applyPlanIds = ArrayList<Int>()

    var billPeriods = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // The caller must supply this extra; a missing one makes the non-null cast throw.
        ownerCyclePlans = intent.getSerializableExtra("ownerCyclePlans") as ArrayList<OwnerCyclePlan>
        billPeriods = intent.getIntExtra("billPeriods", 0)
        // Zero means no preselection; for example billPeriods 3 checks the plan of period 3 and,
        // if it is unpaid, puts 3 into applyPlanIds.
        if (billPeriods != 0) {
            for (plan in ownerCyclePlans) {
                if (billPeriods == plan.billPeriods){
                    plan.isChecked = true
                    if (plan.payStatus == 0 && !applyPlanIds.contains(billPeriods)) {
                        applyPlanIds.add(billPeriods)
                    }
                }
            }
            // The preselected period is recorded only when an unpaid plan matches it.
        }
        // The layout must be set before initView touches the synthetic views.
        setContentLayout(R.layout.activity_add_plan_fees)
        initTopBar()
        initView()
        loadFees()
    }

    private fun initTopBar() {
        setTopBarTitle(R.string.text_fee_add)
        setRightText(R.string.text_save)
    }

    override fun onRightClick() {
        super.onRightClick()
        // Ignores rapid repeated taps so the result is not built twice.
        if (ToolUtils.isFastClick())return
        if (applyPlanIds.size == 0) {
            ToolUtils.Toast_S("请选择生效账单")
            return
        }
        // Refuses to save until a fee has been picked on the current tab, since the placeholder's
        // name is empty.
        if (feeMap[type]?.detailName.isNullOrEmpty()) {
            ToolUtils.Toast_S("请选择费用")
            return
        }
        // Duplicates are matched by name: if period 2 already has a fee with the same detailName,
        // the save stops and names period 2.
        for (plan in ownerCyclePlans) {
            if (plan.isChecked && plan.details.size > 0) {
                for (fee in plan.details) {
                    if (feeMap[type]!!.detailName == fee.detailName) {
                        ToolUtils.Toast_S("" + plan.billPeriods + "期账单包含" + fee.detailName + "请勿重复添加")
                        return
                    }
                }
            }
        }
        val fee = feeMap[type]
        // The amount typed in the field replaces the fee's default money; with feeType 5 an entry
        // of 100 is stored as -100.
        fee!!.detailValue = if (fee.feeType == 5) -et_money.double else et_money.double
        fee.applyPlanIds = applyPlanIds
        // The same OwnerBillFee instance is appended to the details of each checked plan.
        for (plan in ownerCyclePlans) {
            if (plan.isChecked) {
                val details = plan.details
                details.add(fee)
                plan.details = details
            }
        }

        val intent = Intent()
        // The result lists paid plans first, then unpaid ones, which can differ from the order
        // received.
        val addAll = unCheckPlans.plus(ownerCyclePlans)
        intent.putExtra("ownerCyclePlans", addAll as ArrayList<OwnerCyclePlan>)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun initView() {
        // Paid plans are kept aside and merged back into the result on save
        unCheckPlans = ownerCyclePlans.filter { it.payStatus == 1 } as ArrayList<OwnerCyclePlan>
        // From here on, ownerCyclePlans holds only unpaid plans, so the dialog and the save loop
        // never touch paid ones.
        ownerCyclePlans = ownerCyclePlans.filter { it.payStatus == 0 } as ArrayList<OwnerCyclePlan>
        // Index 0 and 1 in this list match the feeMap keys and the type values.
        types = arrayListOf(tv_income, tv_expend)
        typeChange(0)
        stv_type.setOnItemClickListener {
            showFeeSelDialog()
        }
        stv_plans.setOnItemClickListener {
            showPlansDialog()
        }
    }

    private fun typeChange(type: Int) {
        if (this.type == type) return
        this.type = type
        for (t in types) {
            t.isSelected = false
        }
        types[type].isSelected = true
        // Shows the fee remembered for this tab, or nothing if none was picked.
        stv_type.rightText = feeMap[type]?.detailName
        showApplyPlan()
    }

    private fun showApplyPlan() {
        var t = ""
        if (applyPlanIds.size > 0) {
            for (id in applyPlanIds) {
                t += "${id}期、"
            }
            // Drops the trailing separator, so periods [1, 2] read "1期、2期".
            t = t.substring(0, t.length - 1)
        }
        stv_plans.rightText = t
    }

    private fun loadFees() {
        CommonApiUtils.getIncomeTypeList(mContext) { data ->
            FeeUtils.getFeesByIncome(data as List<Nothing>, incomeFees, null, true)
        }
        CommonApiUtils.getExpensesType(mContext) { data ->
            FeeUtils.getFeesByExpense(data as List<Nothing>, expendFees, null, true)
        }
    }

    override fun onItemClick(view: View) {
        super.onItemClick(view)
        when (view.id) {
            R.id.tv_income -> typeChange(0)
            R.id.tv_expend -> typeChange(1)
        }
    }

    private fun showFeeSelDialog() {
        // Offers the income list on tab 0 and the expense list otherwise.
        DialogUtils.showIncomeOrExpensesSingle(mContext, if (type == 0) R.string.text_income else R.string.text_expenses, if (type == 0) incomeFees else expendFees)
        { feName: Any? ->
            val fee = feName as FeeInfo
            feeTransform(fee)
        }
    }

    // Overwrites only the slot of the current tab; detailValue here is replaced by the typed
    // amount at save.
    private fun feeTransform(fee: FeeInfo) {
        val ownerFee = OwnerBillFee()
        ownerFee.feeId = fee.feeId
        ownerFee.detailName = fee.feeName
        ownerFee.detailValue = fee.feeMoney
        ownerFee.feeType = fee.feeType
        feeMap[type] = ownerFee
        stv_type.rightText = fee.feeName
    }

    private fun showPlansDialog() {
        // Rebuilds checked flags from applyPlanIds so the dialog opens on the last confirmed
        // selection.
        for (plan in ownerCyclePlans) {
            plan.isChecked = false
            for (id in applyPlanIds) {
                if (plan.billPeriods == id) {
                    plan.isChecked = true
                }
            }
        }
        if (ownerCyclePlans.size == 0) {
            ToolUtils.Toast_S("暂无可生效的账单")
            return
        }
        val planAdapter = object : BaseSelectAdapter<OwnerCyclePlan>(mContext, ownerCyclePlans, R.layout.item_rent_upd_bill) {
            override fun convert(holder: BaseViewHolder, o: Any?) {
                val bean = o as OwnerCyclePlan
                holder.setText(R.id.tv_title, "${bean.billPeriods}期账单计划")
                holder.setText(R.id.tv_date, """${getString(R.string.text_pay_periods)}:${getString(R.string.text_to2,bean.rentStart, bean.rentEnd)}""")
                holder.setChecked(R.id.cb_check, bean.isChecked)
            }

        }
        // autoDismiss(false) leaves dismissal to the button handlers, which lets the positive
        // button keep the dialog open on an empty choice.
        val builder = MaterialDialog.Builder(mContext!!).title(R.string.text_bill_sel_hint)
        builder.adapter(planAdapter, LinearLayoutManager(mContext))
                .negativeText(R.string.text_cancel)
                .onNegative { dialog, _ ->
                    planAdapter.checkAll(false)
                    // Cancelling restores each flag from applyPlanIds, undoing toggles made while
                    // the dialog was open.
                    for (plan in ownerCyclePlans) {
                        plan.isChecked = applyPlanIds.contains(plan.billPeriods)
                    }
                    dialog.dismiss()
                }
                .positiveText(R.string.text_sure)
                .onPositive { dialog, _ ->
                    applyPlanIds.clear()
                    for (plan in ownerCyclePlans) {
                        if (plan.isChecked) {
                            applyPlanIds.add(plan.billPeriods)
                        }
                    }
                    // With nothing checked the dialog stays open and applyPlanIds is left empty,
                    // so saving is blocked until a plan is chosen.
                    if (applyPlanIds.size > 0) {
                        dialog.dismiss()
                        showApplyPlan()
                    } else {
                        ToolUtils.Toast_S(R.string.text_bill_sel_hint)
                    }
                }
                .neutralText(R.string.text_select_all)
                .onNeutral { _, _ -> planAdapter.checkAll(true) }.autoDismiss(false).canceledOnTouchOutside(false).build().show()
        // The positive button reads the selection from the plans' isChecked flags rather than from
        // the adapter.
        planAdapter.setOnItemClickListener { _, _, position ->
            planAdapter.checkSingle(position)
        }
    }
}
