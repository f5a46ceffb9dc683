/*
 * Screen for adding or editing a custom device. onCreate chooses the mode: a "device" extra means
 * edit, and no extra means add with a fresh device. initView fills the form, and loadFees fetches
 * the fee items to pick from. The two pickers store their choices in selDevice and feeInfo. The
 * top-bar action runs checkValue, copies the form into device with fillDevice, and sends it. Each
 * successful request posts an RxBus event (11004 add, 11005 update, 11003 delete) and then
 * finishes the screen.
 */
package com.dravolio.enterprise.activity.sd

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dravolio.commonitems.CustomSingleItem
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.AppApi
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.SmartDeviceApi
import com.dravolio.enterprise.common.RoomUtils
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.FeeInfo
import com.dravolio.enterprise.model.sd.SmartMerchant
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.dravolio.enterprise.widgets.textView.CleanEditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.ObservableTransformer

/**
 * 自定义设备的新增/修改页面
 */
class CustomUpdActivity: BaseActivity() {

    private val mContext: Context = this

    /**
     * Set only in onCreate, this flag decides the title, the right button text, whether delete is
     * shown and which event code is posted.
     */
    var isAdd: Boolean = false//是否添加操作
    var device: SmartMerchant.CustomDevice? = null//自定义设备详情
    var brandDevices: ArrayList<SmartMerchant.BrandDevice>? = null//品牌设备类型
    lateinit var deviceTypes: Array<String>//设备类型名称
    /**
     * Index into brandDevices and deviceTypes, where -1 means nothing is selected and checkValue
     * rejects it. In edit mode it starts at the brand device whose deviceType matches, or stays -1
     * if none matches.
     */
    var selDevice: Int = -1

