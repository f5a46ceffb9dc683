/*
 * Edits one billing period of an owner lease. It reads the lease and the chosen cycle plan from
 * the intent, shows the period's dates, rent and extra fees, and lets the user change the period
 * length, mark it rent-free, switch on a rent rise or fall, and add, edit or delete fees. Edits
 * change ownerCyclePlan and the shared ownerCyclePlans list in place, and the rent is recomputed
 * through changeRentNow and setRentByChange on every toggle or keystroke. Changing the period
 * length posts to OwnerApi and splices the returned plans into the list. Saving hands the later
 * periods to OwnerUtils and returns the whole list to the caller.
 */
package com.dravolio.enterprise.activity.owner

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.OwnerApi
import com.dravolio.enterprise.common.ItemDeleteUtils
import com.dravolio.enterprise.common.OwnerUtils
import com.dravolio.enterprise.common.RoomUtils
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.owner.OwnerBillFee
import com.dravolio.enterprise.model.owner.OwnerCyclePlan
import com.dravolio.enterprise.model.owner.OwnerLease
import com.dravolio.enterprise.utils.AccountUtils
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.StringUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_owner_cycle_plan.*
import kotlin.math.abs

/**
 * 调整账单
 */
class OwnerCyclePlanActivity : BaseActivity() {
    private val mContext: Context = this
    /**
     * All plans of the lease, obtained by casting ownerLease.cyclePlan, so in-place edits also
     * reach that lease object.
     */
    private lateinit var ownerCyclePlans: ArrayList<OwnerCyclePlan>
    private lateinit var ownerLease: OwnerLease
    private lateinit var ownerCyclePlan: OwnerCyclePlan
    /**
     * Fees of the edited period; after onCreate this is the same list object as
     * ownerCyclePlan.details.
     */
    private var feeList = arrayListOf<OwnerBillFee>()
    /**
     * currRent is the base rent per settlement unit, adjust is the signed amount or percent typed
     * by the user, rentChangeNum is the amount derived from a percent, and money is the unit rent
     * after the change.
     */
    var currRent = 0.0
    var adjust = 0.0
    var rentChangeNum = 0.0
    var money = 0.0
    var isScale = false
    var free = 0
    var isRise = true  //true涨租-----false降租
    /**
     * Month count when the screen opened; saveCyclePlan compares it with the current month to fill
     * isChangeCycle.
     */
    private var oldCycle = 0

