/*
 * Binds lease contract entries to paged rows, showing property and room, contract number and
 * receiver, a status label with colour and, when isShowOp is true, only those action buttons that
 * fit the status and the user's permission codes. When isOwner is 1, labels written for a tenant
 * are reworded for an owner and the owner icon is shown.
 */
package com.dravolio.enterprise.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.common.AuthorityUtils
import com.dravolio.enterprise.model.contract.LeaseECInfo
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.widgets.textView.ShapeTextView

class LeaseContractAdapter(data: ArrayList<LeaseECInfo>, val isShowOp: Boolean = true) :
    BaseQuickAdapter<LeaseECInfo, BaseViewHolder>(R.layout.item_lease_contract, data), LoadMoreModule {

    //0已作废、1草稿、草稿(已发送)、3租客实名中 4租客签署中 5签署中(租客已签署)、6已签署,
    val statusArr = listOf("已作废", "草稿", "草稿(已发送)", "租客实名中", "租客签署中", "签署中(租客已签署)", "已签署")

    override fun convert(holder: BaseViewHolder, item: LeaseECInfo) {
        holder.setText(R.id.tv_name, item.houseName + "-" + item.roomName)
        holder.setText(R.id.tv_contract_code, "合同编号 ${item.ecNO}")
        holder.setText(R.id.tv_accept_name, "接收方 ${item.customerName}")
        holder.setVisible(R.id.icon_owner, item.isOwner == 1)
        holder.setTextColor(R.id.icon_owner, CommonUtils.getColor(R.color.main_color))


        val tvStatus = holder.getView<ShapeTextView>(R.id.tv_status)

        // When isShowOp is false none of these visibilities are set, so the buttons keep what the
        // layout gives them. Each line sets both VISIBLE and GONE because row views are reused for
        // other items. For example, status 2 with permission 261 shows tv_view_contract and
        // tv_notify_owner, and also tv_contract_invalid if leaseStatus is 0, while tv_notify_sign
        // stays hidden because it needs status 3 to 5.
        if (isShowOp) {
            holder.getView<TextView>(R.id.tv_view_contract).visibility = if (item.status in 1..2 && AuthorityUtils.checkPermissions(261)) View.VISIBLE else View.GONE
            holder.getView<TextView>(R.id.tv_notify_sign).visibility = if (item.status in 3..5 && AuthorityUtils.checkPermissions(262)) View.VISIBLE else View.GONE
            holder.getView<TextView>(R.id.tv_notify_owner).visibility = if (item.status in 1..4 && AuthorityUtils.checkPermissions(261)) View.VISIBLE else View.GONE
            holder.getView<TextView>(R.id.tv_create_back).visibility = if (item.status == 6) View.VISIBLE else View.GONE
            holder.getView<TextView>(R.id.tv_contract_invalid).visibility = if (item.status in 1..2 && item.leaseStatus == 0 && AuthorityUtils.checkPermissions(261)) View.VISIBLE else View.GONE
            holder.getView<TextView>(R.id.tv_create_again).visibility = if (item.status == 5 && AuthorityUtils.checkPermissions(263)) View.VISIBLE else View.GONE
        }

        holder.setText(R.id.tv_notify_owner, if (item.isOwner == 1) "通知业主" else "通知租客")
        tvStatus.text = statusArr[item.status]
        // For an owner contract the word 租客 in the label becomes 业主, so status 4 reads 业主签署中.
        if (item.isOwner == 1) {
            tvStatus.text = tvStatus.text.toString().replace("租客", "业主")
        }
        when (item.status) {
            //已作废、草稿、草稿(已发送)
            0, 1, 2 -> tvStatus.setTextColor(CommonUtils.getColor(R.color.text_color3))
            //租客实名中 租客签署中 签署中(租客已签署)
            3, 4, 5 -> tvStatus.setTextColor(CommonUtils.getColor(R.color.ec_status_color1))

            //已签署
            6 -> tvStatus.setTextColor(CommonUtils.getColor(R.color.text_color1))
        }
    }
}
