/*
 * Lets the user add or edit a door-lock passcode, and run actions such as delete on an existing
 * one. A passcode id of 0 means add mode; any other id means edit mode. Saving runs check, then
 * fillSmartDoor. It then either writes the code to the lock over Bluetooth through the TTLock SDK
 * and calls the backend, or calls the backend directly for the Wi-Fi route or a dynamic code. On
 * success, other screens are told through RxBus and the activity finishes, except for a dynamic
 * code, whose generated value is shown in place.
 */
package com.dravolio.enterprise.activity.sd

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.AppApi
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.SmartDeviceApi
import com.dravolio.enterprise.common.Config
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.sd.SDAction
import com.dravolio.enterprise.model.sd.SmartDoor
import com.dravolio.enterprise.model.sd.SmartLockInfo
import com.dravolio.enterprise.model.sd.SmartMerchant
import com.dravolio.enterprise.utils.CalendarUtils
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.ScreenUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.google.android.material.tabs.TabLayout
import com.trello.rxlifecycle3.android.ActivityEvent
import com.ttlock.bl.sdk.api.TTLockClient
import com.ttlock.bl.sdk.callback.CreateCustomPasscodeCallback
import com.ttlock.bl.sdk.callback.DeletePasscodeCallback
import com.ttlock.bl.sdk.callback.ModifyPasscodeCallback
import com.ttlock.bl.sdk.entity.LockError
import kotlinx.android.synthetic.main.activity_sd_lock_pwd.*

