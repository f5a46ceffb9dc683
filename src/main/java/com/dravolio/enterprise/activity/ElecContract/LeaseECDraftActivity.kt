/*
 * Screen for filling in a lease electronic-contract draft: the user picks a room (when none was
 * passed in), enters party details, address, usage, dates, rent cycle and template clauses, then
 * submits. onCreate reads the intent extras, wires the views, loads the authorization state, and
 * then loads either the template list (no lease yet) or the server draft for the lease.
 * leaseECDraft is the shared state: loadDraft fills it, setDraftUI copies it into the views,
 * dialogs and RxBus handlers edit it in place, and getLeaseEC copies the form back before modifyEC
 * sends it. A successful submit opens the preview screen; a changed-contract reply offers to start
 * a new contract or refresh.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.RadioGroup

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.AreaSelectActivity
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.AuthorityUtils
import com.dravolio.enterprise.common.Config
import com.dravolio.enterprise.common.FeeItemUtils
import com.dravolio.enterprise.common.FeeUtils
import com.dravolio.enterprise.common.LeaseUtils
import com.dravolio.enterprise.common.RoomUtils
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.common.SettingUtils
import com.dravolio.enterprise.model.Area
import com.dravolio.enterprise.model.FeeInfo
import com.dravolio.enterprise.model.KeyValueInfo
import com.dravolio.enterprise.model.RoomEquipment
import com.dravolio.enterprise.model.SignObj
import com.dravolio.enterprise.model.contract.ContractTemplate
import com.dravolio.enterprise.model.contract.LeaseECDraft
import com.dravolio.enterprise.model.contract.LeaseECInfo
import com.dravolio.enterprise.utils.DialogUtilKt
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.EditChangedUtils
import com.dravolio.enterprise.utils.RegUtils
import com.dravolio.enterprise.utils.StringUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_lease_ecdraft.*

import java.util.ArrayList

/**
 * 选择签约房间、模板，房间信息
 */
