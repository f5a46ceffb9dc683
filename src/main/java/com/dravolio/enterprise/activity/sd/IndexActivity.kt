/*
 * Shows the user's bound smart-device merchants as tabs over a ViewPager2, one IndexFragment per
 * merchant. loadSmartMerchants fetches the list and keeps only entries with bind == 1.
 * showMerchants then rebuilds the parallel lists merchants, addIds, fragments and
 * fragmentHashCodes, plus tabs, and notifies MerchantAdapter, which reads those same lists by
 * reference. RxBus events either trigger a full reload, remove one merchant in place through
 * delMerchant, or move the add-device button. The page callback keeps currPos and brandId in step
 * with the selected page, and actionDevices passes that merchant to the device screen.
 */
package com.dravolio.enterprise.activity.sd

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.SmartDeviceApi
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.fragment.sd.IndexFragment
import com.dravolio.enterprise.model.sd.SmartMerchant
import com.dravolio.enterprise.utils.ScreenUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_sd_index.*
import java.io.Serializable

class IndexActivity : BaseActivity() {

    /**
     * Index of the selected page; delMerchant also overwrites it through getCurrPos before
     * removing that index.
     */
    private var currPos: Int = 0
    /**
     * Set on page selection or from an 11013/11014 event; showMerchants compares each merchant's
     * brandId against it to decide which fragment gets currTabIndex.
     */
    private var brandId: Int = 1
    private var currTabIndex: Int = 0
    var merchantAdapter: MerchantAdapter? = null

    private val mContext: Context = this

    /**
     * Assigned only in showMerchants. The adapter starts with zero items, so the mediator asks for
     * no titles before this is set.
     */
    lateinit var tabs: Array<String?>
    var fragments = ArrayList<Fragment>()
    var fragmentHashCodes = ArrayList<@JvmSuppressWildcards Int>()
    var merchants = ArrayList<SmartMerchant>()

