/*
 * Shows a paged list of ECRecord entries from ElecContractApi.getTrades in a RecyclerView, with
 * swipe-to-refresh and automatic load-more. initView wires the adapter, the refresh spinner and
 * the load-more listener, and initData then starts the first load through refresh. Refresh and
 * load-more both call loadLeaseECList, which requests the page held in the shared pageInfo. The
 * first page replaces the list, later pages are appended, and then the page advances.
 */
package com.dravolio.enterprise.fragment.contract

import androidx.recyclerview.widget.LinearLayoutManager
import com.dravolio.enterprise.R
import com.dravolio.enterprise.adapter.ECBuyRecordAdapter
import com.dravolio.enterprise.api.AppApi
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.fragment.LazyLoadFragment
import com.dravolio.enterprise.model.PageInfo
import com.dravolio.enterprise.model.contract.ECRecord
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.widgets.EmptyStatusView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_ec_buy_record.*

class ECBuyRecordFragment : LazyLoadFragment() {

    lateinit var mAdapter: ECBuyRecordAdapter
    lateinit var records: MutableList<ECRecord>

    // Shared by refresh and load-more; it holds the page that the next request will ask for.
    private val pageInfo = PageInfo();

    override fun initView() {
        initAdapter()
        initRefreshLayout()
        initLoadMore()
    }

    private fun initAdapter() {
        records = ArrayList<ECRecord>()
        mAdapter = ECBuyRecordAdapter(records)
        rv_records.layoutManager = LinearLayoutManager(mContext)
        rv_records.adapter = mAdapter
        mAdapter.setEmptyView(getEmpty());
    }

    private fun getEmpty(): EmptyStatusView {
        var empty = EmptyStatusView(mContext)
        empty.setTvEmptyTop("\u6682\u65e0\u8d2d\u4e70/\u4f7f\u7528\u8bb0\u5f55")
        return empty
    }

    private fun initRefreshLayout() {
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color))
        swipe_refresh.setOnRefreshListener { refresh() }
    }

    private fun refresh() {
        // Load-more is switched off while the page resets, so a scroll cannot start a second
        // request alongside the reloaded first page.
        mAdapter.loadMoreModule!!.isEnableLoadMore = false
        pageInfo.reset()
        loadLeaseECList()
    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule!!.setOnLoadMoreListener { loadLeaseECList() }
        mAdapter.loadMoreModule!!.isAutoLoadMore = true
        // Load-more is not triggered when the loaded rows do not fill the screen.
        mAdapter.loadMoreModule!!.isEnableLoadMoreIfNotFullPage = false
    }

    private fun loadLeaseECList() {
        showLoading()
        ElecContractApi.getInstance()
                .getTrades(pageInfo.page, pageInfo.PAGE_SIZE)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
            .subscribe(object: BaseObserver<String>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    swipe_refresh.isRefreshing = false;
                    mAdapter.loadMoreModule!!.isEnableLoadMore = true

                    // The records are read from the "list" field of the response.
                    val list =
                        Gson().fromJson<MutableList<ECRecord>>(AppApi.getStrByJson(obj, "list"),
                            object: TypeToken<MutableList<ECRecord>>(){}.type)

                    if (pageInfo.isFirstPage()) mAdapter.setNewData(list)
                    else mAdapter.addData(list)
                    // A short page means there is no more data; if PAGE_SIZE were 10 and 7 records
                    // came back, loadMoreEnd stops further loads, while 10 records keep it
                    // enabled.
                    if (list.size < pageInfo.PAGE_SIZE) {
                        mAdapter.loadMoreModule!!.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreModule!!.loadMoreComplete()
                    }
                    // The page advances only after isFirstPage has been checked, so that check
                    // sees the page that was just requested.
                    pageInfo.nextPage()
                    hideLoading()
                }

                // A failure stops the spinner and marks load-more as failed, so the same page can
                // be retried, before the base observer handles the error.
                override fun onError(e: Throwable) {
                    swipe_refresh.isRefreshing = false
                    mAdapter.loadMoreModule!!.isEnableLoadMore = true
                    mAdapter.loadMoreModule!!.loadMoreFail()
                    hideLoading()
                    super.onError(e)
                }
            })
    }

    override fun initData() {
        swipe_refresh.isRefreshing = true
        refresh()
    }

    override fun fragmentStatus(isVisible: Boolean) {}

    override fun setLayoutId(): Int {
        return R.layout.fragment_ec_buy_record
    }

}
