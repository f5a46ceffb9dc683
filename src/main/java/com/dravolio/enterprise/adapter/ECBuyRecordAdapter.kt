/*
 * Shows a paged list of ECRecord entries, each row with its description, operation time and a
 * signed, coloured quantity.
 */
package com.dravolio.enterprise.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.model.contract.ECRecord
import com.dravolio.enterprise.utils.CommonUtils

class ECBuyRecordAdapter(data: MutableList<ECRecord>) : BaseQuickAdapter<ECRecord, BaseViewHolder>(R.layout.item_ec_record, data),
    LoadMoreModule {


    override fun convert(holder: BaseViewHolder, item: ECRecord) {
        holder.setText(R.id.tv_contract_name, item.description)
        holder.setText(R.id.tv_contract_time, item.opTime)
        // Only a positive quantity gets an explicit plus, so 3 shows +3 in state_color24, while -2
        // and 0 print as the plain number in state_color25.
        holder.setText(R.id.tv_contract_amount, if (item.quantity > 0) "+${item.quantity}" else "${item.quantity}")

        holder.setTextColor(R.id.tv_contract_amount, if (item.quantity > 0) CommonUtils.getColor(R.color.state_color24) else CommonUtils.getColor(R.color.state_color25))
    }
}
