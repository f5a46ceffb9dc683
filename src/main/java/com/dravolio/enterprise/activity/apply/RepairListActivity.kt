/*
 * Shows the repair-order lists as ViewPager pages whose number depends on one permission check.
 * onCreate stores the result of AuthorityUtils.checkPermissions(69) in hasRepair before setTopBar
 * and initTableLayout, because both of them read it. With the permission, three fragments sit
 * behind tabs. Without it, only sendFragment is added and the tab group is hidden under a plain
 * title. A tab listener keeps addType in step with the selected tab, and the add button uses it to
 * decide what RepairAddActivity receives.
 */
package com.dravolio.enterprise.activity.apply

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.adapter.FragmentAdapter
import com.dravolio.enterprise.common.AuthorityUtils
import com.dravolio.enterprise.fragment.RepairListFragment
import com.dravolio.enterprise.fragment.RepairTypeFragment
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_repair_all_list.*

//报修单列表页
class RepairListActivity : BaseActivity() {
    private var mAdapter: FragmentAdapter? = null
    val mContext: Context = this
    // Index of the selected tab (0, 1 or 2); it starts at 0 to match the first tab.
    private var addType = 0
    private var titles = arrayOf("我发起的", "我审批的", "处理记录")
    private var mFragments = ArrayList<Fragment>()
    private var hasRepair = true
    private val sendFragment = RepairTypeFragment()
    private val applyFragment = RepairTypeFragment()
    private val serverFragment = RepairListFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_repair_all_list)
        hasRepair= AuthorityUtils.checkPermissions(69)
        setTopBar()
        initTableLayout()
    }

    private fun setTopBar() {
        // With the permission, the tab bar stands in for the toolbar; without it, the page gets a
        // fixed title and no tabs.
        if(hasRepair){
            hideToolBar()
        }else{
            setTopBarTitle("我发起的")
            group_tab.visibility=View.GONE
        }
    }

    private fun initTableLayout() {
        iv_left.setOnClickListener { finish() }
        mAdapter = FragmentAdapter(supportFragmentManager, mFragments, titles)
        iniFragment()
        vp_show.adapter = mAdapter
        vp_show.offscreenPageLimit = if(hasRepair) 3 else 2
        vp_show.setPagingEnabled(false)
        table_layout.setupWithViewPager(vp_show)
        table_layout.addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) { }
            override fun onTabUnselected(tab: TabLayout.Tab) { }
            override fun onTabSelected(tab: TabLayout.Tab) {
                addType=tab.position
                // Tab 1 hides the add button; tab 0 labels it with text_repairs_add and any other
                // tab with text_repairs_log_add.
                ll_repair_add.visibility=if (addType==1) View.GONE else View.VISIBLE
                tv_repair_add.text = getString(if(addType==0) R.string.text_repairs_add else R.string.text_repairs_log_add)
            }
        })
        ll_repair_add.setOnClickListener {
            val bundle=Bundle()
            // Maps the tab to the extra: tab 2 sends 1 and tab 0 sends 0, since tab 1 has the
            // button hidden.
            bundle.putInt("addType",if(addType==2) 1 else 0)
            startActivity(RepairAddActivity::class.java,bundle)
        }
    }

    private fun iniFragment() {
        mFragments.add(sendFragment)
        // applyFragment and serverFragment get pageType 1 and 2; sendFragment is added with no
        // arguments.
        if(hasRepair){
            val bundle1=Bundle().apply {
                putInt("pageType",1)
            }
            applyFragment.arguments=bundle1
            mFragments.add(applyFragment)
            val bundle2=Bundle().apply {
                putInt("pageType",2)
            }
            serverFragment.arguments=bundle2
            mFragments.add(serverFragment)
        }
    }
}
