/*
 * Shows lease applications as tabbed ViewPager pages, with one ThrowaLeaseFragment per tab.
 * onCreate sets isRequest to true only for user type 2 without permission 70. That flag sets the
 * tab titles, the number of fragments and the offscreen limit: four tabs when true, three
 * otherwise. An RxBus event with key 549 later rewrites the titles with counts taken from an
 * ApplyBean.
 */
package com.dravolio.enterprise.activity.apply

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.adapter.FragmentAdapter
import com.dravolio.enterprise.common.AuthorityUtils
import com.dravolio.enterprise.common.Config
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.fragment.ThrowaLeaseFragment
import com.dravolio.enterprise.model.apply.ApplyBean
import kotlinx.android.synthetic.main.activity_repair_list.*

class ThrowLeaseListActivity : BaseActivity() {
    private var mAdapter: FragmentAdapter? = null
    val mContext: Context = this
    private var titles = arrayOf("全部", "待审批", "不通过", "通过")
    private var mFragments = ArrayList<Fragment>()
    var isRequest: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_repair_list)
        setTopBarTitle(R.string.text_index_throw_lease)
        isRequest=Config.getUserInfo().userType == 2 && !AuthorityUtils.checkPermissions(70)
        initTableLayout()
    }

    private fun initTableLayout() {
        // Swaps in the three-title array before the adapter is built, so that titles matches the
        // three fragments made below.
        if(!isRequest){
            titles = arrayOf("全部", "待审批", "已审批")
        }
        mAdapter = FragmentAdapter(supportFragmentManager, mFragments, titles)
        iniFragment()
        vp_show.adapter = mAdapter
        vp_show.offscreenPageLimit = if (isRequest) 4 else 3
        table_layout.setupWithViewPager(vp_show)
    }

    private fun iniFragment() {
        val count: Int = if (isRequest) 3 else 2
        // The range is inclusive: count 3 makes paths 0 to 3 (four fragments), and count 2 makes
        // paths 0 to 2 (three fragments).
        for (index in 0..count) {
            val bundle = Bundle().apply {
                putBoolean("isRequest", isRequest)
                putInt("path", index)
            }
            val throwaLeaseFragment = ThrowaLeaseFragment()
            throwaLeaseFragment.arguments = bundle
            mFragments.add(throwaLeaseFragment)
        }
    }

    override fun acceptRxBus(rxBusEvent: RxBusEvent<*>?) {
        super.acceptRxBus(rxBusEvent)
        // A null event throws here, and data for key 549 that is not an ApplyBean fails the cast.
        when (rxBusEvent!!.rxBusKey) {
            549 -> {
                val bean=rxBusEvent.rxBusData as ApplyBean
                if (isRequest) {
                    // Entries are overwritten in place; for example, count 12 gives "全部 12". The
                    // tab labels change only if FragmentAdapter reads this same array when it is
                    // notified.
                    titles[0] = "全部 ${bean.count}"
                    titles[1] = "待审批 ${bean.waitCount}"
                    titles[2] = "不通过 ${bean.noPassCount}"
                    titles[3] = "通过 ${bean.passCount}"
                } else {
                    titles[0] = "全部 ${bean.count}"
                    titles[1] = "待审批 ${bean.waitCount}"
                    titles[2] = "已审批 ${bean.processedCount}"
                }
                mAdapter!!.notifyDataSetChanged()
            }
        }
    }
}
