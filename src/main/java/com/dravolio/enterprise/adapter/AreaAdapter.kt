/*
 * Binds each Area to a row of the layout the caller passes in, putting areaName in tv_title and
 * always the right-arrow image in iv_selected, so that layout must contain both ids.
 */
package com.dravolio.enterprise.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.model.Area

class AreaAdapter(layoutId: Int, data: MutableList<Area>? = null) :
    BaseQuickAdapter<Area, BaseViewHolder>(layoutId, data) {

    override fun convert(helper: BaseViewHolder, item: Area) {
        helper.setText(
            R.id.tv_title,
            item.areaName
        )
        helper.setImageResource(
            R.id.iv_selected,
            R.drawable.ic_arrow_right
        )
    }
}
