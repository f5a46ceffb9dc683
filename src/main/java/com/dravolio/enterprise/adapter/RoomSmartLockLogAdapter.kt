/*
 * Shows smart lock log entries as paged rows, each with the entry's source_name and lock_time set
 * as given, with no formatting.
 */
package com.dravolio.enterprise.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.model.room.LockLogInfo

class RoomSmartLockLogAdapter(data: ArrayList<LockLogInfo>) :
    BaseQuickAdapter<LockLogInfo, BaseViewHolder>(R.layout.item_lock_log, data), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, locklog: LockLogInfo) {
        holder.setText(R.id.tv_lock_name, locklog.source_name)
        holder.setText(R.id.tv_lock_time, locklog.lock_time)

    }

}