    /**
     * The extras must be read first because every init method uses these lateinit fields, and
     * listeners are attached last so the initial setText on et_adjust does not reach
     * rentMoneyWatch.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_owner_cycle_plan)
        ownerLease = intent.getSerializableExtra("ownerLease") as OwnerLease
        ownerCyclePlans = ownerLease.cyclePlan as ArrayList<OwnerCyclePlan>
        ownerCyclePlan = intent.getSerializableExtra("cyclePlan") as OwnerCyclePlan
        feeList = ownerCyclePlan.details as ArrayList<OwnerBillFee>
        initTopBar()
        initView()
        setDate()
        setEventListener()
    }

    fun initTopBar() {
        setTopBarTitle("调整" + ownerCyclePlan.billPeriods + "期账单")
        setRightText(R.string.text_save)
        // The save button shows only when payStatus is 0.
        setRightTextVisible(ownerCyclePlan.payStatus == 0)
    }

    fun initView() {
        setTopView()
        setBottomView()
        setFeeContent()
    }

    private fun setTopView() {
        oldCycle = ownerCyclePlan.month
        setBillRent()
        free = ownerCyclePlan.free
        stv_free_date.setSwitchIsChecked(free == 1)
        stv_free_date.visibility = if (ownerCyclePlan.payStatus == 0) View.VISIBLE else View.GONE
        // The period-length row is shown only for settlement units 2, 3 and 5.
        stv_date.visibility = when (ownerLease.settlementUnit) {
            2, 3, 5 -> View.VISIBLE
            else -> View.GONE
        }
        stv_add_fee.visibility = if (ownerCyclePlan.payStatus == 0 && ownerLease.status == 0) View.VISIBLE else View.GONE
        // The fee title stays visible when the period is editable or already has fees.
        tv_fee_title.visibility = if (ownerCyclePlan.payStatus == 0 || ownerCyclePlan.details.size > 0) View.VISIBLE else View.GONE
        view_remark.setEdit(ownerCyclePlan.payStatus == 0 && ownerLease.status == 0)
    }


    private fun setBottomView() {
        currRent = ownerCyclePlan.baseRent
        money = ownerCyclePlan.overRent
        // Only the magnitude is kept in adjust and the direction goes to isRise, e.g. rentChange
        // -50 gives adjust 50 and isRise false.
        adjust = abs(ownerCyclePlan.rentChange)
        isScale = ownerCyclePlan.isScale == 1
        isRise = ownerCyclePlan.rentChange >= 0
        ll_rent_change.visibility = if (ownerCyclePlan.isOpenChange && ownerCyclePlan.payStatus == 0) View.VISIBLE else View.GONE
        stv_rent_Change.setSwitchIsChecked(ownerCyclePlan.isOpenChange)
        // The change switch is hidden for the first period, for unit 4 (total price) and when
        // payStatus is 1.
        stv_rent_Change.visibility = if (ownerCyclePlan.billPeriods == 1 || ownerLease.settlementUnit == 4 || ownerCyclePlan.payStatus == 1) View.GONE else View.VISIBLE
        tv_rent_change_des2.visibility = if (ownerCyclePlan.payStatus == 1 && ownerCyclePlan.rentChange > 0) View.VISIBLE else View.GONE
        ctv_month_rent.setLeftText(RoomUtils.getRentCycleUnit(ownerLease.settlementUnit))
        ctv_month_rent.setRightText(StringUtils.double2Str(currRent))
        ctv_rent_new.setRightText(StringUtils.double2Str(currRent))
        // This must precede the setSwitchBtn calls, because each of them runs changeRentNow, which
        // reads et_adjust and overwrites adjust, money and ownerCyclePlan.rent.
        et_adjust.setText(StringUtils.double2Str(adjust))
        setSwitchBtn(tv_rise, tv_fall, isRise)
        setSwitchBtn(tv_money, tv_percent, !isScale)
        setRentChangeDes()
    }

    fun setDate() {
        ctv_cycle.setRightText(ownerCyclePlan.rentStart + " ~ " + ownerCyclePlan.rentEnd)
        stv_date.setRightString(getCyclePlanMonth())
        setBillRent()
        view_remark.setRemark(ownerCyclePlan.remark)
    }

    private fun setBillRent() {
        // A rent-free period shows a label instead of the amount; setDate calls this again after
        // free is loaded.
        ctv_bill_rent.setRightText(if (free == 0) StringUtils.double2Str(ownerCyclePlan.rent) else "免租金")
    }

    private fun getCyclePlanMonth(): String {
        // Each part is left out when zero, e.g. month 2 and days 5 give "2月5天".
        val str1 = if (ownerCyclePlan.month > 0) ownerCyclePlan.month.toString() + '月' else ""
        val str2 = if (ownerCyclePlan.days > 0) ownerCyclePlan.days.toString() + '天' else ""
        return str1 + str2
    }


    //设置点击监听事件
    private fun setEventListener() {
        // Touching the content closes any open swipe-delete row; returning false lets the scroll
        // view still handle the touch.
        sv_content.setOnTouchListener { _, _ ->
            ItemDeleteUtils.resetSideDel()
            false
        }

        // The picker is enabled only for a period with whole months or the first period, and only
        // when payStatus is 0.
        stv_date.isEnabled = (ownerCyclePlan.month > 0 || ownerCyclePlan.billPeriods == 1) && ownerCyclePlan.payStatus == 0
        if (stv_date.isEnabled) {
            stv_date.setRightIcon(R.drawable.ic_right_arrow)
        }
        // When the first period has leftover days, the picker starts one month above the current
        // count.
        val isReFree = ownerCyclePlan.billPeriods == 1 && ownerCyclePlan.days > 0
        stv_date.setOnClickListener {
            DialogUtils.showPlanDate(mContext, R.string.text_date_time, stv_date.rightView, if (isReFree) ownerCyclePlan.month + 1 else ownerCyclePlan.month, ownerCyclePlan.maxMonth, getString(R.string.text_unit_month), isReFree, {
                // The picked month count is sent to the server, which recomputes the dates and
                // rent.
                ownerCyclePlan.month = it as Int
                updCyclePlan()
            })
        }

        stv_free_date.setSwitchCheckedChangeListener { _, isChecked ->
            free = if (isChecked) 1 else 0
            ownerCyclePlan.free = free
            setBillRent()
        }

        stv_rent_Change.setSwitchCheckedChangeListener { _, isChecked ->
            ll_rent_change.visibility = if (isChecked) View.VISIBLE else View.GONE
            ownerCyclePlan.isOpenChange = isChecked
            // Turning the switch off makes setRentByChange fall back to baseRent.
            ownerCyclePlan.rent = setRentByChange()
            setBillRent()
        }

        et_adjust.addTextChangedListener(rentMoneyWatch)
        stv_add_fee.setOnClickListener {
            actionAddFees()
        }
    }

    /**
     * Turns a unit rent into the rent of this period. Units per the inline notes: 1 multiplies by
     * days, 4 keeps the total, and the others divide to a monthly rent and add a pro-rated day
     * part. Example, unit 3 with money 12000, month 2, days 10, daysOfMonth 30: 12000/12 = 1000,
     * day part 1000*10/30 ≈ 333.33, result about 2333.33.
     */
    private fun setRentByChange(): Double {
        var day = ownerCyclePlan.baseRent
        if (ownerCyclePlan.isOpenChange) {
            day = money
        }
        when (ownerLease.settlementUnit) {
            1 -> day *= ownerCyclePlan.days  //天租
            4 -> day = day //总价
            else -> {
                val unit = when (ownerLease.settlementUnit) {
                    3 -> 12  //年租
                    5 -> 3   //季租
                    else -> 1   //月租
                }
                day /= unit
                val dayRent = if (ownerCyclePlan.days > 0) day * ownerCyclePlan.days / ownerCyclePlan.daysOfMonth else 0.0
                day = AccountUtils.add(day * ownerCyclePlan.month, dayRent, 2) //每月租金 * 月数 + 零散天数的租金
            }
        }
        return day
    }

