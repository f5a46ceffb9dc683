/*
 * Base adapter for rows whose beans carry an isChecked flag, supporting single, exclusive and
 * select-all modes. Each method changes the flags on the list items directly, then refreshes
 * either one row or the whole list.
 */
package com.dravolio.enterprise.adapter.base

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.model.BaseBean

/**
 * Describe: 基础框架-单选/多选（全选）
 */
abstract class KtBaseSelectAdapter<T : BaseBean<*>>(layoutResId: Int, data: MutableList<T>) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data) {

    /**
     * 是否全选
     */
    val isSelectAll: Boolean
        get() {
            // An empty list counts as all selected, so this returns true.
            for (bean in data) {
                if (!bean.isChecked) {
                    return false
                }
            }
            return true
        }

    val selects: List<T>
        get() {
            val list: MutableList<T> = ArrayList()
            for (bean in data) {
                if (bean.isChecked) {
                    list.add(bean)
                }
            }
            return list
        }

    /**
     * Like selects, but leaves out checked beans whose isEnable is false.
     */
    val selectsEnable: List<T>
        get() {
            val list: MutableList<T> = ArrayList()
            for (bean in data) {
                if (bean.isChecked && bean.isEnable) {
                    list.add(bean)
                }
            }
            return list
        }

    /**
     * 单选
     */
    fun checkSingle(pos: Int) {
        val bean = data[pos]
        bean.isChecked = !bean.isChecked
        notifyItemChanged(pos)
    }

    /**
     * 全选（主动调用）
     */
    fun checkAll(flag: Boolean) {
        for (bean in data) {
            bean.isChecked = flag
        }
        notifyDataSetChanged()
    }

    /**
     * 全部取消再单选
     */
    fun cancelAllAndCheckSingle(pos: Int) {
        // The bean is read before the reset; after the loop clears it, the toggle always leaves it
        // checked.
        val checkedEntity = data[pos]
        for (bean in data) {
            bean.isChecked = false
        }
        checkedEntity.isChecked = !checkedEntity.isChecked
        // A full refresh is used because any row may have been unchecked.
        notifyDataSetChanged()
    }

}
