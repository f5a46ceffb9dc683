/*
 * Shows the smart lock passwords of one room in a swipe-to-refresh list and opens the add or
 * detail screens from it. onCreateView reads roomId and brandId from the arguments. initView wires
 * the adapter, refresh layout and load-more listener, and it must run before initData, because
 * refresh uses the lateinit mAdapter. Each load calls RoomApi with both ids, parses the JSON reply
 * and either replaces or appends the adapter data. RxBus events then stop the spinner, reload the
 * list, or patch or remove single items in place.
 */
package com.dravolio.enterprise.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.room.SmartLockPwdAddActivity
import com.dravolio.enterprise.activity.room.SmartLockPwdDetailActivity
import com.dravolio.enterprise.adapter.RoomSmartLockManagerAdapter
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.RoomApi
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.PageInfo
import com.dravolio.enterprise.model.room.LockPasswordsInfo
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.widgets.EmptyStatusView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.android.FragmentEvent
import kotlinx.android.synthetic.main.fragment_smart_lock_manager.*

class RoomSmartLockManagerFragment : LazyLoadFragment() {
    // Stays 2 only when no arguments are passed; with arguments but no "brandId" key, getInt in
    // onCreateView sets it to 0.
    var brandId: Int = 2
    private lateinit var mAdapter: RoomSmartLockManagerAdapter

    var roomId = 0
    // Set by the item click listener just before actionDetail reads it; reading it before any
    // click would throw.
    private lateinit var info: LockPasswordsInfo
    private val pageInfo = PageInfo()
    // Handed to the adapter when it is built, so it starts out as the adapter's backing list.
    var lockPasswordsInfos = ArrayList<LockPasswordsInfo>()

    override fun setLayoutId(): Int {
        return R.layout.fragment_smart_lock_manager
    }

    override fun initData() {
        swipe_refresh!!.isRefreshing = true
        refresh()
    }

    // Load-more is switched off while page one reloads so a scroll cannot fire a second request
    // against a page counter that is being reset; the password list is not paged, so it stays off.
    private fun refresh() {
        mAdapter.loadMoreModule!!.isEnableLoadMore = false
        pageInfo.reset()
        loadLockManager()
    }

    private fun initLoadMore() {
        // Calls loadLockManager without a reset, so any page past the first goes through addData.
        mAdapter.loadMoreModule!!.setOnLoadMoreListener { loadLockManager() }
        mAdapter.loadMoreModule!!.isAutoLoadMore = true
        // Stops a short list that does not fill the screen from requesting more by itself.
        mAdapter.loadMoreModule!!.isEnableLoadMoreIfNotFullPage = false
    }

    private fun loadLockManager() {
        showLoading()
        RoomApi.getInstance()
            .getLockPasswords(roomId,brandId)
            .compose(RxSchedulers.io_main<String>())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    swipe_refresh!!.isRefreshing = false
                    // The response body is a JSON array of all the room's passwords, as in
                    // DoorPassCodesFragment.
                    val list: MutableList<LockPasswordsInfo> = Gson().fromJson<MutableList<LockPasswordsInfo>>(obj.toString(),
                        object : TypeToken<List<LockPasswordsInfo?>?>() {}.type)
                    // True right after pageInfo.reset() in refresh, so a pull-to-refresh replaces
                    // the list instead of appending to it.
                    if (pageInfo.isFirstPage()) {
                        mAdapter.setNewData(list)
                    } else {
                        mAdapter.addData(list)
                    }
                    // setNewData turns load-more back on; the list is whole, so it goes off again
                    // and neither call below asks for another page.
                    mAdapter.loadMoreModule!!.isEnableLoadMore = false
                    // A reply shorter than PAGE_SIZE shows the no-more footer; a reply of
                    // PAGE_SIZE or more only ends the current load.
                    if (list.size < pageInfo.PAGE_SIZE) {
                        mAdapter.loadMoreModule!!.loadMoreEnd()
                    } else {
                        mAdapter.loadMoreModule!!.loadMoreComplete()
                    }
                    // Advances the counter after every success, so only a reset in refresh brings
                    // the next load back to setNewData.
                    pageInfo.nextPage()
                    hideLoading()
                }
            })
    }

    override fun initView() {
        initAdapter()
        initRefreshLayout()
        initLoadMore()
        // Passes only roomId to the add screen; brandId is not forwarded.
        ll_pwd_add.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("roomId", roomId)
            startActivity(SmartLockPwdAddActivity::class.java, bundle)
        }
    }

    private fun initAdapter() {
        mAdapter = RoomSmartLockManagerAdapter(lockPasswordsInfos)
        rv_list.layoutManager = LinearLayoutManager(mContext)
        rv_list.adapter = mAdapter
        // The adapter shows this view whenever its data is empty, including after the last item is
        // removed by event 315.
        mAdapter.setEmptyView(empty)
        mAdapter.addChildClickViewIds(R.id.cv_content)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            info = (adapter.data as ArrayList<LockPasswordsInfo>)[position]
            when (view.id) {
                R.id.cv_content -> {
                    actionDetail()
                }
                else -> {}
            }
        }
    }

    private val empty: EmptyStatusView
        // Builds a new view on each access; initAdapter reads it once.
        private get() {
            val emptyStatusView = EmptyStatusView(mContext)
            emptyStatusView.setIvEmpty(R.drawable.ic_empty_repairs)
            emptyStatusView.setTvEmptyTop(R.string.text_list_empty)
            return emptyStatusView
        }

    private fun actionDetail() {
        val bundle = Bundle()
        bundle.putInt("roomId", roomId)
        // Passes the clicked item itself, so the detail screen sees any state that event 314 has
        // already patched in.
        bundle.putSerializable("info", info)
        startActivity(SmartLockPwdDetailActivity::class.java, bundle)
    }

    private fun initRefreshLayout() {
        swipe_refresh!!.setColorSchemeColors(CommonUtils.getColor(R.color.main_color))
        swipe_refresh!!.setOnRefreshListener { refresh() }
    }

     override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        // A null event throws here instead of falling through to the else branch.
        val rxBusKey: Int = event!!.rxBusKey
        when (rxBusKey) {
            // stop the refresh indicator
            528 -> {
                swipe_refresh!!.isRefreshing = false
            }
            // reload the list
            543,
            313,
            -> {
                refresh()
            }
            // a password's state changed
            314 -> {
                // Updates every item whose id matches, in place, without reloading; the whole list
                // is then redrawn.
                val event1 = event.rxBusData as LockPasswordsInfo
                for (info in mAdapter.data) {
                    if(info.id == event1.id){
                        info.state = event1.state
                    }
                }
                mAdapter.notifyDataSetChanged()
            }
            // a password was removed, payload is its id
            315 -> {
                val id = event.rxBusData as Int
                // Removes only the first item with that id; if none matches, the list is left as
                // it is but still redrawn.
                val info = mAdapter.data.find { it.id == id }
                if (info != null) {
                    mAdapter.data.remove(info)
                }
                mAdapter.notifyDataSetChanged()
            }

            else -> {}
        }
    }

    // Visibility changes trigger nothing; loading starts only from initData, refresh and events.
    override fun fragmentStatus(isVisible: Boolean) {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Missing keys read as 0, so a missing "roomId" leaves the fragment querying room 0.
        if (arguments != null) {
            roomId = arguments!!.getInt("roomId")
            brandId = arguments!!.getInt("brandId")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
