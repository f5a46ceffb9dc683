/*
 * Shows the houses bound to one custom device of a brand as an expandable list, and opens device
 * detail or binding screens from it. newInstance stores the tab position, brand id and device list
 * as arguments, and onCreateView picks the device at that position. loadHouses fetches the bound
 * houses for that brand and device id into queryHouses. groupHouses then rebuilds houses as one
 * header per house, with a child row per matching device, and refreshes the adapter. initView must
 * run before groupHouses, because it creates mAdapter and the list the adapter reads.
 */
package com.dravolio.enterprise.fragment.sd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.sd.BindHouseActivity
import com.dravolio.enterprise.activity.sd.CustomLockDetailActivity
import com.dravolio.enterprise.activity.sd.CustomMeterDetailActivity
import com.dravolio.enterprise.adapter.SDBindHousesAdapter
import com.dravolio.enterprise.adapter.base.BaseViewHolder
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.SmartDeviceApi
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.fragment.LazyLoadFragment
import com.dravolio.enterprise.model.sd.SmartBindHouse
import com.dravolio.enterprise.model.sd.SmartDevice
import com.dravolio.enterprise.model.sd.SmartMerchant
import com.dravolio.enterprise.widgets.RecycleViewDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_house.*
import java.io.Serializable

/**
 * Argument keys that newInstance writes and onCreateView reads back.
 */
private const val ARG_PARAM1 = "position"
private const val ARG_PARAM2 = "brandId"
private const val ARG_PARAM3 = "customDevicesBeans"

