/*
 * Binds lease-termination applications to item_apply rows in a RecyclerView, with load-more
 * support. convert fills in the room, the settlement amount, the submission date and a status
 * label, and shows the applicant's name only when isRequest is false. throwaLeaseStatus picks both
 * the status text and the colour-and-icon style. Status 1 and 2 each have their own style, and any
 * other value falls through to the third. setTvColor gives the three description views the one
 * colour chosen for that status.
 */
package com.dravolio.enterprise.adapter

import android.graphics.drawable.Drawable
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.model.ApplyInfo
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.utils.StringUtils

/**
 * @Description: 退租申请适配器
 */
class ThrowALeaseAdapter(
    data: ArrayList<ApplyInfo>, val isRequest: Boolean
) : BaseQuickAdapter<ApplyInfo, BaseViewHolder>(R.layout.item_apply, data),
    LoadMoreModule {
    /**
     * Status labels are loaded once per adapter; position 0 holds the label for status 1.
     */
    val applyStatus: Array<String> = CommonUtils.getStringArray(R.array.apply_status)
    override fun convert(holder: BaseViewHolder, applyInfo: ApplyInfo) {
        val throwaLeaseStatus = applyInfo.throwaLeaseStatus

        val tvAboutRoom = holder.getView<TextView>(R.id.tv_about_room)
        val tvApplyDesc = holder.getView<TextView>(R.id.tv_apply_desc)
        val tvApplyCant = holder.getView<TextView>(R.id.tv_apply_cant)

        tvApplyCant.text = applyInfo.houseName + "-" + applyInfo.roomName

        val str2 = "清算金额 " + StringUtils.double2Str(applyInfo.totalMoney) + "元"
        // The amount is formatted by double2Str and then joined to a label through the text_colon
        // format.
        tvApplyDesc.text = StringUtils.formatStr(R.string.text_colon, CommonUtils.getString(R.string.text_throw_lease ),str2)
        if (isRequest) {
            // In request mode the applicant line is hidden, so the user sees only their own
            // applications.
            holder.setGone(R.id.tv_apply_cant, true)
        } else {
            holder.setGone(R.id.tv_apply_cant, false)
            tvApplyCant.text = StringUtils.formatStr(R.string.text_colon, CommonUtils.getString(R.string.text_apply_cant ),applyInfo.postUserName)
        }

        holder.setText(
            R.id.tv_apply_date, StringUtils.formatStr(R.string.text_colon,
                CommonUtils.getString(R.string.text_apply_commit_date ),
                 applyInfo.postTime
            )
        )
        val tvStatus: TextView = holder.getView(R.id.tv_status)
        // Status 1 reads index 0, and 3 reads index 2; a status below 1 or past the array length
        // throws ArrayIndexOutOfBoundsException.
        tvStatus.text = applyStatus[throwaLeaseStatus - 1]
        tvAboutRoom.text = applyInfo.houseName + "-" + applyInfo.roomName

        var drawable: Drawable
        when (throwaLeaseStatus) {
            1 -> {
                tvStatus.setTextColor(CommonUtils.getColor(R.color.colorAccent))
                drawable = CommonUtils.getDrawable(R.drawable.review_wait)
                setTvColor(tvAboutRoom, tvApplyDesc, tvApplyCant, R.color.text_color1)
            }
            2 -> {
                tvStatus.setTextColor(CommonUtils.getColor(R.color.state_color2))
                drawable = CommonUtils.getDrawable(R.drawable.review_pass)
                setTvColor(tvAboutRoom, tvApplyDesc, tvApplyCant, R.color.text_color2)

            }
            else -> {
                tvStatus.setTextColor(CommonUtils.getColor(R.color.text_color17))
                drawable = CommonUtils.getDrawable(R.drawable.review_nopass)
                setTvColor(tvAboutRoom, tvApplyDesc, tvApplyCant, R.color.text_color2)
            }
        }
        // setCompoundDrawables draws using the drawable's own bounds, so without this the icon has
        // zero size and does not appear.
        drawable.setBounds(
            0,
            0,
            drawable.minimumWidth,
            drawable.minimumHeight
        )
        tvStatus.setCompoundDrawables(
            drawable,
            null,
            null,
            null
        )
        tvStatus.compoundDrawablePadding = 10
    }

    /**
     * Resolves the same colour id for each view, so all three always end up one colour.
     */
    private fun setTvColor(
        tvAboutRoom: TextView,
        tvApplyDesc: TextView,
        tvApplyCant: TextView,
        colorId: Int
    ) {
        tvAboutRoom.setTextColor(CommonUtils.getColor(colorId))
        tvApplyDesc.setTextColor(CommonUtils.getColor(colorId))
        tvApplyCant.setTextColor(CommonUtils.getColor(colorId))

    }

}
