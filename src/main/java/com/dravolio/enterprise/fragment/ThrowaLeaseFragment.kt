/*
 * Shows a paged, pull-to-refresh list of lease-abandonment records in a RecyclerView. Tapping a
 * card opens its detail screen. refresh() resets paging and calls loadRepairList(), which fetches
 * one page via ApplyApi. The success callback fills or extends the adapter, sets the load-more
 * state, advances the page and posts the parsed result on RxBus. Swipe gestures, load-more
 * scrolling and certain RxBus keys all re-enter this same path, and initView must have built
 * mAdapter before initData starts the first load.
 */
package com.dravolio.enterprise.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.apply.ThrowLeaseDetailActivity
import com.dravolio.enterprise.adapter.ThrowALeaseAdapter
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
import com.trello.rxlifecycle3.android.FragmentEvent
import kotlinx.android.synthetic.main.view_list.*

/**
 * 暂时弃租
 */
class ThrowaLeaseFragment : LazyLoadFragment() {
    // isRequest and path go to every list request, isRequest also goes to the adapter, and
    // isRequest selects detailType when opening a record.
    var isRequest = false
    var path = 0

    private lateinit var mAdapter: ThrowALeaseAdapter
    // Paging cursor: reset by refresh(), advanced only after a successful page, so a failed
    // request leaves the next load on the same page.
    private val pageInfo = PageInfo()
    private lateinit var applyInfo: ApplyInfo
    var repairList = ArrayList<ApplyInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        arguments?.let {
            // Missing arguments leave isRequest false and path 0.
            isRequest = it.getBoolean("isRequest",false)
            path = it.getInt("path")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun setLayoutId(): Int {
        return R.layout.view_list
    }

    override fun fragmentStatus(isVisible: Boolean) {

    }

    override fun initData() {
        swipe_refresh.isRefreshing = true
        refresh()
    }

    private fun refresh() {
        // Load-more stays off while page one reloads, so a scroll cannot request a later page
        // mid-refresh; onHandleSuccess turns it back on.
        mAdapter.loadMoreModule!!.isEnableLoadMore = false
        pageInfo.reset()

        loadRepairList()
    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule!!.setOnLoadMoreListener { loadRepairList() }
        mAdapter.loadMoreModule!!.isAutoLoadMore = true
        // A first page too short to fill the screen does not trigger load-more by itself.
        mAdapter.loadMoreModule!!.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * 加载弃租列表
     */
    private fun loadRepairList() {
        showLoading()
        val observable =
            ApplyApi.getInstance().getThrowaLeaseList(
                pageInfo.page,
                pageInfo.PAGE_SIZE,
                isRequest,
                path
            )
        val mObservable =
            observable.compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
        mObservable.subscribe(object :
            BaseObserver<String?>(mContext) {
            override fun onHandleSuccess(obj: Any) {
                swipe_refresh.isRefreshing = false
                mAdapter.loadMoreModule!!.isEnableLoadMore = true
                val bean = ApplyBean.objectFromData(obj.toString())
                val list = bean.list
                // The first page replaces the adapter data and later pages are appended.
                if (pageInfo.isFirstPage()) {
                    mAdapter.setNewData(list)
                } else {
                    mAdapter.addData(list!!)
                }
                // A short page means there is no more data. With a page size of 10, a reply of 7
                // items ends paging, while a reply of 10 allows another request.
                if (list!!.size < pageInfo.PAGE_SIZE) {
                    mAdapter.loadMoreModule!!.loadMoreEnd()
                } else {
                    mAdapter.loadMoreModule!!.loadMoreComplete()
                }
                pageInfo.nextPage()
                // The whole parsed bean is broadcast under key 549 for any other subscriber.
                RxBus.getDefault().post(RxBusEvent(549, bean))
                hideLoading()
            }
        })
    }

    override fun initView() {
        initAdapter()
        initRefreshLayout()
        initLoadMore()
    }


    private fun initAdapter() {
        //填充数据
        mAdapter = ThrowALeaseAdapter(repairList, isRequest)
        rv_list.layoutManager = LinearLayoutManager(mContext)
        rv_list.adapter = mAdapter
        mAdapter.setEmptyView(getEmpty())
        mAdapter.addChildClickViewIds(R.id.cv_content)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            applyInfo = (adapter.data as ArrayList<ApplyInfo>)[position]
            when (view.id) {
                R.id.cv_content -> {
                    actionDetail()
                }
                else -> {
                }
            }
        }
    }


    private fun getEmpty(): EmptyStatusView {
        val emptyStatusView = EmptyStatusView(mContext)
        emptyStatusView.setIvEmpty(R.drawable.ic_empty_repairs)
        emptyStatusView.setTvEmptyTop(R.string.text_list_empty)
        return emptyStatusView
    }

    private fun actionDetail() { //详情
        // detailType is 1 when isRequest is false and 0 when it is true.
        startActivity(
            Intent(mContext, ThrowLeaseDetailActivity::class.java)
                .putExtra("detailType", if (!isRequest) 1 else 0)
                .putExtra("throwaLeaseId", applyInfo.throwaLeaseId)
                .putExtra("isThrow", true)
        )

    }

    private fun initRefreshLayout() {
        //刷新
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color))
        swipe_refresh.setOnRefreshListener { refresh() }
    }


    override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        // Keys 543, 539 and 540 reload from page one, while 528 only stops the refresh spinner.
        when (event!!.rxBusKey) {
            528 -> swipe_refresh.isRefreshing = false
            543 -> refresh()
            539 -> refresh()
            540 -> refresh()
            else -> {
            }
        }
    }

}