    /**
     * Brand ids of the bound merchants, handed to MerchantAddActivity; once it holds three ids,
     * adding is refused.
     */
    private val addIds = ArrayList<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_sd_index)
        initTopBar()
        initView()
        loadSmartMerchants()
    }

    fun initTopBar() {
        setTopBarTitle(R.string.text_index_sd)
        setRightText(R.string.text_sd_add_merchant)
    }

    override fun onRightClick() {
        super.onRightClick()
        actionAddMerchant()
    }

    private fun actionAddMerchant() {
        if (addIds.size == 3) {
            ToolUtils.Toast_S("暂未开通更多商户，敬请期待！")
            return
        }
        val paramBundle = Bundle()
        paramBundle.putIntegerArrayList("addIds", addIds)
        startActivity(MerchantAddActivity::class.java, paramBundle)
    }

    private fun actionDevices() {
        // With no merchants, currPos would index an empty list.
        if (merchants.size == 0) {
            return
        }
        val paramBundle = Bundle()
        paramBundle.putSerializable("brandDevices", merchants.get(currPos).brandDevice as Serializable)
        paramBundle.putSerializable("devices", merchants.get(currPos).deviceList as Serializable)
        paramBundle.putInt("brandId", brandId)
        startActivity(CustomsActivity::class.java, paramBundle)
    }

    fun initView() {
        merchantAdapter =
            MerchantAdapter(supportFragmentManager, lifecycle, fragments, fragmentHashCodes)
        // -1 is ViewPager2's default offscreen limit value, so page retention is left to the
        // underlying RecyclerView.
        vp_show.offscreenPageLimit = -1
        vp_show.adapter = merchantAdapter
        // Swiping is off, so pages change only through tab taps.
        vp_show.isUserInputEnabled = false
        // The mediator rebuilds the tabs whenever the adapter notifies, reading tabs by position.
        // tabs must therefore hold count entries before each notify, which showMerchants ensures.
        TabLayoutMediator(
            table_layout,
            vp_show
        ) { tab: TabLayout.Tab, position: Int -> tab.text = tabs[position] }.attach()
        vp_show.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currPos = position
                // The callback can fire while the list is still empty.
                if (merchants.size == 0) {
                    return
                }
                brandId = merchants[position].brandId;
                // For brandId 3 the add-device button is hidden.
                tv_add_device.visibility = if (brandId == 3) View.GONE else View.VISIBLE
                // fragments is index-aligned with merchants, so currPos picks the newly selected
                // merchant's fragment.
                if (fragments.isNotEmpty()) {
                    (fragments[currPos] as IndexFragment).showMerchantInfo()
                }
            }
        })
        tv_add_merchant.setOnClickListener { actionAddMerchant() }
        tv_add_device.setOnClickListener { actionDevices() }
    }

    private fun loadSmartMerchants() {
        showLoading()
        // Runs the request off the main thread and delivers the result on it. It is bound to
        // DESTROY so the result never touches views after the activity is gone.
        SmartDeviceApi.getInstance().smartMerchants
            .compose(RxSchedulers.io_main())
            .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(`object`: Any) {
                    // Cleared first so that a reload does not append duplicates.
                    merchants.clear()
                    val allSmartMerchants = Gson().fromJson<ArrayList<SmartMerchant>>(
                        `object`.toString(),
                        object : TypeToken<List<SmartMerchant>>() {}.type
                    )
                    for (smartMerchant in allSmartMerchants) {
                        // Unbound merchants are dropped, so they get no tab, no fragment and no
                        // entry in addIds.
                        if (smartMerchant.bind == 1) {
                            merchants.add(smartMerchant)
                        }
                    }

                    showMerchants()
                    hideLoading()

                }
            })
    }

    private fun showMerchants() {
        // Example: 1 merchant hides the tabs, 3 shows them fixed, and 5 shows them scrollable.
        setTabStatus()
        val count = merchants.size
        addIds.clear()
        ll_empty.visibility = if (count == 0) View.VISIBLE else View.GONE
        // Fresh fragment instances get new hash codes and so new item ids. FragmentStateAdapter
        // then finds the old ids missing and discards the old pages instead of reusing their
        // state.
        fragments.clear()
        fragmentHashCodes.clear()
        tabs = arrayOfNulls<String>(count)
        if (count > 0) {
            for (i in  0 until count) {
                val smartMerchant: SmartMerchant = merchants[i]
                addIds.add(smartMerchant.brandId)
                tabs[i] = smartMerchant.brandName
                fragments.add(
                    IndexFragment.newInstance(
                        smartMerchant,
                        if (smartMerchant.brandId == brandId) currTabIndex else 0
                    )
                )
                // The hashCode of the page's own IndexFragment is stored here. The list stays
                // index-aligned with fragments, so removals must hit both at the same position.
                fragmentHashCodes.add(fragments[i].hashCode())
            }
        }
        if (null != merchantAdapter) {
            (merchantAdapter as MerchantAdapter).notifyDataSetChanged()
        }
    }

    private fun setTabStatus() {
        val count = merchants.size
        table_layout.visibility = if (count > 1) View.VISIBLE else View.GONE
        table_layout.tabMode = if (count > 4) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
    }

    override fun acceptRxBus(rxBusEvent: RxBusEvent<*>?) {
        super.acceptRxBus(rxBusEvent)
        // A null event throws here.
        val rxBusKey: Int = rxBusEvent!!.rxBusKey
        if (rxBusKey == 11000
            || rxBusKey == 11009
            || rxBusKey == 11003
            || rxBusKey == 11004
            || rxBusKey == 11005
        ) {
            loadSmartMerchants()
            return
        }
        if (rxBusKey == 11013 || rxBusKey == 11014) {
            // Replaces the activity's intent with the event's Intent; missing extras fall back to
            // the current brandId and currTabIndex.
            intent = rxBusEvent.getRxBusData() as Intent
            brandId = intent.getIntExtra("brandId", brandId)
            currTabIndex = intent.getIntExtra("currTabIndex", currTabIndex)
            loadSmartMerchants()
            return
        }
        if (rxBusKey == 11002) {
            // This event carries the brand id to remove.
            val delBrandId = rxBusEvent.rxBusData as Int
            delMerchant(delBrandId)
            return
        }
        if (rxBusKey == 11019) {
            val flag = rxBusEvent.rxBusData as Boolean
            changeAddPos(flag)
            return
        }
    }

    private fun delMerchant(delBrandId: Int) {
        // The index found for the brand is removed from all four parallel lists at once, so they
        // stay aligned.
        getCurrPos(delBrandId)
        merchants.removeAt(currPos)
        addIds.removeAt(currPos)
        fragments.removeAt(currPos)
        fragmentHashCodes.removeAt(currPos)
        if (null != merchantAdapter) {
            (merchantAdapter as MerchantAdapter).notifyItemRemoved(currPos)
        }
        setTabStatus()
        // count is the last index. With 3 merchants left, tabs 0 to 2 are relabelled by position,
        // assuming the mediator has already removed the deleted tab.
        val count = merchants.size - 1
        if (count >= 0) {
            for (i in 0 ..count) {
                val smartMerchant: SmartMerchant = merchants[i]
                val tab: TabLayout.Tab = table_layout.getTabAt(i)!!
                tab.text = smartMerchant.brandName
            }
        }
        // Only the empty view is shown here; setTabStatus has already hidden the tabs.
        if (merchants.size == 0) {
            ll_empty.visibility = View.VISIBLE
        }
    }

    /**
     * Linear search in which the first match wins. The result goes into currPos rather than being
     * returned, and currPos is left untouched if nothing matches.
     */
    private fun getCurrPos(delBrandId: Int) {
        val count = merchants.size - 1
        if (count >= 0) {
            for (i in 0..count) {
                val smartMerchant: SmartMerchant = merchants[i]
                if (smartMerchant.brandId == delBrandId) {
                    currPos = i
                    break
                }
            }
        }
    }

    @SuppressLint("ResourceType")
    private fun changeAddPos(flag: Boolean) {
        // The button is sized 60 by 45 dp.
        val lp = ConstraintLayout.LayoutParams(
            ScreenUtils.dip2px(mContext, 60f),
            ScreenUtils.dip2px(mContext, 45f)
        )
        tv_add_device.gravity = Gravity.CENTER
        lp.rightToRight = R.id.cl_content
        lp.topToTop = R.id.tv1
        // The button sits 120 dp below tv1's top when flag is true and 60 dp otherwise, aligned to
        // cl_content's right edge. The whole LayoutParams object is replaced, so any earlier
        // constraints on the button are lost.
        lp.topMargin = ScreenUtils.dip2px(mContext, if (flag) 120f else 60f)
        tv_add_device.layoutParams = lp
    }

    /**
     * Holds the activity's lists rather than copies, so edits made there show up on the next
     * notify.
     */
    class MerchantAdapter(
        fragmentManager: FragmentManager?,
        lifecycle: Lifecycle?,
        var fragments: List<Fragment>,
        var fragmentHashCodes: List<@JvmSuppressWildcards Int>,
    ) : FragmentStateAdapter(fragmentManager!!, lifecycle!!) {
        override fun createFragment(position: Int): Fragment {
            // Returns the prebuilt instance instead of creating one, so each page keeps the
            // merchant and tab index it was built with.
            return fragments!![position]
        }

        override fun getItemCount(): Int {
            return fragments!!.size
        }

        /**
         * The item id is the fragment's hashCode, the same value stored in fragmentHashCodes. A
         * page's state is kept only while that code is still in the list.
         */
        override fun getItemId(position: Int): Long {
            return fragments!![position].hashCode().toLong()
        }

        fun containsItem(itemId: Int): Boolean {
            return fragmentHashCodes!!.contains(itemId)
        }

        /**
         * ViewPager2 asks with Long ids; the ids come from Int hash codes, so narrowing back to
         * Int is lossless.
         */
        override fun containsItem(itemId: Long): Boolean {
            return containsItem(itemId.toInt())
        }
    }
}
