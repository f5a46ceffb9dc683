/*
 * Creates, edits or logs a repair order on one form. onCreate reads addType and an optional
 * ApplyInfo from the intent, then calls initTopBar, initView and initData, so those fields are set
 * before the layout is filled. Room, type, date and photos are gathered into roominfo, category,
 * repairDate and images by pickers and the image bus event. onRightClick validates, getApplyInfo
 * copies everything into applyInfo, and addOrUpdRepair sends it with the photos, posts bus key 550
 * and closes.
 */
package com.dravolio.enterprise.activity.apply

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.PhotoListActivity
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.ApplyApi
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.common.PictureUtils
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.ApplyInfo
import com.dravolio.enterprise.model.ImageInfo
import com.dravolio.enterprise.model.RoomInfo
import com.dravolio.enterprise.utils.CalendarUtils
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.StringUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.trello.rxlifecycle3.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_repair_add.*

/**
 * 维修单 新增、日志、修改
 */
class RepairAddActivity : BaseActivity() {
    // Set in initData to true only for addType 1, and it decides whether the date row is shown.
    var isRepair: Boolean = false//是否为维修日志
    var applyInfo = ApplyInfo()
    var roominfo = RoomInfo()
    // This one list is sent both to PhotoListActivity and to the API, and only its contents are
    // ever replaced, never the reference.
    var images: ArrayList<ImageInfo> = arrayListOf()
    // Defaults to the same current-date string the date row shows at start, so saving without
    // opening the date dialog still sends a date.
    var repairDate: String? = CalendarUtils.getDateStrByFormat()
    private fun imageChange(imageTemps: List<ImageInfo>) {
        images.clear()
        images.addAll(imageTemps)
        PictureUtils.showImages(this, images, findViewById(R.id.tv_photo_count), findViewById(R.id.iv_image_add))
    }

    // Handles only key 535, and the bus data is cast unchecked to a list of ImageInfo.
    override fun acceptRxBus(event: RxBusEvent<*>) {
        super.acceptRxBus(event)
        // 图片列表变更
        if (event.rxBusKey == 535) {
            imageChange(event.rxBusData as List<ImageInfo>)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before setContentLayout because initTopBar and getApplyInfo branch on it; a missing
        // extra gives 0, which gets the same title as 2.
        addType = intent.getIntExtra("addType", 0)//1 日志 2 新增 3 修改
        val applyInfoTemp = intent.getSerializableExtra("info")
        if (applyInfoTemp != null) {
            applyInfo = applyInfoTemp as ApplyInfo
            // Category from the passed order preselects the type label in initView, so it must be
            // a valid index into the apply_type array.
            category = applyInfo.category
        }
        setContentLayout(R.layout.activity_repair_add)
        initTopBar()
        initView()
        initData()
    }

    var addType: Int = 0
    fun initTopBar() {
        // 0 and 2 share the add title, 1 is the log title and 3 is the update title.
        val titleId = when (addType) {
            0 -> R.string.text_repairs_add
            1 -> R.string.text_repairs_log_add
            2 -> R.string.text_repairs_add
            3 -> R.string.text_repairs_update
            else -> 0
        }
        setTopBarTitle(titleId)
        setRightText(R.string.text_save)
    }

    var category: Int = 0

    fun initView() {
        val typeNames = CommonUtils.getStringArray(R.array.apply_type)
        isv_type.setRightText(typeNames[category])
        // The picked room replaces roominfo, and its houseId is what onRightClick checks.
        isv_house.setOnClickListener { view ->
            startActivityForResult(RepairAddSelHActivity::class.java,null,0) { result ->
                roominfo = result.getSerializableExtra("roomInfo") as RoomInfo
                val houseName = roominfo.houseName
                setHouseInfo(houseName, roominfo.roomName, roominfo.customerName)
            }
        }
        // The dialog's result is stored as an array index, matching how initView looks the name
        // up.
        isv_type.setOnItemClickListener { view ->
            DialogUtils.ShowTypeDialog(this@RepairAddActivity, R.array.apply_type, R.string.text_apply_type, isv_type.rightView){ content->
                category = content as Int
            }
        }
        isv_date.setOnItemClickListener {
            DialogUtils.ShowDateDialog(this@RepairAddActivity, isv_date.rightView, R.string.text_repair_date,0,null) { content ->
                repairDate = content.toString()
            }
        }
        // Hands the current images to PhotoListActivity in a Bundle; in this activity, images
        // changes only through imageChange.
        findViewById<ImageView>(R.id.iv_image_add)!!.setOnClickListener { view ->
            val bundle = Bundle()
            bundle.putSerializable("images", images)
            intent.putExtras(bundle)
            startActivity(PhotoListActivity::class.java,bundle)
        }
    }

    private fun setHouseInfo(houseName: String, roomName: String?, customerName: String?) {
        // For example, house "B" and room "3" show as "B-3", while an empty or null room shows
        // just "B".
        val roomInfo: String = if (!StringUtils.isEmpty(roomName)) houseName + "-" + roomName else houseName
        isv_house.setRightText(roomInfo)
        if (!StringUtils.isEmpty(customerName)) {
            findViewById<TextView>(R.id.tv_customer_name)!!.text = "承租人:$customerName"
            findViewById<TextView>(R.id.tv_customer_name)!!.visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_customer_name)!!.visibility = View.GONE
        }
    }

