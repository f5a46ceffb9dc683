/*
 * Shows a paged list of lease electronic contracts from ElecContractApi that can be filtered by
 * status. Filter taps, pull-to-refresh, initData and certain bus events all go through refresh(),
 * which resets paging and loads page one. Load-more calls the same loadLeaseECList to fetch each
 * later page. Every request records a sequence number, so only the most recent response updates
 * the list and the spinners. Tapping a row's content area opens a preview of that contract.
 */
package com.dravolio.enterprise.fragment.contract

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.ElecContract.LeaseECPreviewActivity
import com.dravolio.enterprise.adapter.LeaseContractAdapter
import com.dravolio.enterprise.adapter.base.KtBaseSelectAdapter
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.fragment.LazyLoadFragment
import com.dravolio.enterprise.model.BaseBean
import com.dravolio.enterprise.model.KeyValueInfo
import com.dravolio.enterprise.model.PageInfo
import com.dravolio.enterprise.model.contract.ECListBean
import com.dravolio.enterprise.model.contract.LeaseECInfo
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.widgets.EmptyStatusView
import com.trello.rxlifecycle3.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_elec_contract.*

class ECListFragment : LazyLoadFragment() {
    private val pageInfo = PageInfo()
    // A status of -1 means no filter is applied. Filter clicks change this value, and every list
    // request sends it.
    private var status: Int = -1
    private lateinit var mAdapter : LeaseContractAdapter
    // Read from the fragment arguments in onCreateView and sent with every request. It stays 0
    // when no arguments are set or the key is missing.
    private var leaseEnd: Int = 0
    lateinit var filters: List<KeyValueInfo<Any>>
    var leaseECInfos = ArrayList<LeaseECInfo>()
    private lateinit var leaseECInfo: LeaseECInfo
    // Raised by one on every list request, including load-more. Callbacks whose captured id no
    // longer matches are ignored.
    private var listRequestId = 0
    override fun setLayoutId(): Int {
        return R.layout.fragment_elec_contract
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            leaseEnd = it.getInt("leaseEnd")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    // The order matters because initLoadMore uses mAdapter, which initAdapter creates.
    override fun initView() {
        initFilter()
        initAdapter()
        initRefreshLayout()
        initLoadMore()
    }

    private fun initFilter() {
        filters = mutableListOf(
            KeyValueInfo(3, "签署完成"),
            KeyValueInfo(2, "签署中"),
            KeyValueInfo(0, "已作废")
        )
        val adapter = ECFilterAdapter(filters)
        rv_filters.layoutManager = GridLayoutManager(context,3)
        rv_filters.adapter = adapter
        // Tapping the filter that is already checked sets status back to -1. Tapping any other
        // filter sends its key; for example, the second chip sends status 2. Either way the list
        // reloads from page one.
        adapter.setOnItemClickListener { adapter1, view, position ->
            if (filters[position].isChecked) {
                status = -1
                adapter.checkSingle(position)
            } else {
                status = filters[position].key
                adapter.cancelAllAndCheckSingle(position)
            }
            refresh()
        }
    }

    private fun initAdapter() {
        mAdapter = LeaseContractAdapter(leaseECInfos,false)
        rv_contracts.layoutManager = LinearLayoutManager(mContext)
        rv_contracts.adapter = mAdapter
        mAdapter.setEmptyView(getEmpty())
        mAdapter.addChildClickViewIds(R.id.cl_content,R.id.iv_add,R.id.iv_more,R.id.tv_like,R.id.iv_del,R.id.tv_close_cancel,R.id.tv_close_confirm)
        mAdapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            leaseECInfo = (adapter.data as ArrayList<LeaseECInfo>)[position]
            when(view.id) {
                R.id.cl_content -> {actionPreView()}
            }
        }
    }

    private fun getEmpty(): EmptyStatusView {
        val mEmptyView = EmptyStatusView(mContext)
        mEmptyView.setIvEmpty(R.drawable.ic_empty_bill)
        mEmptyView.setTvEmptyTop("暂无合同")
        return mEmptyView
    }

