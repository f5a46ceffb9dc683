/*
 * Edits one fee amount in a billing-cycle plan and hands the result back to the calling screen.
 * onCreate reads billPeriods, fee and ownerCyclePlans from the intent, then initView fills in the
 * title and amount. The save button opens a choice dialog, and changeFee writes the entered value,
 * optionally copies it to later periods, and finishes with RESULT_OK.
 */
package com.dravolio.enterprise.activity.owner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.model.owner.OwnerBillFee
import com.dravolio.enterprise.model.owner.OwnerCyclePlan
import com.dravolio.enterprise.utils.StringUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.dravolio.enterprise.widgets.textView.DecimalLimit2EditText
import kotlin.math.abs

class OwnerCyclePlanFeesUpdActivity : BaseActivity() {

    private var mContext : Context?      = null
    /**
     * Period of the bill being edited; plans with a larger period count as later bills.
     */
    var billPeriods                      = 0
    var fee : OwnerBillFee               = OwnerBillFee()
    var ownerCyclePlans                  = ArrayList<OwnerCyclePlan>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext           = this
        billPeriods        = intent.getIntExtra("billPeriods", 0)
        fee                = intent.getSerializableExtra("fee") as OwnerBillFee
        ownerCyclePlans    = intent.getSerializableExtra("ownerCyclePlans") as ArrayList<OwnerCyclePlan>

        setContentLayout(R.layout.activity_upd_plan_fees)

        initTopBar()
        initView()
    }

    private fun initTopBar() {
        setTopBarTitle(R.string.text_fee_modify)
        setRightText(R.string.text_save)
    }

    override fun onRightClick() {
        super.onRightClick()
        if (ToolUtils.isFastClick()) {
            return
        }
        showUpdFeeDialog()
    }

    private fun showUpdFeeDialog() {
        // Positive passes 1 (this and later periods), negative passes 0 (this period only).
        MaterialDialog.Builder(this)
                .title("修改费用")
                .content("请选择修改本期，还是修改本期及后续所有的账单")
                .positiveText("修改本期及后续所有")
                .onPositive { _, _ -> changeFee(1) }
                .negativeText("修改本期")
                .onNegative { _, _ -> changeFee(0) }
                .show()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_fee_title).text      = fee.detailName
        // Shows the magnitude, so a stored -30.0 appears as 30.
        findViewById<DecimalLimit2EditText>(R.id.et_money).setText(StringUtils.double2Str(abs(fee.detailValue)))
    }

    private fun changeFee(type: Int) {
        // Fee type 5 is stored as a negative amount
        fee.detailValue =
                if (fee.feeType == 5) -findViewById<DecimalLimit2EditText>(R.id.et_money).double
                else findViewById<DecimalLimit2EditText>(R.id.et_money).double

        // With billPeriods 3, only plans with period 4 or more get updated; plans at period 3 or
        // earlier keep their old value here.
        if(type == 1){
            ownerCyclePlans.forEach { plan ->
                if(plan.billPeriods > billPeriods){
                    // The loop variable shadows the field, so this.fee refers to the fee being
                    // edited.
                    for(fee in plan.details){
                        if(this.fee.feeId == fee.feeId){
                            fee.detailValue = this.fee.detailValue
                        }
                    }
                }
            }
        }

        val intent = Intent()
        // The signed amount is returned, so a type 5 fee comes back negative.
        intent.putExtra("money", fee.detailValue)
        intent.putExtra("ownerCyclePlans", ownerCyclePlans)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