    private fun updCyclePlan() {
        // Local edits go into the list first, so the request carries the current values.
        getCurrPlanRentChange()
        // The subscription is bound to DESTROY, so no result is handled after the screen is gone.
        OwnerApi.getInstance().updCyclePlan(ownerLease, ownerCyclePlan).compose(RxSchedulers.io_main()).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(object : BaseObserver<String>(mContext) {
            override fun onHandleSuccess(o: Any) {
                // The response is a list of plans starting at this period; its first entry
                // supplies the new dates, rent and day counts.
                val cyclePlans = Gson().fromJson<List<OwnerCyclePlan>>(o.toString(), object : TypeToken<List<OwnerCyclePlan>>() {}.type) as ArrayList<OwnerCyclePlan>
                ownerCyclePlan.rentEnd = cyclePlans[0].rentEnd
                ownerCyclePlan.rent = cyclePlans[0].rent
                ownerCyclePlan.daysOfMonth = cyclePlans[0].daysOfMonth
                ownerCyclePlan.days = cyclePlans[0].days
                ownerCyclePlan.setMaxMonth(ownerLease.leaseEndDate)
                // Both the current plan and the returned first plan get feeList, so fee edits
                // survive the replacement.
                ownerCyclePlan.details = feeList
                cyclePlans[0].details = feeList
                // Every plan from this period on is replaced by the server's list;
                // getCurrPlanRentChange later puts ownerCyclePlan back into this period's slot.
                ownerCyclePlans.removeAll { it.billPeriods >= ownerCyclePlan.billPeriods }
                ownerCyclePlans.addAll(cyclePlans)
                setDate()
            }
        })
    }


    override fun onItemClick(v: View?) {
        super.onItemClick(v)
        // Fast repeated clicks are ignored, and each button acts only when it changes the current
        // state.
        if (ToolUtils.isFastClick()) return
        when (v!!.id) {
            R.id.tv_fall -> if (isRise) {
                isRise = false
                setSwitchBtn(tv_rise, tv_fall, isRise)
            }
            R.id.tv_rise -> if (!isRise) {
                isRise = true
                setSwitchBtn(tv_rise, tv_fall, isRise)
            }
            R.id.tv_money -> if (isScale) {
                isScale = false
                setSwitchBtn(tv_money, tv_percent, !isScale)
            }
            R.id.tv_percent -> if (!isScale) {
                isScale = true
                setSwitchBtn(tv_money, tv_percent, !isScale)
            }
        }
    }

    /**
     * flag true highlights the left button. It always ends with changeRentNow, so switching
     * direction or mode recomputes the rent.
     */
    private fun setSwitchBtn(tv_left: TextView, tv_right: TextView, flag: Boolean) {
        tv_left.setBackgroundResource(if (flag) R.drawable.btn_switch_left_select_shape else R.drawable.btn_switch_left_normal_shape)
        tv_right.setBackgroundResource(if (!flag) R.drawable.btn_switch_right_select_shape else R.drawable.btn_switch_right_normal_shape)
        tv_left.setTextColor(CommonUtils.getColor(if (flag) R.color.white_color else R.color.main_color))
        tv_right.setTextColor(CommonUtils.getColor(if (flag) R.color.main_color else R.color.white_color))
        changeRentNow()
    }

