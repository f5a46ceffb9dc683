package com.dravolio.enterprise.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dravolio.enterprise.R
import com.dravolio.enterprise.adapter.RoomSmartLockLogAdapter
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.RoomApi
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.PageInfo
import com.dravolio.enterprise.model.room.LockLogInfo
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.widgets.EmptyStatusView
import com.dravolio.enterprise.widgets.RecycleViewDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.android.FragmentEvent

/**
 * 智能锁日志
 */
class RoomSmartLockLogFragment : LazyLoadFragment(){

    /**
     * roomId and brandId are overwritten from the arguments in onCreateView; getInt returns 0 for
     * a missing key, so the default brandId of 2 only survives when no arguments are set at all.
     */
    var roomId = 0
    var brandId = 2
    /**
     * Paging cursor shared by refresh and load more: refresh resets it, and each successful
     * response advances it.
     */
    private val pageInfo = PageInfo()
    /**
     * Passed to the adapter constructor as its initial data.
     */
    var logList = arrayListOf<LockLogInfo>()
    private lateinit var mAdapter : RoomSmartLockLogAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            roomId = it.getInt("roomId")
            brandId = it.getInt("brandId")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_smart_lock_log
    }

    /**
     * Relies on initView having already built mAdapter, since refresh touches it and lateinit
     * access before that throws.
     */
    override fun initData() {
        this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
        refresh()
    }

    /**
     * Disables load more before resetting the page, so a scroll cannot fetch with the reset cursor
     * while the first page is still pending; onHandleSuccess turns it back on.
     */
    private fun refresh(){
        mAdapter.loadMoreModule!!.isEnableLoadMore = false
        pageInfo.reset()
        loadLockLog()
    }

    private fun initLoadMore(){
        mAdapter.loadMoreModule!!.setOnLoadMoreListener {
            loadLockLog()
        }
        mAdapter.loadMoreModule!!.isAutoLoadMore = true
        mAdapter.loadMoreModule!!.isEnableLoadMoreIfNotFullPage = false
    }

    /**
     * Requests the page at pageInfo.page for roomId and brandId; bindUntilEvent drops the
     * subscription once the view is destroyed.
     */
    private fun loadLockLog(){
        showLoading()
        RoomApi.getInstance()
            .getLockLog(roomId, brandId, pageInfo.page, pageInfo.PAGE_SIZE)
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(result: Any) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                    mAdapter.loadMoreModule!!.isEnableLoadMore = true
                    // The result is parsed as a JSON array of LockLogInfo.
                    val list = Gson().fromJson<MutableList<LockLogInfo>>(result.toString(), object : TypeToken<List<LockLogInfo?>?>() {}.type)
                    // The first page replaces the adapter data, and later pages are appended.
                    if (pageInfo.isFirstPage()) mAdapter.setNewData(list) else mAdapter.addData(list)
                    // With a PAGE_SIZE of 10, 7 items end load more for good, while exactly 10
                    // leave it open, so one more request may return an empty page.
                    if (list.size < pageInfo.PAGE_SIZE) {
                        mAdapter.loadMoreModule!!.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreModule!!.loadMoreComplete()
                    }
                    // The page advances only inside the success callback, so a failed request
                    // leaves the cursor unchanged and the next load asks for the same page.
                    pageInfo.nextPage()
                    hideLoading()
                }
            })
    }

    /**
     * The adapter is created first because initLoadMore uses mAdapter.
     */
    override fun initView() {
        initAdapter()
        initRefreshLayout()
        initLoadMore()
    }

    private fun initAdapter(){
        mAdapter = RoomSmartLockLogAdapter(logList)
        this.requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = LinearLayoutManager(mContext)
        this.requireView().findViewById<RecyclerView>(R.id.rv_list).addItemDecoration(RecycleViewDivider(mContext))
        this.requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        mAdapter.setEmptyView(getEmpty())
    }

    private fun getEmpty(): EmptyStatusView {
        val emptyView = EmptyStatusView(mContext)
        emptyView.setIvEmpty(R.drawable.ic_empty_repairs)
        emptyView.setTvEmptyTop(R.string.text_list_empty)
        return emptyView
    }

    private fun initRefreshLayout(){
        this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeColors(CommonUtils.getColor(R.color.main_color))
        this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { refresh() }
    }

    override fun acceptRxBus(rxBusEvent: RxBusEvent<*>?) {
        super.acceptRxBus(rxBusEvent)
        // A null event throws here. Key 543 restarts from the first page, and key 528 only stops
        // the refresh spinner.
        when (rxBusEvent!!.rxBusKey) {
            543    ->    refresh()
            528    ->
                this.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        }
    }

    override fun fragmentStatus(isVisible: Boolean) {
    }
}
