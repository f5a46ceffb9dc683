/*
 * Shows a room lock's passwords as paged rows with name, state and validity, and colours the state
 * by its text.
 */
package com.dravolio.enterprise.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.model.room.LockPasswordsInfo
import com.dravolio.enterprise.utils.CommonUtils

class RoomSmartLockManagerAdapter(data: ArrayList<LockPasswordsInfo>) :
    BaseQuickAdapter<LockPasswordsInfo, BaseViewHolder>(R.layout.item_lock_manager, data),
    LoadMoreModule {


    override fun convert(holder: BaseViewHolder, info: LockPasswordsInfo) {
        // An empty or null state is written back into the item as 即将生效. The model itself changes,
        // and the when below then colours it with text_color1.
        if (TextUtils.isEmpty(info.state))
               info.state = "即将生效"

        holder.setText(R.id.tv_lock_name, info.name)
        holder.setText(R.id.tv_lock_state, info.state)
        // Only a status equal to 永久密码 is shown as is; every other status shows the end date after
        // 有效期至：.
        holder.setText(
            R.id.tv_lock_status,
            if (info.status == "永久密码") info.status else "有效期至：${info.end}"
        )
        // Only 已过期 also greys the name. A state outside the four listed sets no colour.
        when (info.state) {
            "已生效" -> holder.setTextColor(R.id.tv_lock_state, CommonUtils.getColor(R.color.state_color2))
            "已过期" -> {
                holder.setTextColor(R.id.tv_lock_name, CommonUtils.getColor(R.color.text_color2))
                holder.setTextColor(R.id.tv_lock_state, CommonUtils.getColor(R.color.text_color2))
            }
            "即将生效"->holder.setTextColor(R.id.tv_lock_state, CommonUtils.getColor(R.color.text_color1))
            "已冻结" -> holder.setTextColor(R.id.tv_lock_state, CommonUtils.getColor(R.color.step_color2))
        }

    }
}