    private val rentMoneyWatch: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable) {
            // Every edit of the amount recomputes the new rent.
            changeRentNow()
        }
    }

    /**
     * Example with currRent 3000, input 10 and fall: percent mode gives adjust -10, rentChangeNum
     * 3000*-10/100 = -300, money 2700; amount mode gives money 3000 + (-10) = 2990. In percent
     * mode adjust keeps the percent, which is saved as rentChange together with isScale 1.
     */
    private fun changeRentNow() {
        adjust = et_adjust.double
        if (!isRise) {
            adjust = -(adjust)
        }
        if (isScale) {   //百分比
            rentChangeNum = AccountUtils.div(AccountUtils.mul2(currRent, adjust, 2), 100.0, 2)
            //本期金额
            money = AccountUtils.add(currRent, rentChangeNum)
        } else {
            money = AccountUtils.add(currRent, adjust)
        }
        ctv_rent_new.setRightText(StringUtils.double2Str(money))
        ownerCyclePlan.rent = setRentByChange()
        setBillRent()
        setRentChangeDes()
    }

    //设置涨价描述语句
    private fun setRentChangeDes() {
        // The description is blank when adjust is 0.
        val content = if (adjust != 0.0) "从本期开始,每张账单调整为" + StringUtils.double2Str(money) + RoomUtils.getUnit(0, ownerLease.settlementUnit) else ""
        tv_rent_change_des.text = content
        tv_rent_change_des2.text = content
    }

    private fun setFeeContent() {
        // Rows are rebuilt from scratch, and the sort reorders feeList itself by feeType, highest
        // first.
        ll_fee_content.removeAllViews()
        ll_fee_content.visibility = if (feeList.size > 0) View.VISIBLE else View.GONE
        if (feeList.size > 1) {
            feeList.sortByDescending { it.feeType }
        }
        for (fee in feeList) {
            addItem(fee)
        }
    }

    private fun addItem(fee: OwnerBillFee) {
        if (ll_fee_content == null) return
        val convertView = LayoutInflater.from(mContext).inflate(R.layout.item_owner_plan_fee, null)
        val ll_curr_item = convertView.findViewById<LinearLayout>(R.id.ll_curr_item)
        val iv_del = convertView.findViewById<ImageView>(R.id.iv_del)
        val tv_fee_name = convertView.findViewById<TextView>(R.id.tv_fee_name)
        val tv_fee_value = convertView.findViewById<TextView>(R.id.tv_fee_value)
        val tv_del = convertView.findViewById<TextView>(R.id.tv_del)
        val iv_upd = convertView.findViewById<View>(R.id.iv_upd)
        tv_fee_name.text = fee.detailName
        tv_fee_value.text = StringUtils.double2Str(fee.detailValue)
        // The delete icon only slides the row open to reveal tv_del; tv_del opens the
        // confirmation.
        iv_del.setOnClickListener { ItemDeleteUtils.startMove(ll_curr_item, tv_del) }
        tv_del.setOnClickListener { showDelFeeDialog(fee, convertView) }
        iv_upd.setOnClickListener { updFee(fee) }
        ll_fee_content.addView(convertView)
        // Delete and edit controls appear only when payStatus is 0.
        iv_del.visibility = if (ownerCyclePlan.payStatus == 0) View.VISIBLE else View.GONE
        iv_upd.visibility = if (ownerCyclePlan.payStatus != 0) View.GONE else View.VISIBLE
    }


    private fun showDelFeeDialog(fee: OwnerBillFee, convertView: View) {
        // The positive choice deletes from this and all later periods (type 1); the negative
        // choice deletes from this period only (type 0).
        MaterialDialog.Builder(this).title("删除" + fee.detailName).content("请选择删除本期，还是删除本期及后续所有的账单").positiveText("删除本期及后续所有").onPositive { _, _ -> delFees(fee, convertView, 1) }.negativeText("删除本期").onNegative { _, _ -> delFees(fee, convertView, 0) }.show()
    }

    private fun delFees(fee: OwnerBillFee, convertView: View, type: Int) {
        // The swipe helper's current row is cleared because that row is being removed.
        ItemDeleteUtils.ll_curr_item = null
        ll_fee_content.removeView(convertView)
        feeList.remove(fee)
        // For type 1, each later period (higher billPeriods) loses the first fee with the same
        // feeId; periods without it are left as they are.
        if (type == 1) {
            ownerCyclePlans.forEach { cyclePlan ->
                if (cyclePlan.billPeriods > ownerCyclePlan.billPeriods) {
                    val index = cyclePlan.details.indexOfFirst { it.feeId == fee.feeId }
                    if (index > -1) {
                        cyclePlan.details.removeAt(index)
                    }
                }
            }
        }
    }

    private fun updFee(fee: OwnerBillFee) {
        val bundle = Bundle()
        bundle.putInt("billPeriods", ownerCyclePlan.billPeriods)
        bundle.putSerializable("fee", fee)
        bundle.putSerializable("ownerCyclePlans", ownerCyclePlans)
        // The editor gets the fee and the whole list; on return the fee's value is set locally and
        // the list reference is replaced by the returned list.
        startActivityForResult(OwnerCyclePlanFeesUpdActivity::class.java, bundle, 1) { result ->
            fee.detailValue = result.getDoubleExtra("money", 0.0)
            ownerCyclePlans = result.getSerializableExtra("ownerCyclePlans") as ArrayList<OwnerCyclePlan>
            setFeeContent()
        }
    }

    override fun onRightClick() {
        super.onRightClick()
        // Fast repeated taps on save are ignored.
        if (ToolUtils.isFastClick()) return
        saveCyclePlan()
    }

    private fun saveCyclePlan() {
        // With the change switch on, an unchanged amount is refused.
        if (ownerCyclePlan.isOpenChange && adjust == 0.0) {
            ToolUtils.Toast_S("租金未调整")
            return
        }
        getCurrPlanRentChange()
        // getUnUsePlan returns 0 when the plans are valid; otherwise it returns the number of a
        // failing period, which the message reports as having rent below 0.
        val validPlan = checkAndGetPlans()
        if (validPlan == 0) {
            // Later periods are updated only after validation passes.
            setPlanRentChange()
            val intent = Intent()
            val bundle = Bundle()
            bundle.putBoolean("isChangeCycle", oldCycle != ownerCyclePlan.month)
            bundle.putSerializable("ownerCyclePlans", ownerCyclePlans)
            intent.putExtras(bundle)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            ToolUtils.Toast_S(" 调整失败,调整后第" + validPlan + "期账单租金小于0")
        }
    }

    //获取当前期号涨跌情况
    private fun getCurrPlanRentChange() {
        // Type 3 is kept; otherwise type becomes 1 for a positive adjust and 2 for zero or
        // negative.
        if (ownerCyclePlan.type != 3) {
            ownerCyclePlan.type = if (adjust > 0) 1 else 2
        }
        ownerCyclePlan.overRent = money
        ownerCyclePlan.rentChange = adjust
        ownerCyclePlan.isScale = if (isScale) 1 else 0
        ownerCyclePlan.details = feeList
        ownerCyclePlan.remark = view_remark.remark
        // Writes the edited plan back into the list slot with the same billPeriods.
        val index = ownerCyclePlans.indexOfFirst { it.billPeriods == ownerCyclePlan.billPeriods }.coerceAtLeast(0)
        ownerCyclePlans[index] = ownerCyclePlan
    }

    private fun setPlanRentChange() {
        OwnerUtils.setNextPlan(ownerCyclePlans, ownerCyclePlan, ownerLease.settlementUnit)
    }

    private fun checkAndGetPlans(): Int {
        return OwnerUtils.getUnUsePlan(ownerCyclePlans, ownerCyclePlan)
    }

    private fun actionAddFees() {
        val bundle = Bundle()
        bundle.putSerializable("ownerCyclePlans", ownerCyclePlans)
        bundle.putInt("billPeriods", ownerCyclePlan.billPeriods)
        // The returned plans are copied into the existing list with clear and addAll, so the list
        // object stays the same. feeList is then pointed at this period's details so the new fees
        // are shown.
        startActivityForResult(OwnerCyclePlanFeesAddActivity::class.java, bundle, 0) { result ->
            ownerCyclePlans.clear()
            ownerCyclePlans.addAll(result.getSerializableExtra("ownerCyclePlans") as ArrayList<OwnerCyclePlan>)
            feeList = ownerCyclePlans.find { it.billPeriods == ownerCyclePlan.billPeriods }!!.details as ArrayList<OwnerBillFee>
            setFeeContent()
        }
    }

}