class CustomLockPwdActivity : BaseActivity() {
    // The passcode being added or edited. fillSmartDoor writes the form into it, the backend call
    // sends it, and the RxBus events carry it.
    var smartDoor: SmartDoor? = null
    var lockInfo: SmartLockInfo? = null
    // Copied onto every action in actionDo; it is 0 when the extra is absent.
    var customDeviceId = 0
    // Chooses the title, the validation rules, whether the dynamic tab exists, and whether the
    // lock call creates or modifies a code.
    var isAdd = false
    // Set by the tab listener: tab 2 gives 1 and the other tabs give 0. check only validates input
    // when this is 0.
    private var path = 0 //0-普通密码，1-动态密码
    private var isTTS = false //是否TTS品牌设备
    // In edit mode this starts from the stored passcode and is then updated whenever a tab is
    // selected. It decides whether start and end times are sent.
    private var isTime // 是否时效密码
            = false
    // For TTS locks only the radio group changes this. Other brands force it to true, so they
    // never use Bluetooth.
    private var isWifiAdd // 新增，修改是否走WIFI
            = false
    val mContext: Context = this
    // Set by check: both are 0 for a permanent code; otherwise they hold the current minute and
    // the picked expiry. Passed to the lock SDK calls.
    var startTime: Long = 0 //开始时间
    var endTime: Long = 0 //结束时间
    // Filled by fillSmartDoor in edit mode and read only by the Bluetooth modify call.
    private var oldPwd // 修改前的密码
            : String? = null
    private var newPwd // 修改后的密码
            : String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_sd_lock_pwd)
        // A missing extra falls back to an empty SmartDoor, whose id of 0 puts the screen in add
        // mode.
        smartDoor = intent.getSerializableExtra("smartDoor") as? SmartDoor ?: SmartDoor()
        lockInfo = intent.getSerializableExtra("lockInfo") as? SmartLockInfo ?: SmartLockInfo()
        customDeviceId = intent.getIntExtra("customDeviceId", 0)
        isAdd = smartDoor!!.id == 0
        isTTS = smartDoor!!.brandId == SmartMerchant.MERCHANT_TTS
        initTopBar()
        initView()
    }

    fun initTopBar() {
        setTopBarTitle(if (isAdd) "新增密码" else "修改密码")
        setRightText(R.string.text_save)
    }

    override fun onRightClick() {
        super.onRightClick()
        saveOrUpd()
    }

    private fun initView() {
        if (!isAdd) {
            // Edit mode drops the dynamic tab, so only positions 0 and 1 remain and path stays 0.
            table_layout.removeTabAt(2)
        }
        table_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab 0 is permanent, tab 1 is timed and tab 2 is dynamic. The dynamic tab hides
                // the time settings and shows its own block, and the date row appears only for a
                // timed code.
                isTime = tab.position == 1
                path = if (tab.position == 2) 1 else 0
                cl_time.visibility = if (tab.position == 2) View.GONE else View.VISIBLE
                ll_trend.visibility = if (tab.position == 2) View.VISIBLE else View.GONE
                stv_date.visibility = if (!isTime) View.GONE else View.VISIBLE
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        if (isTTS) {
            // The listener is set before check is called, so the initial selection also updates
            // isWifiAdd.
            rg_pwd_type.setOnCheckedChangeListener { group, checkedId -> isWifiAdd = checkedId == R.id.rb_wifi }
            // Editing keeps the stored route (gateway 1 is Bluetooth, gateway 2 is Wi-Fi).
            // Otherwise the last route saved in Config is preselected.
            rg_pwd_type.check(if (!isAdd && smartDoor!!.gateway == 1) R.id.rb_bluetooth else if (!isAdd && smartDoor!!.gateway == 2) R.id.rb_wifi else if (!Config.isWifiOp()) R.id.rb_bluetooth else R.id.rb_wifi)
            rg_pwd_type.visibility = View.VISIBLE
            tv_pwd_type.visibility = View.VISIBLE
        } else {
            isWifiAdd = true
        }
        // The default expiry is 24 hours after now. Editing a timed code replaces it below.
        stv_date.setRightText(CalendarUtils.addHour(CalendarUtils.getCurrentTime(), 24))
        if (!isAdd) {
            et_name.setText(smartDoor!!.name)
            et_name.isEnabled = false
            et_name.setTextColor(CommonUtils.getColor(R.color.state_enabled))
            tv_name_label.setTextColor(CommonUtils.getColor(R.color.state_enabled))
            et_pwd.hint = "不修改则不填写"
            isTime = smartDoor!!.isTime
            if (isTime) {
                // Keeps the first 16 characters, the length of yyyy-MM-dd HH:mm, so a stored value
                // ending 10:30:45 shows as ending 10:30.
                stv_date.setRightText(smartDoor!!.end.substring(0, 16))
                // Selecting tab 1 runs the listener above, which shows the date row and keeps path
                // at 0.
                val tab = table_layout.getTabAt(1)!!
                tab.select()
            }
        }
        // The phone field is shown only for brandId 1, but its text is sent by doSaveOrUpd in
        // every case.
        tv_phone!!.visibility = if (smartDoor!!.brandId == 1) View.VISIBLE else View.GONE
        et_phone!!.visibility = if (smartDoor!!.brandId == 1) View.VISIBLE else View.GONE
        ll_operation.visibility = if (!isAdd) View.VISIBLE else View.GONE
        stv_date.setOnItemClickListener { DialogUtils.showDataTimeDialog(mContext, stv_date.rightView, "失效时间") }
        if (!isAdd) {
            if (smartDoor!!.actions == null) {
                return
            }
            // Adds one equally weighted button per action and draws the last one in the delete
            // colour. The action named 删除 goes through showDelDialog; the others go through
            // showOpDialog.
            for (i in smartDoor!!.actions!!.indices) {
                val action = smartDoor!!.actions!![i]
                val view = LayoutInflater.from(mContext).inflate(R.layout.btn_bottom_op_normal, null) as TextView
                view.text = action.name
                val layoutParams = LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dip2px(mContext, 50f))
                layoutParams.weight = 1f
                view.layoutParams = layoutParams
                view.setTextColor(resources.getColor(if (i == smartDoor!!.actions!!.size - 1) R.color.state_del else R.color.text_color1))
                ll_operation.addView(view)
                view.setOnClickListener {
                    if (action.name == "删除") {
                        showDelDialog(action)
                    } else {
                        showOpDialog(action)
                    }
                }
            }
        }
        // Hidden when editing a timed code, so its type cannot be switched. Shown when adding or
        // when editing a permanent code.
        table_layout.visibility = if (!isAdd && isTime) View.GONE else View.VISIBLE
        tv_copy.setOnClickListener { v: View? -> copyPwd() }
    }

    /**
     * 保存或修改
     */
    private fun saveOrUpd() {
        // The order matters: check sets startTime and endTime, and fillSmartDoor sets the passcode
        // fields. The lock and backend calls below both read these values.
        if (!check()) {
            return
        }
        fillSmartDoor()
        setOpenDelayed(false)
        showLoading()
        if (isAdd) {
            doAddPwd()
        } else {
            doUpdPwd()
        }
    }

    /**
     * 添加密码
     */
    private fun doAddPwd() {
        // Dynamic codes (path 1) never touch the lock. If Bluetooth fails, loading is hidden and
        // the backend is not called.
        if (!isWifiAdd && path != 1) {
            //走蓝牙添加密码
            ensureBluetoothIsEnabled()
            TTLockClient.getDefault().createCustomPasscode(smartDoor!!.pwd, startTime, endTime, lockInfo!!.lockData, lockInfo!!.lockMac, object : CreateCustomPasscodeCallback {
                override fun onCreateCustomPasscodeSuccess(s: String) {
                    doSaveOrUpd()
                }

                override fun onFail(lockError: LockError) {
                    hideLoading()
                    DialogUtils.ShowTTSErrorDialog(mContext, "新增失败", lockError.description)
                }
            })
        } else {
            //走WiFi添加密码
            doSaveOrUpd()
        }
    }

    /**
     * 修改密码
     */
    private fun doUpdPwd() {
        // There is no dynamic case in edit mode, because that tab is removed, so only the route
        // decides.
        if (isWifiAdd) {
            //走WiFi修改密码则走下一步
            doSaveOrUpd()
        } else {
            //走蓝牙修改密码
            ensureBluetoothIsEnabled()
            // oldPwd is the code now on the lock and newPwd is the edit box as typed. If the box
            // is left empty, newPwd is the same as oldPwd.
            TTLockClient.getDefault().modifyPasscode(oldPwd, newPwd, startTime, endTime, lockInfo!!.lockData, lockInfo!!.lockMac, object : ModifyPasscodeCallback {
                override fun onModifyPasscodeSuccess() {
                    doSaveOrUpd()
                }

                override fun onFail(lockError: LockError) {
                    hideLoading()
                    DialogUtils.ShowTTSErrorDialog(mContext, "修改失败", lockError.description)
                }
            })
        }
    }

    /**
     * 调用后台接口进行保存或修改
     */
    private fun doSaveOrUpd() {
        // The subscription is disposed when the activity is destroyed.
        SmartDeviceApi.getInstance().addOrUpdPwd(smartDoor, path, et_phone!!.text.toString())
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseObserver<String?>(mContext) {
                    override fun onHandleSuccess(result: Any) {
                        if (isTTS) {
                            // Stores the chosen route, which initView preselects the next time a
                            // code is added.
                            Config.setWifiOp(rg_pwd_type.checkedRadioButtonId == R.id.rb_wifi)
                        }
                        // A normal code takes its id from the response and posts event 11006 when
                        // added or 11007 when edited.
                        if (path == 0) {
                            smartDoor!!.id = AppApi.getIdByJson(result, "id")
                            RxBus.getDefault().post(RxBusEvent(if (isAdd) 11006 else 11007, smartDoor))
                            finish()
                        } else {
                            // For a dynamic code the screen stays open to show the code and expiry
                            // returned by the backend. The save button is hidden.
                            table_layout.visibility = View.GONE
                            cl_time.visibility = View.GONE
                            ll_trend.visibility = View.GONE
                            ll_trend_pwd.visibility = View.VISIBLE
                            val expireDate = AppApi.getStrByJson(result, "invalid_time")
                            val pwd = AppApi.getStrByJson(result, "password")
                            tv_expire_date.text = "失效时间：$expireDate"
                            tv_pwd.text = pwd
                            setRightTextVisible(false)
                        }
                        ToolUtils.Toast_S((if (isAdd) "添加成功" else "修改成功") + "将在2分钟内生效")
                        hideLoading()
                    }
                })
    }

    /**
     * 密码新增/修改检查
     */
    private fun check(): Boolean {
        // Only path 0 is validated. A dynamic code passes straight through, leaving startTime and
        // endTime as they were.
        if (path == 0) {
            if (TextUtils.isEmpty(et_name.text.toString())) {
                ToolUtils.Toast_S(et_name.hint.toString())
                et_name.requestFocus()
                return false
            }
            if (isAdd) {
                // Adding needs exactly 6 characters. Editing accepts an empty box, which keeps the
                // current code, or 6 characters. So "12345" fails in both modes, while an empty
                // box fails only when adding.
                if (TextUtils.isEmpty(et_pwd.text.toString()) || et_pwd.text.toString().length != 6) {
                    ToolUtils.Toast_S("密码必须是6位纯数字")
                    et_pwd.requestFocus()
                    return false
                }
            } else {
                if (!TextUtils.isEmpty(et_pwd.text.toString()) && et_pwd.text.toString().length != 6) {
                    ToolUtils.Toast_S("密码必须是6位纯数字")
                    et_pwd.requestFocus()
                    return false
                }
            }
            if (TextUtils.isEmpty(et_pwd.text.toString()) && isAdd && et_pwd.text.toString().length != 6) {
                ToolUtils.Toast_S("密码必须是6位纯数字")
                et_pwd.requestFocus()
                return false
            }
            if (isTime) {
                // The current time is formatted to the minute and parsed back, which drops the
                // seconds. The end time comes from the date row.
                startTime = CalendarUtils.formatDate(CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm"), "yyyy-MM-dd HH:mm")
                endTime = CalendarUtils.formatDate(stv_date!!.rightView.text.toString(), "yyyy-MM-dd HH:mm")
            } else {
                endTime = 0
                startTime = 0
            }
        }
        return true
    }

    /**
     * 把密码对象补充完整
     */
    private fun fillSmartDoor() {
        // The name is only taken when adding, because the field is disabled in edit mode.
        if (isAdd) {
            smartDoor!!.name = et_name.text.toString()
        }
        newPwd = et_pwd.text.toString()
        if (!isAdd) {
            oldPwd = smartDoor!!.pwd
            if (TextUtils.isEmpty(newPwd)) {
                newPwd = oldPwd
            }
        }
        // The field is always overwritten with newPwd, which keeps the old code when the box is empty in edit mode.
        smartDoor!!.pwd = newPwd
        smartDoor!!.status = if (!isTime) "永久密码" else "时效密码"
        smartDoor!!.state = "生效中"
        // Uses the same gateway encoding that initView reads to preselect the radio button.
        smartDoor!!.gateway = if (isWifiAdd) 2 else 1
        // A permanent code stores "-" for both bounds. For a timed code, begin is the current
        // time, read again here.
        smartDoor!!.begin = if (isTime) CalendarUtils.getCurrentTime("yyyy-MM-dd HH:mm") else "-"
        smartDoor!!.end = if (isTime) stv_date!!.rightView.text.toString() else "-"
    }

    /**
     * 显示删除对话框
     */
    private fun showDelDialog(action: SDAction) {
        DialogUtils.showDelDialog(mContext, "提示", "确定要删除此密码吗?") {
            setOpenDelayed(false)
            showLoading()
            // In edit mode isWifiAdd follows the stored gateway. The Bluetooth route first removes
            // smartDoor.pwd from the lock and reaches the backend only on success.
            if (isWifiAdd) {
                //走WiFi操作
                actionDo(action)
            } else {
                //走蓝牙操作
                ensureBluetoothIsEnabled()
                TTLockClient.getDefault().deletePasscode(smartDoor!!.pwd, lockInfo!!.lockData, lockInfo!!.lockMac, object : DeletePasscodeCallback {
                    override fun onDeletePasscodeSuccess() {
                        actionDo(action)
                    }

                    override fun onFail(lockError: LockError) {
                        hideLoading()
                        DialogUtils.ShowTTSErrorDialog(mContext, "删除失败", lockError.description)
                    }
                })
            }
        }
    }

    /**
     * 显示操作对话框
     */
    private fun showOpDialog(action: SDAction) {
        DialogUtils.showSureOrCancelDialog(mContext, "提示", "确定执行" + action.name + "操作吗?") { data ->
            if ((data as Int) == 0) {
                actionDo(action)
            }
        }
    }

    /**
     * 执行操作[密码]
     */
    fun actionDo(action: SDAction?) {
        // Fills the action with this passcode's identifiers and route before it is sent.
        action?.id = smartDoor!!.id
        action?.roomId = smartDoor!!.roomId
        action?.customDeviceId = customDeviceId
        action?.brandId = smartDoor!!.brandId
        action?.setGateway(if (isWifiAdd) 2 else 1)
        SmartDeviceApi.getInstance().execAction(action).compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseObserver<String?>(mContext) {
                    override fun onHandleSuccess(result: Any) {
                        hideLoading()
                        ToolUtils.Toast_S("操作成功，将在2分钟内生效")
                        smartDoor!!.state = "生效中"
                        // Posts event 11008 after a delete and 110015 after any other action.
                        RxBus.getDefault().post(RxBusEvent(
                                if (action!!.name == "删除") 11008 else 110015
                                , smartDoor))
                        finish()
                    }
                })
    }

    /**
     * 复制密码
     */
    private fun copyPwd() {
        val pwd = tv_pwd.text.toString()
        val expireTime = tv_expire_date.text
        // tv_expire_date already holds its label from doSaveOrUpd, so the copied text gives the
        // code followed by that expiry line.
        val content = "动态密码：$pwd $expireTime"
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("text", content)
        clipboardManager.setPrimaryClip(clipData)
        ToolUtils.Toast_S("复制成功！")
    }

    /**
     * 蓝牙处理必要条件 蓝牙开启
     */
    private fun ensureBluetoothIsEnabled() {
        // Asks the user only when the SDK reports BLE off, and returns at once either way.
        if (!TTLockClient.getDefault().isBLEEnabled(this)) {
            TTLockClient.getDefault().requestBleEnable(this)
        }
    }
}