    private var feeList = ArrayList<FeeInfo>()//计费项列表
    lateinit var feeNames: Array<String>//计费项名称
    var feeId: Int = 0
    var feeInfo: FeeInfo? = null//绑定的计费项

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_sd_custom_upd)

        // Whether the "device" extra is present is the only thing that separates edit mode from
        // add mode.
        if (intent.getSerializableExtra("device") != null) {
            device = intent.getSerializableExtra("device") as SmartMerchant.CustomDevice
        } else {
            device = SmartMerchant.CustomDevice()
            // A new device takes its brand from the "brandId" extra, or 1 when that extra is
            // absent.
            device?.brandId = intent.getIntExtra("brandId", 1)
            isAdd = true
        }
        // Both initView and fillDevice dereference this list with !!, so callers must pass the
        // "brandDevices" extra in both modes.
        brandDevices = intent.getSerializableExtra("brandDevices") as ArrayList<SmartMerchant.BrandDevice>

        initTopBar()
        initView()
        loadFees()
    }

    fun initTopBar() {
        setTopBarTitle(if (isAdd) "表和费用绑定" else device?.customDeviceName)
        setRightText(if (isAdd) R.string.text_save else R.string.text_update)
    }

    override fun onRightClick() {
        super.onRightClick()
        addDevice()
    }

    fun initView() {
        // deviceTypes runs parallel to brandDevices, so an index picked in the dialog maps
        // straight back to a brand device.
        deviceTypes = Array(brandDevices!!.size) { "" }
        for (i in deviceTypes.indices) {
            deviceTypes[i] = brandDevices!![i].deviceName

            if (!isAdd) {
                // No break follows a match, so the last match wins; for deviceTypes [A, B, A] with
                // the device on A, selDevice ends as 2.
                if (brandDevices!![i].deviceType == device!!.deviceType) {
                    selDevice = i
                }
            }
        }

        if (!isAdd) {//修改
            findViewById<CleanEditText>(R.id.et_custom_name).setText(device!!.customDeviceName)
            findViewById<CustomSingleItem>(R.id.item_device_type).setRightText(device!!.deviceName)

            //计费规则
            if (device!!.fees == null || device!!.fees.size == 0) {
                findViewById<CustomSingleItem>(R.id.item_fee).setRightText("未绑定费用")
            } else {
                // Until loadFees succeeds, feeList holds the device's own fees, and only the first
                // one is preselected and shown.
                feeList = device!!.fees as ArrayList<FeeInfo>
                feeInfo = feeList[0]
                findViewById<CustomSingleItem>(R.id.item_fee).setRightText(feeInfo!!.feeName)
            }
        }

        // Delete is offered only when editing an existing device.
        findViewById<TextView>(R.id.tv_del).visibility = if (isAdd) View.GONE else View.VISIBLE

        findViewById<CustomSingleItem>(R.id.item_device_type).setOnItemClickListener {
            DialogUtils.ShowTypeDialog(mContext, R.string.text_sd_device_type,
                    deviceTypes, findViewById<CustomSingleItem>(R.id.item_device_type).rightView
            ) { value ->
                selDevice = value as Int
            }
        }

        findViewById<CustomSingleItem>(R.id.item_fee).setOnItemClickListener {
            DialogUtils.ShowTypeDialog(mContext, R.string.text_fee_name, feeNames,
                    findViewById<CustomSingleItem>(R.id.item_fee).rightView
            ) { value ->
                feeInfo = feeList[value as Int]
            }
        }

        findViewById<TextView>(R.id.tv_del).setOnClickListener {
            delDevice()
        }
    }

    /**
     * 获取费用列表
     */
    private fun loadFees() {
        showLoading()
        SmartDeviceApi.getInstance().bindFees
                .compose(RxSchedulers.io_main()).compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleSuccess(obj: Any) {
                        val feeList1 = ArrayList<FeeInfo>()
                        // The response's "data" field is parsed as a JSON array of FeeInfo.
                        feeList1.addAll(Gson().fromJson<List<FeeInfo>>(AppApi.getStrByJson(obj, "data"), object : TypeToken<List<FeeInfo>>() {
                        }.type))
                        // The fetched list is passed to RoomUtils.getFeeItemsByType with type 1,
                        // and the result replaces feeList, including the device's own fees in edit
                        // mode.
                        feeList = RoomUtils.getFeeItemsByType(feeList1, 1) as ArrayList<FeeInfo>

                        // feeNames mirrors feeList position by position for the fee picker dialog.
                        feeNames = Array(feeList.size) { "" }
                        for (i in feeNames.indices) {
                            feeNames[i] = feeList[i].feeName
                        }
                        hideLoading()
                    }
                })
    }

    private fun addDevice() {
        if (checkValue()) {
            showLoading()
            // fillDevice runs only after checkValue passes, so selDevice is a valid index and
            // feeInfo is set.
            fillDevice()
            SmartDeviceApi.getInstance().addOrUpdDevice(device)
                    .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseObserver<String>(mContext) {
                        override fun onHandleSuccess(obj: Any) {
                            hideLoading()
                            // For a new device, the id returned by the server is stored so the
                            // posted event carries it.
                            if (isAdd) device!!.customDeviceId = AppApi.getIdByJson(obj, "customDeviceId")
                            ToolUtils.Toast_S(if (isAdd) "添加成功" else "修改成功")
                            // The event carries the whole updated device.
                            RxBus.getDefault().post(RxBusEvent(if (isAdd) 11004 else 11005, device))
                            finish()
                        }
                    })
        }
    }

    private fun checkValue(): Boolean {
        // TextUtils.isEmpty only checks length, so a name made only of spaces passes.
        if (TextUtils.isEmpty(findViewById<CleanEditText>(R.id.et_custom_name).text.toString())) {
            ToolUtils.Toast_S("请输入设备名称")
            findViewById<CleanEditText>(R.id.et_custom_name).requestFocus()
            return false
        } else if (selDevice == -1) {
            ToolUtils.Toast_S("请选择设备类型")
            return false
        } else if (feeInfo == null) {
            ToolUtils.Toast_S("请绑定费用")
            return false
        }
        return true
    }

    private fun fillDevice() {
        device!!.customDeviceName = findViewById<CleanEditText>(R.id.et_custom_name).text.toString()
        device!!.deviceType = brandDevices!![selDevice].deviceType
        device!!.deviceName = brandDevices!![selDevice].deviceName

        val feeInfos = ArrayList<FeeInfo>()
        // Whatever fees the device had before are replaced by a list holding at most the one
        // selected fee.
        if (feeInfo != null) feeInfos.add(feeInfo!!)
        device!!.fees = feeInfos
    }

    private fun delDevice() {
        // The delete request starts only after the user confirms in the dialog.
        DialogUtils.showDelDialog(this, R.string.text_dlg_title, R.string.text_del_sd_device_content, {
            showLoading()
            SmartDeviceApi.getInstance().delDevice(device!!.customDeviceId)
                    .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(object : BaseObserver<String>(mContext) {
                        override fun onHandleSuccess(obj: Any) {
                            ToolUtils.Toast_S("删除成功")
                            // Unlike add and update, the delete event carries only the device id.
                            RxBus.getDefault().post(RxBusEvent(11003, device!!.customDeviceId))
                            hideLoading()
                            finish()
                        }
                    })
        })
    }
}
