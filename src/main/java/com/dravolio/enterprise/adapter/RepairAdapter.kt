/*
 * Lists repair applications as paged rows with room, category, text, a person and date pair, and a
 * status label with icon and colour. The shown status comes from isRepair and repairStatus.
 * pageType and isRepair together decide whether a row reads as an application or as a repair
 * record. Status 1 keeps the room, text and person lines in text_color1, and every other status
 * greys them.
 */
package com.dravolio.enterprise.adapter

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.model.ApplyInfo
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.utils.StringUtils

class RepairAdapter(data: ArrayList<ApplyInfo>, val pageType: Int) :
    BaseQuickAdapter<ApplyInfo, BaseViewHolder>(R.layout.item_apply, data), LoadMoreModule {

    /**
     * Label arrays read from resources. applyStatus is read one-based by status and
     * applycategories zero-based by category, so each value must fall within its array.
     */
    val applyStatus = CommonUtils.getStringArray(R.array.apply_status)
    val applycategories = CommonUtils.getStringArray(R.array.apply_type)


    override fun convert(holder: BaseViewHolder, applyInfo: ApplyInfo) {
        //如果申请单确认维修过或者已维修完成，一并显示为status=4
        val temStatus = if (applyInfo.isRepair == 1) 4 else applyInfo.repairStatus
        val tvAboutRoom = holder.getView<TextView>(R.id.tv_about_room)
        val tvApplyType = holder.getView<TextView>(R.id.tv_apply_desc)
        val tvApplyPublisher = holder.getView<TextView>(R.id.tv_apply_cant)
        val tvApplyDate = holder.getView<TextView>(R.id.tv_apply_date)
        holder.setVisible(R.id.tv_apply_category, true)
        holder.setText(R.id.tv_apply_category, applycategories[applyInfo.category])

        tvAboutRoom.text = "${applyInfo.houseName}-${applyInfo.roomName}"
        // Only pageType 2 rows for repaired applications show repairRemark; every other row shows
        // content.
        tvApplyType.text = if (pageType == 2 && applyInfo.isRepair == 1) applyInfo.repairRemark else applyInfo.content
        //申请信息
        if (pageType < 2 && applyInfo.isRepair == 0) {
            tvApplyPublisher.text = StringUtils.formatStr(
                R.string.text_colon,
                CommonUtils.getString(R.string.text_apply_cant),
                if (!TextUtils.isEmpty(applyInfo.postUserName)) applyInfo.postUserName else applyInfo.customerName
            )
            tvApplyDate.text = StringUtils.formatStr(
                R.string.text_colon,
                CommonUtils.getString(R.string.text_apply_commit_date),
                applyInfo.postTime
            )
        } else {
            tvApplyPublisher.text = StringUtils.formatStr(
                R.string.text_colon,
                CommonUtils.getString(R.string.text_apply_repair_person), applyInfo.postUserName
            )
            tvApplyDate.text = StringUtils.formatStr(
                R.string.text_colon,
                CommonUtils.getString(R.string.text_apply_repair_date), applyInfo.repairDate
            )
        }

        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        tvStatus.text = applyStatus[temStatus - 1]

        val drawable: Drawable
        // Any temStatus other than 1, 2 or 3, including the 4 set for repaired applications, takes
        // the else branch with the repair icon.
        when (temStatus) {
            1 -> {
                tvStatus.setTextColor(CommonUtils.getColor(R.color.main_color))
                drawable = CommonUtils.getDrawable(R.drawable.review_wait)
                setTvColor(tvAboutRoom, tvApplyType, tvApplyPublisher, R.color.text_color1)
            }
            2 -> {
                tvStatus.setTextColor(CommonUtils.getColor(R.color.state_color2))
                drawable = CommonUtils.getDrawable(R.drawable.review_pass)
                setTvColor(tvAboutRoom, tvApplyType, tvApplyPublisher, R.color.text_color2)
            }
            3 -> {
                tvStatus.setTextColor(CommonUtils.getColor(R.color.text_color17))
                drawable = CommonUtils.getDrawable(R.drawable.review_nopass)
                setTvColor(tvAboutRoom, tvApplyType, tvApplyPublisher, R.color.text_color2)
            }
            else -> {
                tvStatus.setTextColor(CommonUtils.getColor(R.color.state_color22))
                drawable = CommonUtils.getDrawable(R.drawable.review_repair)
                setTvColor(tvAboutRoom, tvApplyType, tvApplyPublisher, R.color.text_color2)
            }
        }
        // setCompoundDrawables draws a drawable only within its bounds, so the bounds are first
        // set to its minimum size. The padding of 10 is in pixels.
        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        tvStatus.setCompoundDrawables(drawable, null, null, null)
        tvStatus.setCompoundDrawablePadding(10)
    }

    /**
     * Applies one colour resource to the three given text lines; the date line is left as it is.
     */
    private fun setTvColor(tv_about_room: TextView, tv_apply_desc: TextView, tv_apply_cant: TextView, colorId: Int) {
        tv_about_room.setTextColor(CommonUtils.getColor(colorId))
        tv_apply_desc.setTextColor(CommonUtils.getColor(colorId))
        tv_apply_cant.setTextColor(CommonUtils.getColor(colorId))
    }

}