    private fun initData() {
        isv_date.setRightText(CalendarUtils.getDateStrByFormat())
        // A nonzero repairId means an existing order was passed in; its house and room go into
        // roominfo so the houseId check on save passes without picking again.
        if (applyInfo.repairId != 0) {
            roominfo.houseId = applyInfo.houseId
            roominfo.roomId = applyInfo.roomId
            // Room id -1 is shown with the whole-building label instead of a room name.
            if (roominfo.roomId == -1){
                applyInfo.roomName = "整栋"
            }
            isv_date.setRightText(applyInfo.repairDate)
            repairDate = applyInfo.repairDate
            et_content.setText(applyInfo.content)
            // Only each image URL is copied, into new ImageInfo objects.
            applyInfo.images.forEach { imageInfo ->
                val imageTemp = ImageInfo()
                imageTemp.url = imageInfo.imgUrl
                images.add(imageTemp)
            }
            val houseName = applyInfo.houseName
            setHouseInfo(houseName, applyInfo.roomName, applyInfo.customerName)
            PictureUtils.showImages(this, images, tv_photo_count, iv_image_add)
        }
        isRepair = addType == 1
        isv_date.visibility = if (isRepair) View.VISIBLE else View.GONE
    }

    override fun onRightClick() {
        super.onRightClick()
        if (ToolUtils.isFastClick()) {
            return
        }
        // houseId 0 means no room has been chosen or loaded.
        if (roominfo.houseId == 0) {
            ToolUtils.Toast_S("请选择房间")
            return
        }
        if (TextUtils.isEmpty(et_content!!.text)) {
            ToolUtils.Toast_S("请输入内容")
            return
        }
        getApplyInfo()
        addOrUpdRepair()
    }
    private fun getApplyInfo() {
        // Add mode clears any repairId from a passed order, so the save is sent as a new order.
        if (addType == 2) {
            applyInfo.repairId = 0
        }
        applyInfo.addType = if (addType == 1) 1 else 0
        applyInfo.houseId = roominfo.houseId
        applyInfo.roomId = roominfo.roomId
        // For a log (addType 1) the values are addType 1, repairStatus 2 and isRepair 1, and the
        // text goes into repairRemark with repairDate; for 0, 2 or 3 they are 0, 1 and 0, and the
        // text replaces content.
        applyInfo.repairStatus = if (addType == 1) 2 else 1
        applyInfo.isRepair = if (addType == 1) 1 else 0
        applyInfo.addType = if (addType == 1) 1 else 0
        applyInfo.category = category
        if (addType == 1) {
            applyInfo.repairRemark = et_content!!.text.toString()
            applyInfo.repairDate = repairDate
        } else {
            applyInfo.content = et_content!!.text.toString()
        }
    }

    /**
     * 新增或修改日志/工单
     */
    private fun addOrUpdRepair() {
        showLoading()
        // RxLifecycle ties the subscription to DESTROY, so no callback runs after the activity is
        // destroyed.
        ApplyApi.getInstance().addOrUpdRepair(applyInfo, images, addType)
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(this) {
                override fun onHandleSuccess(obj: Any) {
                    hideLoading()
                    // Types 0 to 2 report an add and 3 reports an update; bus key 550 is then
                    // posted with no data before the screen closes.
                    ToolUtils.Toast_S(if (addType < 3) "新增成功" else "修改成功")
                    RxBus.getDefault().post(RxBusEvent(550, null))
                    finish()
                }
            })
    }
}
