/*
 * Hosts four RepairListFragment tabs in a ViewPager with swiping turned off, giving each tab its
 * index as repairType and sharing this fragment's pageType. initView builds the FragmentAdapter
 * from mFragments and titles, fills mFragments, then attaches the adapter to the ViewPager and the
 * tab layout. The lists post 551 or 552 events carrying an ApplyBean, and the second tab title is
 * rewritten with its waitCount.
 */
package com.dravolio.enterprise.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.dravolio.enterprise.R
import com.dravolio.enterprise.adapter.FragmentAdapter
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.model.apply.ApplyBean
import kotlinx.android.synthetic.main.fragment_repair_type.*

/**
 * @Description:    报修类型切换
 */
class RepairTypeFragment : LazyLoadFragment() {
    private var pageType = 0

    override fun setLayoutId(): Int {
        return R.layout.fragment_repair_type
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            pageType = it.getInt("pageType")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    // Index 1 is rewritten by adapterChange, so the tab positions must keep matching repairType 0
    // to 3.
    private val titles = arrayOf("全部", "待审批 0", "已通过", "不通过")
    private val mFragments = ArrayList<Fragment>()
    private var mAdapter: FragmentAdapter? = null
    private fun iniFragment() {
        for (i in 0..3) {
            val bundle = Bundle().apply {
                putInt("repairType", i)
                putInt("pageType", pageType)
            }
            val fragment = RepairListFragment().apply {
                arguments = bundle
            }
            mFragments.add(fragment)
        }
    }

    override fun initData() {

    }

    override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        when (event!!.rxBusKey) {
            // A list with pageType 0 posts 551 and any other posting list uses 552, so a host with
            // pageType 1 reacts only to 552.
            551 -> adapterChange(0, event.rxBusData as ApplyBean)
            552 -> adapterChange(1, event.rxBusData as ApplyBean)
        }
    }


    fun adapterChange(type: Int, bean: ApplyBean) {
        if (pageType != type) {
            return
        }
        titles[1] = "待审批 ${bean.waitCount}"
        mAdapter!!.notifyDataSetChanged()
    }

    override fun initView() {
        // The adapter gets mFragments while it is still empty, and iniFragment fills it before the
        // ViewPager receives the adapter.
        mAdapter = FragmentAdapter(childFragmentManager, mFragments, titles)
        iniFragment()
        vp_show.adapter = mAdapter
        // With four pages, a limit of 3 keeps every tab alive, so each list loads and receives bus
        // events even when it is not shown.
        vp_show.offscreenPageLimit = 3
        vp_show.setPagingEnabled(false)
        table_layout.setupWithViewPager(vp_show)
    }

    override fun fragmentStatus(visible: Boolean) {

    }

}