class LeaseECDraftActivity : ECAuthStatusActivity() {
    private val mContext: Context = this@LeaseECDraftActivity
    /**
     * 0 means no signing room has been chosen yet; checkRoom and validata block every
     * room-dependent action while it stays 0, and an RxBus room selection replaces it.
     */
    var leaseId = 0
    /**
     * Selected template id: 0 means "use the first template", -1 means no template could be
     * resolved, which validata rejects.
     */
    var itemId = 0
    var ecId = 0
    var isOwner = false
    /**
     * Guards checkECInfo so the auth or contract-count prompt appears only on the first
     * setECInfoUI call, even if the base class calls it again.
     */
    var isFrist = true
    /**
     * Only assigned after a successful modifyEC; actionPreview reads it, so the preview must not
     * start before that.
     */
    private lateinit var leaseECInfo: LeaseECInfo
    /**
     * Assigned in loadDraft's success callback; the dialogs, setDraftUI and acceptRxBus read and
     * write it in place, and getLeaseEC fills it from the form.
     */
    lateinit var leaseECDraft: LeaseECDraft
    var curTemplate: ContractTemplate? = null
    /**
     * Free-text usage kept when the draft's usage is not one of the preset entries in usages; it
     * prefills the custom-usage input dialog.
     */
    var otherUsage = ""
    /**
     * rentNum, settlementUnit and depositNum mirror the draft's settlementCycle, settlementUnit
     * and depositNum; the payment-period dialog and setDraftUI set them, and getLeaseEC writes
     * them back.
     */
    private var rentNum = 0
    private var settlementUnit = 0
    private var depositNum = 0
    /**
     * True when opened without a leaseId; only then is the room picker enabled.
     */
    var isSelectRoom = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_lease_ecdraft)
        // Extras are read before initView so that isSelectRoom is known when the room row is
        // enabled and listeners are attached.
        leaseId = intent.getIntExtra("leaseId", 0)
        isOwner = intent.getBooleanExtra("isOwner", false)
        ecId = intent.getIntExtra("ecId", 0)
        isSelectRoom = leaseId == 0
        setTopBar()
        initView()
        loadECInfo()
        // Without a lease only the template list is loaded; with a lease the draft is fetched, and
        // setDraftUI loads the templates itself afterwards.
        if (isSelectRoom) {
            loadCustomItems()
        } else {
            loadDraft()
        }
    }

    /**
     * The button reads "立即认证" when authCount is 0 and "重新认证" otherwise. It is shown only while
     * auth is not 1 and the permission check passes. The lessor row appears once auth is 1: type 0
     * shows the real name and ID number, any other type shows the corporate name.
     */
    override fun setECInfoUI() {
        stv_auth.rightText = if (ecInfo.authCount == 0) "立即认证" else "重新认证"
        stv_auth.visibility =
            if (ecInfo.auth != 1 && AuthorityUtils.checkPermissions(264)) View.VISIBLE else View.GONE
        stv_lessor.visibility = if (ecInfo.auth == 1) View.VISIBLE else View.GONE
        if (ecInfo.auth == 1) {
            if (ecInfo.type == 0) {
                stv_lessor.leftText = ecInfo.realName
                stv_lessor.rightText = ecInfo.identityCode
            } else {
                stv_lessor.leftText = ecInfo.corporateName
            }
        }
        stv_auth.setOnItemClickListener {
            timerStop()
            actionAuth(true)
        }
        // Runs after the labels are set, so the one-time prompt reflects the current auth state.
        checkECInfo()
    }

    /**
     * Checked in order: an unauthenticated account gets the auth prompt; an authenticated one with
     * ecCount 0 gets a tip that it has no contract copies left.
     */
    private fun checkECInfo() {
        if (!isFrist) {
            return
        }
        isFrist = false
        if (ecInfo.auth != 1) {
            showGoToAuth()
        } else if (ecInfo.ecCount == 0) {
            DialogUtils.ShowTipDialog(mContext, "提示", "电子合同份数不足，请登录网页示例企业版web.rental-portal.example购买")
        }
    }

    private fun showGoToAuth() {
        // Only userType 1 gets a dialog button that starts actionAuth; any other user gets a plain
        // tip with no action.
        if (Config.getUserInfo().userType == 1) {
            DialogUtilKt.showTipDialog(mContext, 0, R.string.text_dialog_ec_auth_content, R.string.text_ec_goto_auth) {
                actionAuth()
            }
        } else {
            DialogUtilKt.showTipDialog(mContext, R.string.text_dialog_ec_auth_content1)
        }
    }

    private fun setTopBar() {
        setTopBarTitle("签电子合同")
        setRightText(R.string.text_next)
    }

    /**
     * Debounced with isFastClick, then validata must pass before the draft is submitted.
     */
    override fun onRightClick() {
        if (ToolUtils.isFastClick()) {
            return
        }
        if (!validata()) {
            return
        }
        modifyEC()
    }

    private fun modifyEC() {
        // Copies the form into leaseECDraft first so the request carries the values currently on
        // screen.
        getLeaseEC()
        showLoading()
        ElecContractApi.getInstance().modifyEc(leaseECDraft, leaseId, itemId, isOwner)
            .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    // The response is parsed into leaseECInfo, then fields the preview needs are
                    // filled from local state: the tenant phone from the draft, status 1, this
                    // screen's leaseId, and isOwner as 1 or 0.
                    leaseECInfo = LeaseECInfo.objectFromData(obj.toString())
                    leaseECInfo.apply {
                        customerTel = leaseECDraft.customerTel
                        status = 1
                        leaseId = this@LeaseECDraftActivity.leaseId
                        isOwner = if (this@LeaseECDraftActivity.isOwner) 1 else 0
                    }
                    hideLoading()
                    actionPreview()
                    // Event 814 carries the new viewUrl to other subscribers after the preview
                    // screen has been started.
                    RxBus.getDefault().post(RxBusEvent(814, leaseECInfo.viewUrl))
                }

                override fun onHandleError(code: Int, msg: String?) {
                    // Error code 9000 opens the same changed-contract dialog as an ecId mismatch;
                    // every other code falls back to BaseObserver's handling.
                    if (code == 9000) {
                        showNextTip()
                    } else {
                        super.onHandleError(code, msg)
                    }
                }
            })
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing a toast and, for text
     * fields, focusing the field. Owner mode validates the owner fields, tenant mode the tenant
     * fields; an ID number is required and format-checked only for an individual, not a company.
     * Region, detailed address and a resolved template (itemId not -1) are required in both modes.
     * itemId 0 passes here.
     */
    private fun validata(): Boolean {
        if (ecInfo.auth != 1) {
            ToolUtils.Toast_S("请先进行实名认证")
            return false
        }
        if (leaseId == 0) {
            ToolUtils.Toast_S("请先选择签约房间")
            return false
        }
        if (isOwner) {
            if (TextUtils.isEmpty(et_owner_name.text)) {
                ToolUtils.Toast_S(if (rb_owner_single.isChecked) "请输入业主姓名" else "请输入业主公司名称")
                et_owner_name.requestFocus()
                return false
            } else if (rb_owner_single.isChecked && TextUtils.isEmpty(et_owner_code.text.toString())) {
                ToolUtils.Toast_S("请输入业主身份证号")
                et_owner_code.requestFocus()
                return false
            } else if (rb_owner_single.isChecked && !RegUtils.checkIdCard(et_owner_code.text.toString())) {
                ToolUtils.Toast_S("业主身份证号输入错误")
                et_owner_code.requestFocus()
                return false
            }
        } else if (TextUtils.isEmpty(et_customer_name.text)) {
            ToolUtils.Toast_S(if (rb_single.isChecked) "请输入承租方姓名" else "请输入承租方公司名称")
            et_customer_name.requestFocus()
            return false
        } else if (rb_single.isChecked && TextUtils.isEmpty(et_customer_code.text.toString())) {
            ToolUtils.Toast_S("请输入承租方身份证号")
            et_customer_code.requestFocus()
            return false
        } else if (rb_single.isChecked && !RegUtils.checkIdCard(et_customer_code.text.toString())) {
            ToolUtils.Toast_S("承租方身份证号输入错误")
            et_customer_code.requestFocus()
            return false
        }
        if (TextUtils.isEmpty(stv_city.rightString)) {
            ToolUtils.Toast_S("请选择房间所在省市区")
            return false
        } else if (TextUtils.isEmpty(et_address.text)) {
            ToolUtils.Toast_S("请输入详细地址")
            return false
        } else if (itemId == -1) {
            ToolUtils.Toast_S("请选择其他条款")
            return false
        }
        return true
    }

    /**
     * Owner and tenant forms write to the same customerName and customerIdCode fields, chosen by
     * isOwner. Numeric fields go through the .double extension, and settlementCycle receives
     * rentNum.
     */
    private fun getLeaseEC() {
        leaseECDraft.apply {
            customerName = if (isOwner) et_owner_name.text.toString() else et_customer_name.text.toString()
            customerIdCode = if (isOwner) et_owner_code.text.toString() else et_customer_code.text.toString()
            address = et_address.text.toString()
            roomArea = et_area.double
            leaseBeginDate = stv_start_date.rightString
            leaseEndDate = stv_lease_date.rightString
            rent = et_rent.double
            deposit = et_deposit.double
            settlementCycle = rentNum
            depositNum = this@LeaseECDraftActivity.depositNum
            settlementUnit = this@LeaseECDraftActivity.settlementUnit
            remark = view_remark.remark
        }
    }

    private fun actionPreview() {
        val bundle = Bundle()
        // The preview reads these keys; isFromEdit marks that it was opened from this editor.
        bundle.putSerializable("leaseECInfo", leaseECInfo)
        bundle.putSerializable("isShowStep", true)
        bundle.putBoolean("isFromEdit", true)
        startActivity(LeaseECPreviewActivity::class.java, bundle)
    }

    fun initView() {
        // The room row is clickable only when the screen was opened without a lease; the chosen
        // room comes back through RxBus event 819.
        stv_about_house.isEnabled = isSelectRoom
        stv_about_house.showRightImageView(isSelectRoom)
        stv_about_house.setOnItemClickListener { getHouseRooms() }
        stv_city.setOnItemClickListener { actionArea() }
        stv_usage.setOnItemClickListener { usageDialog() }
        stv_start_date.setOnItemClickListener {
            // Each date dialog receives the other date's current text, in opposite argument
            // positions, so the start and end pickers can be bounded by each other.
            DialogUtils.ShowDateDialog(mContext,
                stv_start_date.rightView,
                getString(R.string.text_rent_start_date),
                0,
                null,
                stv_lease_date.rightString,
                null
            )
        }
        stv_lease_date.setOnItemClickListener {
            DialogUtils.ShowDateDialog(mContext,
                stv_lease_date.rightView,
                getString(R.string.text_lease_date),
                0,
                stv_start_date.rightString,
                null,
                null
            )
        }
        stv_payment_num.setOnItemClickListener {
            DialogUtils.ShowPaymentPeriods(mContext,
                R.string.text_rent_periods,
                stv_payment_num.rightView,
                rentNum,
                depositNum,
                settlementUnit,
                true
            ) { o: Any? ->
                val counts = o as IntArray
                // The dialog returns an IntArray ordered as rent periods, deposit count,
                // settlement unit; the unit label and the per-period and deposit amounts are then
                // recomputed from these values.
                rentNum = counts[0]
                depositNum = counts[1]
                settlementUnit = counts[2]
                changeSettlementUnit()
                changeMoney()
            }
        }
        stv_cost_holder.setOnItemClickListener { costHolderDialog() }
        // Without permission 265 the clause row has no click handler, so the template can only
        // come from the default resolution in setTemplateContent.
        if (AuthorityUtils.checkPermissions(265)) {
            tv_item_edit.setOnClickListener { actionCustomItem() }
        }
    }

    private fun getHouseRooms() {
        startActivity(ECSelHActivity::class.java)
    }

    /**
     * The index returned by the usage dialog is matched against these four entries; any index past
     * them is treated as a custom usage.
     */
    internal var usages = arrayOf("住宅", "办公", "商用", "仓储")
    internal var costHolders = arrayOf("出租方(房东)", "承租方(租客)")
    /**
     * Never read here: showEquipments renders from leaseECDraft.equipments through a local
     * variable.
     */
    internal var equipments: List<RoomEquipment> = ArrayList()
    /**
     * The selected area returns through RxBus event 554 and is written into the draft there.
     */
    private fun actionArea() {
        if (!checkRoom()) {
            return
        }
        startActivity(AreaSelectActivity::class.java)
    }

    private fun usageDialog() {
        if (!checkRoom()) {
            return
        }
        DialogUtils.ShowTypeDialog(
            mContext,
            R.array.ec_usages,
            R.string.text_ec_usage_tip,
            null
        ) { o: Any? ->
            val index = o as Int
            // Choosing a preset clears otherUsage; the custom branch prefills the input with the
            // previous free text and writes the result to both the label and the draft.
            if (index < usages.size) {
                leaseECDraft.roomUsage = usages[index]
                stv_usage.rightText = usages[index]
                otherUsage = ""
            } else {
                DialogUtils.showInputDialog(mContext,
                    "用途",
                    otherUsage,
                    "请输入房屋用途", 1, 10
                ) { input ->
                    otherUsage = input.toString()
                    stv_usage.rightText = otherUsage
                    leaseECDraft.roomUsage = otherUsage
                }
            }
        }
    }

    /**
     * The selected index is stored directly as costHolder (0 landlord, 1 tenant, following
     * costHolders). The fee detail list is visible only when the tenant bears the costs.
     */
    private fun costHolderDialog() {
        if (!checkRoom()) {
            return
        }
        DialogUtils.ShowTypeDialog(
            mContext,
            R.array.ec_cost_holders,
            R.string.text_ec_cost_holder_tip,
            stv_cost_holder.rightView
        ) { o: Any? ->
            leaseECDraft.costHolder = o as Int
            ll_fees.visibility = if (leaseECDraft.costHolder == 1) View.VISIBLE else View.GONE
        }
    }

    private fun checkRoom(): Boolean {
        if (leaseId == 0) {
            ToolUtils.Toast_S("请先选择签约房间")
            return false
        }
        return true
    }

    private fun changeSettlementUnit() {
        tv_unit_label.text = RoomUtils.getRentCycleUnit(settlementUnit)
    }

    /**
     * Per-period rent is rentNum × rent, e.g. rent 1500 with rentNum 3 gives a hint of 4500 per
     * period. When depositNum is non-zero the deposit field is overwritten with rent × depositNum
     * (1500 × 2 = 3000); with depositNum 0 a hand-typed deposit is kept.
     */
    private fun changeMoney() {
        val e_rent_money = et_rent.double
        tv_rent_hint.text = "(每期" + StringUtils.double2Str(rentNum * e_rent_money) + ")"
        if (depositNum == 0) {
            return
        }
        et_deposit.setText(StringUtils.double2Str(e_rent_money * depositNum))
    }

    /**
     * Rent value captured just before each edit so afterTextChanged can skip recomputation when
     * the numeric value does not change, e.g. "1500" to "1500.0".
     */
    internal var beforeMoney = 0.0

    /**
     * Lazy because it reads et_deposit's id, which exists only after the layout is set. That id is
     * also the key of the et_deposit case in acceptRxBus.
     */
    private val depositWatch by lazy { EditChangedUtils(et_deposit.id) }

    /**
     * 租金变化时重新计算每期金额及押金
     */
    private val rentMoneyWatch = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            beforeMoney = et_rent.double
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        internal var afterMoney = 0.0
        override fun afterTextChanged(s: Editable) {
            afterMoney = StringUtils.toDouble(s.toString())
            if (beforeMoney != afterMoney) {
                changeMoney()
            }
        }
    }

    /**
     * 自定义合同条款,模板
     */
    var templates: List<ContractTemplate> = ArrayList()
    /**
     * Pairs each template's itemId with its usage; setTemplates appends to it on every template
     * load.
     */
    var itemNames = ArrayList<KeyValueInfo<Any>>()

    private fun actionCustomItem() {
        val bundle = Bundle()
        bundle.putInt("itemId", itemId)
        // The current itemId is passed in; the returned itemId replaces it, and the label and
        // clause text are then re-resolved from the loaded templates.
        startActivityForResult(ECTemplatesActivity::class.java, bundle, 1) { intent ->
            itemId = intent.getSerializableExtra("itemId") as Int
            setTemplateContent()
        }
    }

    private fun loadDraft() {
        // Role-dependent layout is applied before the request so the right form is visible while
        // loading. Only the lessor side sees the cost-holder row.
        view_step.changeValueByOwner(isOwner)
        ll_owner.visibility = if (isOwner) View.VISIBLE else View.GONE
        ll_tenant.visibility = if (isOwner) View.GONE else View.VISIBLE
        tv_user_type.text = (if (isOwner) "承租方" else "出租方") + "（您的合同身份）"
        // 只有出租方可设置费用
        stv_cost_holder.visibility = if (isOwner) View.GONE else View.VISIBLE
        // On the first load the draft is uninitialized, so 0 is sent as ecId; later reloads, for
        // example after a room change, send the current draft's ecId.
        ElecContractApi.getInstance().getEcDraft(leaseId, isOwner, if (this::leaseECDraft.isInitialized) leaseECDraft.ecId else 0)
            .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    leaseECDraft = LeaseECDraft.objectFromData(obj.toString())
                    hideLoading()
                    setDraftUI()
                    // When the screen was opened for a specific contract and the server draft now
                    // has a different ecId, the user must choose between a new contract and a
                    // refresh.
                    if (ecId != 0 && leaseECDraft.ecId != ecId) {
                        showNextTip()
                    }
                }
            })
    }

    /**
     * Copies the freshly loaded draft into every view. The same name and ID values go to both the
     * tenant and the owner fields, since only one block is visible. Empty region parts are
     * normalized to "" so the concatenated region text never shows "null". The detailed address
     * has the region prefix found by RegUtils.addressResolution removed.
     */
    @SuppressLint("SetTextI18n")
    fun setDraftUI() {
        stv_about_house.rightText = getString(R.string.text_line, leaseECDraft.houseName, leaseECDraft.roomName)
        et_customer_name.setText(leaseECDraft.customerName)
        et_customer_code.setText(leaseECDraft.customerIdCode)
        et_owner_name.setText(leaseECDraft.customerName)
        et_owner_code.setText(leaseECDraft.customerIdCode)
        if (TextUtils.isEmpty(leaseECDraft.province)) {
            leaseECDraft.province = ""
        }
        if (TextUtils.isEmpty(leaseECDraft.city)) {
            leaseECDraft.city = ""
        }
        if (TextUtils.isEmpty(leaseECDraft.district)) {
            leaseECDraft.district = ""
        }
        stv_city.rightText = leaseECDraft.province + leaseECDraft.city + leaseECDraft.district

        //详细地址需要去掉省市区
        if (TextUtils.isEmpty(leaseECDraft.address)) {
            et_address.setText("")
        } else {
            et_address.setText(leaseECDraft.address
                    .replace(RegUtils.addressResolution(leaseECDraft.address), ""))
        }

        et_area.setText(StringUtils.double2Str(leaseECDraft.roomArea))
        stv_usage.rightText = leaseECDraft.roomUsage
        stv_start_date.rightText = leaseECDraft.leaseBeginDate
        stv_lease_date.rightText = leaseECDraft.leaseEndDate
        tv_item_edit.text = "其它条款（请选择）"
        rb_single.isChecked = leaseECDraft.customerType == 0
        rb_company.isChecked = leaseECDraft.customerType == 1
        tv_customer_name.text = if (rb_single.isChecked) "姓名" else "公司名称"
        ll_customer_code.visibility = if (rb_single.isChecked) View.VISIBLE else View.GONE
        // Each radio group writes customerType back (0 individual, 1 company) and shows the
        // ID-number row only for an individual; both groups share the same draft field.
        rg_type.setOnCheckedChangeListener { group: RadioGroup, _: Int ->
            findViewById<View>(R.id.ll_customer_code).visibility =
                if (group.checkedRadioButtonId == R.id.rb_single) View.VISIBLE else View.GONE
            tv_customer_name.text = if (group.checkedRadioButtonId == R.id.rb_single) "姓名" else "公司名称"
            leaseECDraft.customerType = if (group.checkedRadioButtonId == R.id.rb_single) 0 else 1
        }
        rb_owner_single.isChecked = leaseECDraft.customerType == 0
        rb_owner_company.isChecked = leaseECDraft.customerType == 1
        tv_owner_name.text = if (rb_owner_single.isChecked) "姓名" else "公司名称"
        ll_owner_code.visibility = if (rb_owner_single.isChecked) View.VISIBLE else View.GONE
        rg_owner_type.setOnCheckedChangeListener { group: RadioGroup, _: Int ->
            findViewById<View>(R.id.ll_owner_code).visibility =
                if (group.checkedRadioButtonId == R.id.rb_owner_single) View.VISIBLE else View.GONE
            tv_owner_name.text = if (group.checkedRadioButtonId == R.id.rb_owner_single) "姓名" else "公司名称"
            leaseECDraft.customerType = if (group.checkedRadioButtonId == R.id.rb_owner_single) 0 else 1
        }
        // A usage outside the presets is kept as otherUsage so the custom input dialog opens
        // prefilled with it.
        if (!usages.contains(leaseECDraft.roomUsage)) {
            otherUsage = leaseECDraft.roomUsage
        }
        rentNum = leaseECDraft.settlementCycle
        settlementUnit = leaseECDraft.settlementUnit
        depositNum = leaseECDraft.depositNum
        itemId = leaseECDraft.itemId
        tv_unit_label.text = RoomUtils.getRentCycleUnit(settlementUnit)
        tv_rent_hint.text = "(每期" + StringUtils.double2Str(leaseECDraft.rent * rentNum) + ")"
        // costHolder is used directly as an index into the two-entry costHolders array, so it must
        // be 0 or 1.
        stv_cost_holder.rightText = costHolders[leaseECDraft.costHolder]
        setSettlementCycle()
        // Watchers are detached while the amounts are filled programmatically. Otherwise the rent
        // watcher would overwrite the server deposit with rent × depositNum, and the deposit key
        // could clear depositNum. They are reattached only after both fields are set.
        et_rent.removeTextChangedListener(rentMoneyWatch)
        et_deposit.removeTextChangedListener(depositWatch)
        et_deposit.setText(StringUtils.double2Str(leaseECDraft.deposit))
        et_rent.setText(StringUtils.double2Str(leaseECDraft.rent))
        view_remark.setBillRemark(leaseECDraft.remark)
        et_rent.addTextChangedListener(rentMoneyWatch)
        et_deposit.addTextChangedListener(depositWatch)
        showDeposits()
        showFees()
        showEquipments()
        // Templates are loaded after itemId has been taken from the draft, so setTemplateContent
        // resolves the draft's own template.
        loadCustomItems()
    }

    var deposits: List<FeeInfo> = ArrayList()
    var otherFees: List<FeeInfo> = ArrayList()
    /**
     * Shows deposit count, rent periods and unit as one label, the same text used after the
     * deposit check in acceptRxBus.
     */
    private fun setSettlementCycle() {
        stv_payment_num.rightText = RoomUtils.getRentCycle(
            depositNum, rentNum, settlementUnit)
    }

    /**
     * Runs only when the draft has a fees list. Deposit rows are sorted with FeeUtils, then
     * rebuilt from scratch; the title and list are hidden when there are none.
     */
    private fun showDeposits() {
        if (leaseECDraft.fees != null) {
            deposits = leaseECDraft.depositFees
            ll_deposits_title.visibility =
                if (deposits.size <= 0) View.GONE else View.VISIBLE
            ll_deposits.visibility = if (deposits.size <= 0) View.GONE else View.VISIBLE
            ll_deposits.removeAllViews()
            FeeUtils.sortDepositFees(deposits)
            for (i in deposits.indices) {
                ll_deposits.addView(FeeItemUtils.showDepositItem(mContext, deposits[i]))
            }
        }
    }

    /**
     * The fee title is hidden for owners, and the rows are visible only when fees exist and the
     * tenant bears costs. The overall fee heading is visible only when fees is non-null and
     * non-empty.
     */
    private fun showFees() {
        if (leaseECDraft.fees != null) {
            otherFees = leaseECDraft.otherFees
            ll_fees_title.visibility =
                if (isOwner || otherFees.size <= 0) View.GONE else View.VISIBLE
            // 承租方承担费用时显示费用明细
            ll_fees.visibility = if (otherFees.size > 0 && leaseECDraft.costHolder == 1) View.VISIBLE else View.GONE
            ll_fees.removeAllViews()
            for (i in otherFees.indices) {
                ll_fees.addView(LeaseUtils.showFeeItem(mContext, otherFees[i]))
            }
        }
        tv_fee_title.visibility =
            if (leaseECDraft.fees == null) View.GONE else if (leaseECDraft.fees.size <= 0) View.GONE else View.VISIBLE
    }

    /**
     * All three equipment views share one rule: visible only when equipments is non-null and
     * non-empty. Rows are rebuilt only in that case.
     */
    private fun showEquipments() {
        tv_equipment_title.visibility =
            if (leaseECDraft.equipments == null) View.GONE else if (leaseECDraft.equipments.size <= 0) View.GONE else View.VISIBLE
        ll_equipment_title.visibility =
            if (leaseECDraft.equipments == null) View.GONE else if (leaseECDraft.equipments.size <= 0) View.GONE else View.VISIBLE
        ll_equipments.visibility =
            if (leaseECDraft.equipments == null) View.GONE else if (leaseECDraft.equipments.size <= 0) View.GONE else View.VISIBLE
        if (leaseECDraft.equipments != null && leaseECDraft.equipments.size > 0) {
            val equipments: List<RoomEquipment> = leaseECDraft.equipments
            ll_equipments.removeAllViews()
            for (i in equipments.indices) {
                ll_equipments.addView(
                    SettingUtils.showEquipmentItem(
                        mContext,
                        equipments[i], true
                    )
                )
            }
        }
    }

    private fun loadCustomItems() {
        showLoading()
        ElecContractApi.getInstance().contractTemplate
            .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    hideLoading()
                    // The JSON array is parsed into a ContractTemplate list via TypeToken and
                    // passed on to setTemplates.
                    setTemplates(Gson().fromJson(obj.toString(),
                        object : TypeToken<List<ContractTemplate>>() {}.type))
                }
            })
    }

    private fun setTemplates(templates: ArrayList<ContractTemplate>) {
        this.templates = templates
        for (i in this.templates.indices) {
            itemNames.add(KeyValueInfo(
                this.templates[i].itemId,
                this.templates[i].usage
            ))
        }
        setTemplateContent()
    }

    /**
     * A non-zero itemId is looked up among the loaded templates; if absent it becomes -1, which
     * validata rejects. itemId 0 takes the first template, or -1 when the list is empty. With
     * templates [3, 7], itemId 7 resolves to 7, itemId 5 becomes -1, and itemId 0 becomes 3.
     */
    private fun setTemplateContent() {
        if (itemId != 0) {
            curTemplate = null
            for (template in templates) {
                if (itemId == template.itemId) {
                    curTemplate = template
                    break
                }
            }
            if (curTemplate == null) {
                itemId = -1
            }
        } else {
            curTemplate = templates.firstOrNull()
            itemId = curTemplate?.itemId ?: -1
        }
        if (curTemplate != null) {
            tv_item_edit.text = "其它条款（" + curTemplate!!.usage + "）"
            tv_custom_item.text = curTemplate!!.item
        } else {
            tv_item_edit.text = "其它条款（请选择）"
            tv_custom_item.text = ""
        }
    }

    /**
     * Cannot be dismissed. "发起新合同" posts event 824 and resets ecId to 0 on both the screen and the
     * draft, so the next draft load or submit starts a new contract. "刷新" posts 825 with the
     * draft's ecId, or the screen's ecId when the draft's is -1, and closes the screen.
     */
    private fun showNextTip() {
        MaterialDialog.Builder(mContext)
            .content("合同已变更")
            .negativeText("发起新合同")
            .onNegative { _: MaterialDialog?, _: DialogAction? ->
                RxBus.getDefault().post(RxBusEvent(824, ""))
                ecId = 0
                leaseECDraft.ecId = ecId
            }
            .positiveText("刷新")
            .onPositive { _: MaterialDialog?, _: DialogAction? ->
                RxBus.getDefault().post(
                    RxBusEvent(
                        825,
                        if (leaseECDraft.ecId == -1) ecId else leaseECDraft.ecId
                    )
                )
                finish()
            }
            .cancelable(false)
            .show()
    }

    override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        // The event is unwrapped with !!, so a null event throws here.
        when (event!!.rxBusKey) {
            554 -> {
                val area = event.rxBusData as Area
                // Region parts from the area picker go into the draft, and the label shows them
                // concatenated.
                leaseECDraft.province = area.province
                leaseECDraft.city = area.city
                leaseECDraft.district = area.district
                stv_city.rightText = leaseECDraft.province + leaseECDraft.city + leaseECDraft.district
            }
            // Events 817 and 826 close the screen; 822 and 823 reload the template list and
            // re-resolve itemId.
            817, 826 -> finish()
            822, 823 -> loadCustomItems()
            819 -> {
                val signObj = event.rxBusData as SignObj
                stv_about_house.rightText = getString(
                    R.string.text_line, signObj.houseName,
                    signObj.roomName
                )
                // A null isOwner counts as not owner. The new leaseId lets checkRoom pass, and
                // loadDraft then reapplies the role layout.
                isOwner = signObj.isOwner != null && signObj.isOwner.toInt() == 1
                leaseId = signObj.leaseId.toInt()
                loadDraft()
            }
            R.id.et_deposit -> {
                // 押金不等于租金×押金月数时，清除押金月数
                val isSameMoney = StringUtils.double2Str(et_deposit.double) == StringUtils.double2Str(et_rent.double * depositNum)
                if (!isSameMoney) {
                    depositNum = 0
                    stv_payment_num.rightText = RoomUtils.getRentCycle(
                        depositNum, rentNum, settlementUnit
                    )
                }
            }
        }
    }
}
