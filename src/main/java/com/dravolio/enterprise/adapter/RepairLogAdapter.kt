/*
 * Fills a paged repair-log row with location, content, repair date and money, each after a fixed
 * label.
 */
package com.dravolio.enterprise.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.model.RepairLog
import com.dravolio.enterprise.utils.StringUtils

class RepairLogAdapter(data: ArrayList<RepairLog>) :
    BaseQuickAdapter<RepairLog, BaseViewHolder>(R.layout.item_repair_log, data), LoadMoreModule {


    override fun convert(holder: BaseViewHolder, repairLog: RepairLog) {

        // Without a room name the location is just houseName with no trailing dash; houseName A
        // with roomName 101 gives A-101.
        val areaText = repairLog.houseName + (if (TextUtils.isEmpty(repairLog.roomName)) "" else "-" + repairLog.roomName)
        val content = "维修：" + repairLog.content
        val time = "维修时间："+repairLog.repairDate
        // totalMoney becomes text through StringUtils.double2Str before the label is put in front.
        val money="维修金额："+StringUtils.double2Str(repairLog.totalMoney)
        holder.setText(R.id.tv_about_room, areaText)
        holder.setText(R.id.tv_repair_content, content)
        holder.setText(R.id.tv_repair_date, time)
        holder.setText(R.id.tv_repair_money, money)

    }

}
