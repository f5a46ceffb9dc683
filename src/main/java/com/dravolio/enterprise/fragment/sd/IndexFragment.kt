/*
 * Shows one smart-device merchant as a header card and a tab strip over a ViewPager2 with one
 * HouseFragment page per device. The header card has a brand label and two name/value lines that
 * can be expanded or collapsed. newInstance packs the merchant and the starting tab into the
 * fragment arguments. onCreateView unpacks them and builds the tab titles and page fragments
 * before layout inflation, and initView then wires the adapter, the tab mediator and the click
 * listeners. currTabIndex follows the selected page, and isShow mirrors the show/hide flag held in
 * Config, which showMerchantInfo rereads on every call.
 */
package com.dravolio.enterprise.fragment.sd

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseFragment
import com.dravolio.enterprise.activity.sd.MerchantAddActivity
import com.dravolio.enterprise.common.Config
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.model.sd.SmartMerchant
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.utils.ScreenUtils
import com.dravolio.enterprise.widgets.textView.ShapeTextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Argument keys. actionMerChant reuses the literal "smartMerchant" for the bundle it passes on.
 */
private const val ARG_PARAM1 = "smartMerchant"
private const val ARG_PARAM2 = "currTabIndex"

/**
 * A simple [Fragment] subclass.
 * Use the [IndexFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class IndexFragment : BaseFragment() {
    /**
     * Starts as the tab from the arguments and is then overwritten by the page callback, so it
     * always holds the last selected page.
     */
    private var currTabIndex: Int = 0
    /**
     * Local copy of Config.isShowSmartMerchant(). The icon click writes its negation back to
     * Config.
     */
    private var isShow = false
    private var smartMerchant: SmartMerchant? = null
    var mAdapter: SmartDeviceAdapter? = null
    lateinit var tabs: Array<String>
    /**
     * Indexed by brandId - 1, so brandId must be 1 to 3.
     */
    var nameLabels = arrayOf("蜂电商户信息", "云丁商户信息", "通通锁商户信息")
    /**
     * Holds the page fragments, in the same order as tabs.
     */
    var fragments: ArrayList<Fragment> = ArrayList()
    private val activeColor = Color.parseColor("#ffffff")
    private val normalColor = Color.parseColor("#232326")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without arguments, tabs stays uninitialized and fragments stays empty.
        arguments?.let {
            smartMerchant = it.getSerializable(ARG_PARAM1) as SmartMerchant?
            currTabIndex = it.getInt(ARG_PARAM2)
            // There is one title slot per device, so three devices give three tabs and three
            // pages.
            tabs = Array(smartMerchant!!.deviceList.size) { "" }
            // Clearing first keeps a repeated onCreateView on this instance from appending a
            // second set of pages.
            fragments.clear()
            for (i in 0 until smartMerchant!!.deviceList.size) {
                val customDeviceName = smartMerchant!!.deviceList[i]
                // Each page gets its own index, the brand id and the whole device list. The cast
                // requires deviceList to be an ArrayList at runtime.
                fragments.add(
                    HouseFragment.newInstance(
                        i,
                        smartMerchant!!.brandId,
                        smartMerchant!!.deviceList as ArrayList<SmartMerchant.CustomDevice>
                    )
                )
                // A device named "Lock" with bindCount 5 gets the tab title "Lock 5".
                tabs[i] = customDeviceName.customDeviceName + " " + customDeviceName.bindCount
            }

        }
        // Inflation is left to BaseFragment, which runs after the fields above are filled.
        return super.onCreateView(inflater, container, savedInstanceState)
    }
    override fun initView() {
        var tvMerchantType = requireView().findViewById<TextView>(R.id.tv_merchant_type)
        // For example, brandId 2 selects the second label.
        tvMerchantType.text = nameLabels[smartMerchant!!.brandId - 1]
        showMerchantInfo()
        mAdapter = SmartDeviceAdapter(childFragmentManager, lifecycle, fragments)
        requireView().findViewById<ViewPager2>(R.id.vp_show).adapter = mAdapter
        // Swiping is off, so pages change only through tab taps or currentItem.
        requireView().findViewById<ViewPager2>(R.id.vp_show).isUserInputEnabled = false
        requireView().findViewById<ViewPager2>(R.id.vp_show).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currTabIndex = position
            }
        })
        // attach() needs the adapter already set on the pager, which is why the adapter assignment
        // comes first. The lambda runs once per position to build that tab's view.
        TabLayoutMediator(
            requireView().findViewById(R.id.table_layout),
            requireView().findViewById<ViewPager2>(R.id.vp_show)
        ) { tab: TabLayout.Tab, i: Int ->//绑定
            val tabView = TextView(context)
            tabView.background = CommonUtils.getDrawable(R.drawable.bg_white_blue_status)
            //创建状态选择器  ("attr值","对应的值")
            val states = arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf()
            )
            val colors = intArrayOf(
                activeColor,
                normalColor
            )

            // With these states, the selected tab's text is white and the other tabs' text is
            // dark.
            val colorStateList = ColorStateList(states, colors)
            tabView.setTextColor(colorStateList)
            tabView.setPadding(30, 20, 30, 20)
            tabView.text = tabs[i]
            tab.customView = tabView


        }.attach()
        // Set after attach, so the tab strip highlights the same starting page.
        requireView().findViewById<ViewPager2>(R.id.vp_show).currentItem = currTabIndex

        requireView().findViewById<ImageView>(R.id.iv_show).setOnClickListener {
            // Stores the flipped flag, then redraws from Config so isShow and the UI agree.
            Config.showSmartMerchant(!isShow)
            showMerchantInfo()
        }

        requireView().findViewById<TextView>(R.id.tv_update).setOnClickListener {
            actionMerChant()
        }
    }

    fun showMerchantInfo() {
        // Returns early when the view does not exist yet or has been destroyed.
        if (view?.findViewById<ImageView>(R.id.iv_show) == null) {
            return
        }
        isShow = Config.isShowSmartMerchant()
        requireView().findViewById<ImageView>(R.id.iv_show).background = CommonUtils.getDrawable(
            when (isShow) {
                true -> R.drawable.ic_show_balance
                else -> R.drawable.ic_hide_balance
            })
        var tvMerchantName = requireView().findViewById<TextView>(R.id.tv_merchant_name)
        tvMerchantName.text = smartMerchant!!.bindName1 + ": " + smartMerchant!!.bindValue1
        var tvMerchantSecret = requireView().findViewById<TextView>(R.id.tv_merchant_secret)
        tvMerchantSecret.text = smartMerchant!!.bindName2 + ": " + smartMerchant!!.bindValue2
        requireView().findViewById<Group>(R.id.group_info).visibility =
            if (isShow) View.VISIBLE else View.GONE
        // The card is 100dp tall when expanded and 40dp when collapsed, with 14dp side margins
        // either way.
        val params = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ScreenUtils.dip2px(mContext, if (isShow) 100f else 40f)
        )
        params.leftMargin = ScreenUtils.dip2px(mContext, 14f)
        params.rightMargin = ScreenUtils.dip2px(mContext, 14f)
        requireView().findViewById<ShapeTextView>(R.id.bg_merchant).layoutParams =
            params

        // Broadcasts the new visibility with event code 11019 on each redraw, including the first
        // one from initView.
        RxBus.getDefault().post(RxBusEvent(11019, isShow))
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_index
    }

    /**
     * Opens MerchantAddActivity with the current merchant.
     */
    private fun actionMerChant() {
        val bundle = Bundle()
        bundle.putSerializable("smartMerchant", smartMerchant)
        startActivity(MerchantAddActivity::class.java, bundle)
    }

    /**
     * Serves the prebuilt fragments instead of creating new ones, so each page keeps the arguments
     * set in onCreateView.
     */
    class SmartDeviceAdapter(
        fragmentManager: FragmentManager?,
        lifecycle: Lifecycle?,
        var fragments: List<Fragment>
    ) :
        FragmentStateAdapter(fragmentManager!!, lifecycle!!) {
        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }

        override fun getItemId(position: Int): Long {
            // The id comes from the fragment instance's hashCode, so the adapter treats each held
            // fragment as a distinct item; containsItem is overridden below to match these ids.
            return fragments[position].hashCode().toLong()
        }

        /**
         * FragmentStateAdapter uses this to decide which saved fragments still belong to the list.
         * An id is found only if some current fragment has the same hash.
         */
        override fun containsItem(itemId: Long): Boolean {
            return fragments.any { it.hashCode().toLong() == itemId }
        }

    }

    companion object {
        @JvmStatic
        fun newInstance(smartMerchant: SmartMerchant, currTabIndex: Int): IndexFragment {
            val fragment = IndexFragment()
            val args = Bundle()
            args.putSerializable(ARG_PARAM1, smartMerchant)
            args.putInt(ARG_PARAM2, currTabIndex)
            fragment.arguments = args
            return fragment
        }
    }
}