    private fun actionPreView() {
        // Passes the selected contract as a Serializable, with isShowStep set to false for this
        // list.
        startActivity(Intent(context, LeaseECPreviewActivity::class.java).apply {
            val bundle = Bundle()
            bundle.putSerializable("leaseECInfo",leaseECInfo)
            bundle.putSerializable("isShowStep",false)
            this.putExtras(bundle)
        })
    }

    private fun initRefreshLayout() {
        swipe_refresh.setColorSchemeColors(CommonUtils.getColor(R.color.main_color))
        swipe_refresh.setOnRefreshListener {
            refresh()
        }
    }

    override fun fragmentStatus(fragmentStatus: Boolean) {

    }

    override fun initData() {
        // Shows the refresh spinner by hand, since this first load does not come from a swipe
        // gesture.
        swipe_refresh.isRefreshing = true
        refresh()
    }

    private fun refresh() {
        // Load-more is turned off while the page is reset, so it cannot ask for a later page in
        // the middle of a refresh. Both callbacks turn it back on.
        mAdapter.loadMoreModule!!.isEnableLoadMore = false
        pageInfo.reset()
        loadLeaseECList()
    }

    private fun initLoadMore() {
        mAdapter.loadMoreModule!!.setOnLoadMoreListener {
            loadLeaseECList()
        }
        mAdapter.loadMoreModule!!.isAutoLoadMore = true
        mAdapter.loadMoreModule!!.isEnableLoadMoreIfNotFullPage = false
    }

    private fun loadLeaseECList() {
        showLoading()
        // The id is captured for this request. A refresh started while a load-more is pending
        // raises the counter, so the older response is dropped.
        val requestId = ++listRequestId
        ElecContractApi.getInstance().getECList(status,pageInfo.page,pageInfo.PAGE_SIZE,leaseEnd).compose(RxSchedulers.io_main())
            .compose(this.bindUntilEvent<String>(FragmentEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    // super.onError still runs for a stale request, but the UI state is left to
                    // the newer request.
                    if (requestId != listRequestId) return
                    swipe_refresh.isRefreshing = false
                    mAdapter.loadMoreModule!!.isEnableLoadMore = true
                    mAdapter.loadMoreModule!!.loadMoreFail()
                    hideLoading()
                }

                override fun onHandleSuccess(t: Any) {
                    if (requestId != listRequestId) return
                    swipe_refresh.isRefreshing = false
                    mAdapter.loadMoreModule!!.isEnableLoadMore = true
                    val list = ECListBean.objectFromData(t.toString()).list
                    // The first page replaces the adapter's data and later pages are appended.
                    if (pageInfo.isFirstPage()) {
                        mAdapter.setNewData(list)
                    } else {
                        mAdapter.addData(list!!)
                    }
                    // A page shorter than PAGE_SIZE means no more data, so paging ends. With a
                    // page size of 20, a response of 7 items stops load-more, while exactly 20
                    // allows another request.
                    if (list!!.size < pageInfo.PAGE_SIZE) {
                        mAdapter.loadMoreModule!!.loadMoreEnd(false)
                    } else {
                        mAdapter.loadMoreModule!!.loadMoreComplete()
                    }
                    // The page only advances after a successful response, so a failed load-more
                    // retries the same page.
                    pageInfo.nextPage()
                    hideLoading()
                }
            })
    }

    override fun acceptRxBus(bus: RxBusEvent<*>?) {
        super.acceptRxBus(bus)
        // Any of these bus keys reloads from page one. All other keys only get the base class
        // handling.
        when(bus!!.rxBusKey){
            824, 825, 814, 815, 816, 817 -> refresh()
        }
    }

    // The filters are built with mutableListOf, so the cast of the passed list to a MutableList
    // holds at runtime.
    class ECFilterAdapter(data: List<KeyValueInfo<Any>>) :
        KtBaseSelectAdapter<BaseBean<Any>>(R.layout.item_room_filter, data as MutableList<BaseBean<Any>>) {

        override fun convert(holder: BaseViewHolder, item: BaseBean<Any>) {
            val kv = item as KeyValueInfo<Any>
            holder.setText(R.id.tv_room_name, kv.value.toString())
            // The view's selected state follows each item's isChecked flag, so the chip's look
            // matches the selection held in the adapter.
            holder.getView<TextView>(R.id.tv_room_name).isSelected = item.isChecked
        }

    }



}
