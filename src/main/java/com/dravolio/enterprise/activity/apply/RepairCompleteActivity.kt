/*
 * Records completion of an existing repair order on the same layout as the add screen. onCreate
 * takes the order from the "info" extra, then hides the house and type rows so only date, text and
 * photos remain. Photos arrive through bus key 535 into images. onRightClick checks the text,
 * getApplyInfo writes remark and date into applyInfo, and repairComplete sends both through
 * ApplyApi.repair, posts bus key 550 and closes.
 */
package com.dravolio.enterprise.activity.apply

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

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
import com.dravolio.enterprise.utils.CalendarUtils
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.trello.rxlifecycle3.android.ActivityEvent

import kotlinx.android.synthetic.main.activity_repair_add.*

/**
 * 工单维修完成
 */
class RepairCompleteActivity : BaseActivity() {
    // Stays a new, empty ApplyInfo when no "info" extra is given.
    var applyInfo = ApplyInfo()
    var images: ArrayList<ImageInfo> = arrayListOf()
    // Starts as the current-date string shown in the date row, so a save without the date dialog
    // still carries today.
    var repairDate: String? = CalendarUtils.getDateStrByFormat()
    private fun imageChange(imageTemps: List<ImageInfo>) {
        images.clear()
        images.addAll(imageTemps)
        PictureUtils.showImages(this, images, findViewById(R.id.tv_photo_count), findViewById(R.id.iv_image_add))
    }

    override fun acceptRxBus(event: RxBusEvent<*>) {
        super.acceptRxBus(event)
        // 图片列表变更
        if (event.rxBusKey == 535) {
            // Replaces the contents of images and refreshes the photo count and add button.
            imageChange(event.rxBusData as List<ImageInfo>)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val applyInfoTemp = intent.getSerializableExtra("info")
        if (applyInfoTemp != null) {
            applyInfo = applyInfoTemp as ApplyInfo
        }
        setContentLayout(R.layout.activity_repair_add)
        initTopBar()
        initView()
        initData()
    }

    fun initTopBar() {
        setTopBarTitle(R.string.text_do_repair)
        setRightText(R.string.text_save)
    }

    fun initView() {
        isv_date.setOnItemClickListener {
            DialogUtils.ShowDateDialog(this@RepairCompleteActivity, isv_date.rightView, R.string.text_repair_date, 0,null) { content ->
                repairDate = content.toString()
            }
        }
        // Passes the current images to PhotoListActivity in a Bundle.
        findViewById<ImageView>(R.id.iv_image_add).setOnClickListener({ view ->
            val bundle = Bundle()
            bundle.putSerializable("images", images)
            intent.putExtras(bundle)
            startActivity(PhotoListActivity::class.java,bundle)
        })
    }

    private fun initData() {
        // No house or room check is made here; the order being completed comes from the intent.
        isv_house.visibility = View.GONE
        isv_type.visibility = View.GONE
        isv_date.setRightText(CalendarUtils.getDateStrByFormat())
        // Draws the empty photo state, since images starts with nothing in it.
        PictureUtils.showImages(this, images, tv_photo_count, iv_image_add)
        et_content.hint = "请输入内容"
    }


    override fun onRightClick() {
        super.onRightClick()
        if (ToolUtils.isFastClick()) {
            return
        }
        // The text is the only field checked before sending.
        if (TextUtils.isEmpty(et_content!!.text)) {
            ToolUtils.Toast_S("请输入内容")
            return
        }
        getApplyInfo()
        repairComplete()
    }

    private fun getApplyInfo() {
        // The text goes to repairRemark, leaving the order's own content as it was passed in.
        applyInfo.repairRemark = et_content!!.text.toString()
        applyInfo.repairDate = repairDate
    }


    private fun repairComplete() {
        showLoading()
        // Bound to DESTROY, so the success handler cannot run after the activity is gone.
        ApplyApi.getInstance().repair(applyInfo, images)
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(this) {
                // On success it toasts, posts key 550 with no data and finishes.
                override fun onHandleSuccess(obj: Any) {
                    hideLoading()
                    ToolUtils.Toast_S("维修完成")
                    RxBus.getDefault().post(RxBusEvent(550, null))
                    finish()
                }
            })
    }
}
