/*
 * Shows a two-tab pager for one room's smart lock: a password management tab and an unlock record
 * tab. onCreate reads roomId and brandId from the launching intent before initTableLayout runs, so
 * the Bundle built there carries the values just read. Both fragments receive those values as
 * arguments, and the TabLayout takes its tab labels from the adapter through setupWithViewPager.
 */
package com.dravolio.enterprise.activity.room

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.adapter.FragmentAdapter
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.fragment.RoomSmartLockLogFragment
import com.dravolio.enterprise.fragment.RoomSmartLockManagerFragment
import com.dravolio.enterprise.widgets.CustomViewPager
import com.google.android.material.tabs.TabLayout

class RoomSmartLockActivity : BaseActivity() {

    private var mAdapter: FragmentAdapter? = null
    /**
     * Falls back to 0 when the intent has no "roomId" extra.
     */
    var roomId = 0
    val mContext: Context = this
    /**
     * Starts at 2 and stays 2 when the intent has no "brandId" extra.
     */
    var brandId = 2
    /**
     * Labels are matched by position to mFragments, so the first title names the manager fragment
     * and the second names the log fragment, following the order they are added.
     */
    private var titles = arrayOf("密码管理", "开门记录")
    private val mFragments = java.util.ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_room_smart_lock)
        roomId = intent.getIntExtra("roomId", 0)
        brandId = intent.getIntExtra("brandId", 2)
        setTopBarTitle(R.string.text_room_smart_lock)
        initTableLayout()
    }

    private fun initTableLayout() {
        mAdapter = FragmentAdapter(supportFragmentManager, mFragments, titles)
        val roomSmartLockFragment = RoomSmartLockManagerFragment()
        val roomSmartLockLogFragment = RoomSmartLockLogFragment()
        val bundle = Bundle()
        bundle.putInt("roomId", roomId)
        bundle.putInt("brandId", brandId)
        roomSmartLockFragment.arguments = bundle
        // One Bundle instance is shared as the arguments of both fragments.
        roomSmartLockLogFragment.arguments = bundle
        mFragments.add(roomSmartLockFragment)
        mFragments.add(roomSmartLockLogFragment)
        val vp = findViewById<CustomViewPager>(R.id.vp_show)
        vp.adapter = mAdapter
        val tab = findViewById<TabLayout>(R.id.table_layout)
        // Builds the tabs from the pager's adapter, which requires the adapter to be set first.
        tab.setupWithViewPager(vp)
    }

    override fun acceptRxBus(rxBusEvent: RxBusEvent<*>) {
        super.acceptRxBus(rxBusEvent)
    }
}
