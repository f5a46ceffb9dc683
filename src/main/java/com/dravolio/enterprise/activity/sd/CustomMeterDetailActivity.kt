/*
 * Shows one custom meter device of a room, fetches its full detail from the server and offers
 * delete, edit and per-device action buttons. onCreate reads the SmartDevice from the intent and
 * copies its identifiers into fields; loadDetail then requests the detail, and setInfo merges the
 * result into the held device and fills the views. Edit passes the merged device on, and RxBus
 * events link this screen with others: one is posted on delete, and another swaps in a newly bound
 * meter.
 */
package com.dravolio.enterprise.activity.sd

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.dravolio.enterprise.R
import com.dravolio.enterprise.api.AppApi
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.SmartDeviceApi
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.sd.SmartDevice
import com.dravolio.enterprise.utils.ScreenUtils
import com.trello.rxlifecycle3.android.ActivityEvent

class CustomMeterDetailActivity : OpBaseActivity() {
    var smartDevice: SmartDevice? = null
    var currTabIndex = 0
    var ids: Array<Int> = arrayOf(
        R.id.text_view_id1, R.id.text_view_id2, R.id.text_view_id3, R.id.text_view_id4,
        R.id.text_view_id5
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_sd_meter_detail)

        // The intent must carry a SmartDevice under "smartDevice", or this cast throws.
        // customDeviceId and roomId copied here are the keys loadDetail sends to the server.
        smartDevice = intent.getSerializableExtra("smartDevice") as SmartDevice
        houseName = smartDevice!!.houseName
        roomName = smartDevice!!.roomName
        customDeviceId = smartDevice!!.customDeviceId
        roomId = smartDevice!!.roomId
        // Defaults to 0; this screen does not use it itself but forwards it to the edit screen.
        currTabIndex = intent.getIntExtra("currTabIndex", 0)

        initTopBar()
        initView()
        loadDetail()
    }

    private fun initTopBar() {
        setTopBarTitle("设备详情")
        setRightText(R.string.text_del)
    }

    /**
     * Opens the delete dialog; a successful delete ends in delDeviceSuccess.
     */
    override fun onRightClick() {
        super.onRightClick()
        showDelDialog()
    }

    private fun initView() {
        val tvHouseName: TextView = findViewById(R.id.tv_house_name)
        tvHouseName.text = resources.getString(R.string.text_line, houseName, roomName)
    }

    private fun setInfo(info: SmartDevice) {
        // Fields are copied onto the existing object rather than replacing it, so houseName,
        // roomName and roomId taken from the intent survive the reload.
        smartDevice!!.customDeviceId = info.customDeviceId
        smartDevice!!.customDeviceName = info.customDeviceName
        smartDevice!!.deviceUuid = info.deviceUuid
        smartDevice!!.deviceTitle = info.deviceTitle
        smartDevice!!.feeName = info.feeName
        smartDevice!!.brandId = info.brandId
        smartDevice!!.deviceType = info.deviceType
        smartDevice!!.canMeter = info.canMeter
        smartDevice!!.leases = info.leases
        smartDevice!!.actions = info.actions

        customDeviceName = smartDevice!!.customDeviceName
        brandId = smartDevice!!.brandId

        val tvDeviceName: TextView = findViewById(R.id.tv_device_name)
        tvDeviceName.text = smartDevice!!.deviceTitle
        val tvCustomName: TextView = findViewById(R.id.tv_custom_name)
        tvCustomName.text = customDeviceName
        val tvAboutFee: TextView = findViewById(R.id.tv_about_fee)
        tvAboutFee.text = smartDevice!!.feeName

        // With two leases, A with fee Water and B with fee Power, the loop builds
        // "租客：A-Water、B-Power、" and the substring drops the trailing separator.
        if (smartDevice!!.leases.isEmpty()) {
            val houseTenants: TextView = findViewById(R.id.tv_house_tenants)
            houseTenants.text = "暂无租客费用关联"
        } else {
            var string = "租客："
            for (tenant in smartDevice!!.leases) {
                string += "${tenant.customerName}-${tenant.feeName}、"
            }
            string = string.substring(0, string.length - 1)
            val houseTenants: TextView = findViewById(R.id.tv_house_tenants)
            houseTenants.text = string
        }

        // Each action becomes one button of weight 1 and 50dp height, so they share the row
        // equally; with three actions the first two use the normal style and the third the main
        // style.
        for (i in smartDevice!!.actions.indices) {
            val action = smartDevice!!.actions[i]
            // the last action gets the highlighted button style
            val button = LayoutInflater.from(mContext).inflate(
                if (i == smartDevice!!.actions.size - 1) R.layout.btn_bottom_op_main
                else R.layout.btn_bottom_op_normal, null
            ) as TextView
            button.text = action.name
            val params = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                ScreenUtils.dip2px(mContext, 50f)
            )
            params.weight = 1f
            button.layoutParams = params
            val llOperation: LinearLayoutCompat = findViewById(R.id.ll_operation)
            llOperation.addView(button)
            button.setOnClickListener {
                showOpDialog(action)
            }
        }

        val tvUpdate: TextView = findViewById(R.id.tv_update)
        tvUpdate.setOnClickListener { actionUpdate() }
    }

    /**
     * Sends the device as merged by setInfo, so the edit screen sees the server's detail, not only
     * the intent's copy.
     */
    private fun actionUpdate() {
        val bundle = Bundle()
        bundle.putSerializable("smartDevice", smartDevice)
        bundle.putInt("currTabIndex", currTabIndex)
        startActivity(SDCustomChangeActivity::class.java, bundle)
    }

    private fun loadDetail() {
        // hideLoading is called here only from onHandleSuccess.
        showLoading()
        SmartDeviceApi.getInstance()
            .getRoomDevice(customDeviceId, roomId, smartDevice!!.brandId)
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    // The response's "detail" field is parsed into a SmartDevice and merged in.
                    setInfo(SmartDevice.objectFromData(AppApi.getStrByJson(obj, "detail")))
                    hideLoading()
                }
            })
    }

    override fun delDeviceSuccess() {
        // Event 11009 with an empty payload tells listening screens the device is gone before this
        // one closes.
        RxBus.getDefault().post(RxBusEvent(11009, ""))
        finish()
    }

    override fun acceptRxBus(event: RxBusEvent<*>) {
        super.acceptRxBus(event)
        when (event.rxBusKey) {
            // a new meter was bound to this custom device
            11014 -> {
                // For 11014 the payload is an Intent holding the new SmartDevice; only its uuid
                // and title are taken. brandId is re-read from the held device, which this event
                // does not change.
                val intent = event.rxBusData as Intent
                val newDevice = intent.getSerializableExtra("smartDevice") as SmartDevice
                smartDevice!!.deviceUuid = newDevice.deviceUuid
                smartDevice!!.deviceTitle = newDevice.deviceTitle
                val tvDeviceName: TextView = findViewById(R.id.tv_device_name)
                tvDeviceName.text = smartDevice!!.deviceTitle
                brandId = smartDevice!!.brandId
            }
        }
    }

    /**
     * Left empty, so room device lists delivered to this screen are ignored.
     */
    override fun getRoomDevices(str: String) {
    }
}