/**
 * Use the [HouseFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class HouseFragment : LazyLoadFragment() {
    var position = 0
    var brandId = 0
    var devices: List<SmartMerchant.CustomDevice>? = null
    var customDevice: SmartMerchant.CustomDevice? = null
    /**
     * The adapter holds this same list, so groupHouses clears and refills it in place rather than
     * assigning a new list.
     */
    var houses: ArrayList<SmartBindHouse>? = ArrayList<SmartBindHouse>()
    var house: SmartBindHouse? = null
    private var mAdapter: SDBindHousesAdapter? = null
    /**
     * The raw server result, kept ungrouped so it can be handed to the bind screen as received.
     */
    private var queryHouses: List<SmartBindHouse>? = null

    override fun setLayoutId(): Int {
        return R.layout.fragment_house
    }

    override fun initData() {
        loadHouses()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            position = it.getInt(ARG_PARAM1)
            brandId = it.getInt(ARG_PARAM2)
            // The unchecked cast relies on newInstance having stored an ArrayList of CustomDevice,
            // and position must be a valid index into it.
            devices = it.getSerializable(ARG_PARAM3) as List<SmartMerchant.CustomDevice>
            customDevice = devices!![position]
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private fun loadHouses() {
        showLoading()
        // Without a device, nothing is requested and hideLoading is never reached.
        customDevice?.let { customDevice ->
            SmartDeviceApi.getInstance().getBindHouseByType(brandId, customDevice.customDeviceId)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(object : BaseObserver<String?>(mContext) {
                    override fun onHandleSuccess(obj: Any) {

                        // The TypeToken lets Gson build SmartBindHouse elements from the JSON
                        // array instead of generic maps.
                        queryHouses = Gson().fromJson<List<SmartBindHouse>>(obj.toString(),
                            object : TypeToken<List<SmartBindHouse?>?>() {}.type)
                        //遍历所有房屋、房间，找到正确的设备加入结果List
                        groupHouses()
                        hideLoading()
                    }
                })
        }
    }

    /**
     * Example: house H has room A with device types 2 and 3 and room B with type 2; with
     * customDevice type 2, H becomes a header with children A and B. Houses with no match are
     * still added with an empty child list.
     */
    private fun groupHouses() {
        houses!!.clear()
        //从数组遍历
        for (house in queryHouses!!) {
            // Header rows leave nodeId unset, while child rows set it to 1, and the click handler
            // opens a device only when nodeId is not 0.
            val _houseBean = SmartBindHouse()
            _houseBean.houseId=house.houseId
            _houseBean.houseName = house.houseName
            for (_room in house.rooms) {
                for (_device in _room.devices) {
                    if (_device.deviceType == customDevice!!.deviceType) {
                        val _roomBean = SmartBindHouse()
                        _roomBean.roomId = _room.roomId
                        _roomBean.roomName = _room.roomName
                        _roomBean.nodeId = 1
                        _roomBean.houseId = house.houseId
                        _roomBean.houseName = house.houseName
                        _roomBean.deviceTitle = _device.deviceTitle
                        _roomBean.deviceUuid = _device.deviceUuid
                        _roomBean.deviceType = _device.deviceType
                        // A room is added once per matching device, so two matching devices in one
                        // room give two rows, each carrying its own device's title and uuid.
                        _houseBean.children.add(_roomBean)
                    }
                }
            }
            houses!!.add(_houseBean)
        }
        // The `!!` throws if a load finishes before initView has created the adapter.
        mAdapter!!.notifyDataSetChanged()
    }

    override fun initView() {
        // A fresh list is created here and passed to the adapter, which replaces any list from
        // field initialisation.
        houses = ArrayList<SmartBindHouse>()
        mAdapter = SDBindHousesAdapter(context, houses)
        rv_house.layoutManager = LinearLayoutManager(context)
        rv_house.addItemDecoration(RecycleViewDivider(context, false))
        rv_house.itemAnimator = null
        mAdapter!!.setCanExpend(true)
        rv_house.adapter = mAdapter
        // The index i is used directly as a position in houses.
        mAdapter?.setOnItemClickListener { view: View?, holder: BaseViewHolder?, i: Int ->
            house = houses?.get(i)
            if (house?.nodeId != 0) {
                actionSmartRoom(house!!)
            } else {
                // A header expands or collapses unless its children list exists and is empty, so
                // houses with no matching device do nothing when clicked.
                if (!(house?.children != null && house?.children?.size == 0)) {
                    mAdapter?.onExpandOrHide(house, i)
                }
            }
        }
        csb_bind.setOnClickListener { actionBindHouse() }
        loadHouses()
    }

    private fun actionSmartRoom(house: SmartBindHouse) {
        val bundle = Bundle()
        // Combines the room and device fields of the clicked child row with the fragment's brand
        // id and custom device id.
        val device= SmartDevice()
        device.houseId=house.houseId
        device.roomId=house.roomId
        device.roomName=house.roomName
        device.houseName=house.houseName
        device.customDeviceId=customDevice!!.customDeviceId
        device.brandId=brandId
        device.deviceUuid=house.deviceUuid
        device.deviceTitle=house.deviceTitle
        device.deviceType=house.deviceType
        bundle.putSerializable("smartDevice", device)
        bundle.putInt("currTabIndex", position)
        // Lock devices open the lock detail screen, and every other device type opens the meter
        // detail screen.
        startActivity(
            if (house.deviceType != SmartMerchant.DEVICE_TYPE_LOCK
            ) CustomMeterDetailActivity::class.java else CustomLockDetailActivity::class.java,
            bundle
        )
    }

    private fun actionBindHouse() {
        val bundle = Bundle()
        // queryHouses is null until the first load succeeds, so a click made before then is ignored.
        if (queryHouses == null) return
        // The bind screen receives the ungrouped houses and the full device list of the brand, not
        // only the current device.
        bundle.putSerializable("houses", queryHouses as Serializable)
        bundle.putSerializable("devices", devices as Serializable)
        bundle.putInt("brandId", brandId)
        bundle.putInt("currTabIndex", position)
        startActivity(BindHouseActivity::class.java, bundle)
    }

    /**
     * Visibility changes need no handling here.
     */
    override fun fragmentStatus(isVisible: Boolean) {}

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param position Index of the device tab.
         * @param brandId Brand id.
         * @param customDevicesBeans Custom devices of the brand.
         * @return A new instance of fragment HouseFragment.
         */
        @JvmStatic
        fun newInstance(position: Int, brandId: Int,customDevicesBeans:ArrayList<SmartMerchant.CustomDevice>) =
            HouseFragment().apply {
                // Values are passed through the arguments Bundle, so the fragment can read them
                // again when Android recreates it.
                arguments = Bundle().apply {
                    putInt(ARG_PARAM1, position)
                    putInt(ARG_PARAM2, brandId)
                    putSerializable(ARG_PARAM3,customDevicesBeans)
                }
            }
    }
}
