/*
 * Shows the custom devices passed in through the intent, with the first entry whose deviceName
 * equals a fixed name removed, and opens CustomUpdActivity to add or edit one. Results come back
 * through acceptRxBus, which appends, replaces or deletes entries in the devices list. MyAdapter
 * displays that same list, so each change is followed by notifyDataSetChanged.
 */
package com.dravolio.enterprise.activity.sd

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.model.sd.SmartMerchant
import com.dravolio.enterprise.widgets.EmptyStatusView
import com.dravolio.enterprise.widgets.RecycleViewDivider
import kotlinx.android.synthetic.main.activity_sd_customs.*

class CustomsActivity : BaseActivity() {
    var context: Context = this
    // This same list instance is handed to MyAdapter, so changes made here appear after a refresh.
    var devices: ArrayList<SmartMerchant.CustomDevice>? = null
    var brandDevices: java.util.ArrayList<SmartMerchant.BrandDevice>? = null
    var mAdapter: MyAdapter? = null
    var brandId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_sd_customs)
        devices =
            intent.getSerializableExtra("devices") as java.util.ArrayList<SmartMerchant.CustomDevice>
        brandDevices =
            intent.getSerializableExtra("brandDevices") as java.util.ArrayList<SmartMerchant.BrandDevice>
        // Falls back to 1 when the intent has no brandId.
        brandId = intent.getIntExtra("brandId", 1)
        initTopBar()
        initView()
    }

    fun initTopBar() {
        setTopBarTitle("表和费用绑定")
    }

    private fun initView() {
        // Runs before the adapter is built, so the filtered list is what gets shown.
        removeDoorDevice()
        mAdapter = MyAdapter(devices)
        rv_devices.layoutManager = LinearLayoutManager(context)
        rv_devices.addItemDecoration(RecycleViewDivider(context))
        rv_devices.adapter = mAdapter
        mAdapter?.notifyDataSetChanged()
        // The position can index devices directly because the adapter wraps that same list.
        mAdapter?.setOnItemClickListener { _, _, position ->
            actionDevice(devices!![position])
        }
        initEmpty()
        csb_add.setOnClickListener {
            actionDevice(null)
        }
    }

    private fun initEmpty() {
        val emptyStatusView = EmptyStatusView(context)
        emptyStatusView.setTvEmptyTop("暂无自定义设备")
        emptyStatusView.setIvEmpty(R.drawable.ic_empty_meter)
        mAdapter?.setEmptyView(emptyStatusView)
    }

    // Only the first match is removed; any later entry with the same name stays in the list.
    private fun removeDoorDevice() {
        var target = -1
        for (index in devices!!.indices) {
            if (devices!![index].deviceName == "智能门锁") {
                target = index
                break
            }
        }
        if (target != -1)
            devices?.removeAt(target)
    }

    private fun actionDevice(device: SmartMerchant.CustomDevice?) {
        // The removal changes the activity's own brandDevices list, so later calls find no such
        // entry and pass the list on unchanged.
        var doorDevice = brandDevices!!.firstOrNull {
            it.deviceName == "智能门锁"
        }
        if (doorDevice != null)
            brandDevices?.remove(doorDevice)
        val bundle = Bundle()
        // A null device means an add: CustomUpdActivity then gets no "device" key.
        if (device != null)
            bundle.putSerializable("device", device)
        bundle.putSerializable("brandDevices", brandDevices)
        bundle.putInt("brandId", brandId)
        startActivity(CustomUpdActivity::class.java, bundle)
    }

    private fun changeDevices(changeDevice: SmartMerchant.CustomDevice, isAdd: Boolean) {
        if (isAdd) {
            // Inserting at index size appends to the end.
            devices?.add(devices!!.size, changeDevice)
        } else {
            // If no entry has this customDeviceId, nothing is replaced, but the adapter is still
            // refreshed.
            getCurrPos(changeDevice.customDeviceId)
            if (currPos != -1)
                devices?.set(currPos, changeDevice)
        }
        mAdapter!!.notifyDataSetChanged()
    }

    // Holds the result of getCurrPos for its callers to read; getCurrPos resets it to -1 before
    // each search.
    private var currPos = -1
    private fun getCurrPos(customId: Int) {
        currPos = -1
        for (index in devices!!.indices) {
            if (devices!![index].customDeviceId == customId) {
                currPos = index
                break
            }
        }
    }

    // Example: with ids [5, 8] and customId 8, currPos becomes 1 and that entry is removed.
    private fun delDevice(customId: Int) {
        getCurrPos(customId)
        if (currPos != -1)
            devices?.removeAt(currPos)
        mAdapter!!.notifyDataSetChanged()
    }


    override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        // 11004 appends the sent device, 11005 replaces the entry with the same customDeviceId,
        // and 11003 deletes by the sent Int id.
        when (event?.rxBusKey) {
            11004 -> {
                changeDevices(event?.rxBusData as SmartMerchant.CustomDevice, true)
            }
            11005 -> {
                changeDevices(event?.rxBusData as SmartMerchant.CustomDevice, false)
            }
            11003 -> {
                delDevice(event?.rxBusData as Int)
            }
        }
    }

    inner class MyAdapter(data: java.util.ArrayList<SmartMerchant.CustomDevice>?) :
        BaseQuickAdapter<SmartMerchant.CustomDevice, BaseViewHolder>(
            R.layout.item_smart_device,
            data
        ) {
        override fun convert(holder: BaseViewHolder, device: SmartMerchant.CustomDevice) {
            holder.setText(R.id.tv_name1, device.customDeviceName)
            holder.setText(R.id.tv_name3, device.deviceName)
            // Only the first fee's name is shown; a null or empty fee list shows the placeholder
            // text.
            if (device.fees == null || device.fees.size == 0)
                holder.setText(R.id.tv_name2, "未绑定费用")
            else
                holder.setText(R.id.tv_name2, device.fees[0].feeName)
        }
    }
}
