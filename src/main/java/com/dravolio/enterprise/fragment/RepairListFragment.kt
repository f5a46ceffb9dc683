/*
 * Shows one paged, pull-to-refresh list of repair records, filtered by the repairType and pageType
 * read from the fragment arguments. initView wires the adapter, the refresh layout and load-more,
 * and initData shows the spinner and starts the first load. refresh resets PageInfo and turns
 * load-more off. Each successful response either replaces or appends the list items, then decides
 * whether more pages exist, advances the page and, unless pageType is 2, posts the parsed
 * ApplyBean on the RxBus. Some bus keys from elsewhere trigger a refresh or only stop the spinner,
 * and tapping a card opens the detail screen.
 */
package com.dravolio.enterprise.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.apply.RepairDetailActivity
import com.dravolio.enterprise.adapter.RepairAdapter
import com.dravolio.enterprise.api.ApplyApi
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.ApplyInfo
import com.dravolio.enterprise.model.PageInfo
import com.dravolio.enterprise.model.apply.ApplyBean
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.widgets.EmptyStatusView
import com.orhanobut.logger.Logger
import com.trello.rxlifecycle3.android.FragmentEvent
import kotlinx.android.synthetic.main.view_list.*

/**
 * @Description:    报修列表
 * @repairType:   0 全部 1 待审批 2 已通过 3 不通过
 */
class RepairListFragment : LazyLoadFragment() {
    // Passed to the API, the adapter and the detail screen, and it picks the bus key: 0 posts 551,
    // 2 posts nothing, and any other value posts 552.
    private var pageType = 0
    private var repairType = 0 //0 全部 1 待审批 2 已通过 3 不通过
    // Holds the page to request; refresh resets it and every successful response advances it.
    private val pageInfo = PageInfo()
    var repairList = ArrayList<ApplyInfo>()
    private lateinit var mAdapter: RepairAdapter
    // Only set by the item click listener, so actionDetail may only run after a click has filled
    // it.
    private lateinit var applyInfo: ApplyInfo
    override fun setLayoutId(): Int {
        return R.layout.view_list
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // getInt returns 0 for a missing key, so a fragment without arguments lists repairType 0
        // with pageType 0.
        arguments?.let {
            repairType = it.getInt("repairType")
            pageType = it.getInt("pageType")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initData() {
        swipe_refresh.isRefreshing = true
        refresh()
    }

    private fun refresh() {
        // Load-more stays off until onHandleSuccess turns it back on, so a scroll cannot load a
        // later page while the reset first page is still being fetched.
        mAdapter.loadMoreModule!!.isEnableLoadMore = false
        pageInfo.reset()
        loadRepairList()

    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule!!.setOnLoadMoreListener {
            loadRepairList()
        }
        mAdapter.loadMoreModule!!.isAutoLoadMore = true
        // When the first page does not fill the screen, load-more is not started automatically.
        mAdapter.loadMoreModule!!.isEnableLoadMoreIfNotFullPage = false
    }

    private fun loadRepairList() {
        showLoading()
        // Requests whatever page pageInfo holds now, and bindUntilEvent stops results from
        // arriving after the fragment is destroyed.
        ApplyApi.getInstance().getRepairList(
            pageInfo.page, pageInfo.PAGE_SIZE, repairType, pageType
        )
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object : BaseObserver<String?>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    swipe_refresh.isRefreshing = false
                    mAdapter.loadMoreModule!!.isEnableLoadMore = true
                    val applyBean: ApplyBean = ApplyBean.objectFromData(obj.toString())
                    val list = applyBean.list
                    // Checked before nextPage below, so only the first response after a reset
                    // replaces the items and all later ones append.
                    if (pageInfo.isFirstPage()) {
                        mAdapter.setNewData(list)
                    } else {
                        mAdapter.addData(list!!)
                    }
                    // With a page size of 10, a reply of 7 items ends loading for good, while a
                    // reply of 10 marks this load complete and allows the next one.
                    if (list!!.size < pageInfo.PAGE_SIZE) {
                        mAdapter.loadMoreModule!!.loadMoreEnd(false)
                    } else {
                        mAdapter.loadMoreModule!!.loadMoreComplete()
                    }
                    // The page advances even after a short last page, and refresh resets it.
                    pageInfo.nextPage()
                    hideLoading()
                    if (pageType == 2)
                        return
                    RxBus.getDefault().post(
                        RxBusEvent(
                            if (pageType == 0) 551 else 552,
                            applyBean
                        )
                    )
                }
            })
    }

    override fun initView() {
        Logger.e(repairType.toString())
        initAdapter()
        initRefreshLayout()
        initLoadMore()
    }

    private fun initAdapter() {
        mAdapter = RepairAdapter(repairList, pageType)
        rv_list.layoutManager = LinearLayoutManager(mContext)
        rv_list.adapter = mAdapter
        mAdapter.setEmptyView(getEmpty())
        mAdapter.addChildClickViewIds(R.id.cv_content)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            applyInfo = (adapter.data as ArrayList<ApplyInfo>)[position]
            when (view.id) {
                R.id.cv_content -> actionDetail()
            }
        }
    }

    private fun getEmpty(): EmptyStatusView {
        val emptyStatusView = EmptyStatusView(mContext)
        emptyStatusView.setIvEmpty(R.drawable.ic_empty_repairs)
        emptyStatusView.setTvEmptyTop(R.string.text_list_empty)
        return emptyStatusView
    }

    private fun actionDetail() {
        val bundle = Bundle().apply {
            putInt("repairId", applyInfo.repairId)
            putInt("pageType", pageType)
        }
        startActivity(RepairDetailActivity::class.java, bundle)
    }


    private fun initRefreshLayout() {
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color))
        swipe_refresh.setOnRefreshListener {
            refresh()
        }
    }

    // Keys 539, 540, 543, 550 and 553 reload from the first page, while 528 only hides the
    // spinner.
    override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        when (event!!.rxBusKey) {
            543, 550, 553 -> {
                refresh()
            }
            528 -> swipe_refresh.isRefreshing = false
            539, 540 -> refresh()
        }
    }

    override fun fragmentStatus(visible: Boolean) {

    }
}
