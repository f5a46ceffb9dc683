/*
 * Lists the electronic contracts of one lease, page by page through getECList, with
 * pull-to-refresh and automatic load-more. pageInfo is the shared page cursor: refresh resets it
 * and turns load-more off, and each successful page turns load-more back on and advances it. A tap
 * on a row button first copies that row's leaseECInfo, leaseId and ecId into inherited fields,
 * then calls an inherited action that works on them. The send button calls loadECInfo, which
 * fetches ECInfo and then shows a buy dialog, opens a new draft, or prompts for authentication.
 * Listed RxBus events reload from page one.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.dravolio.enterprise.R
import com.dravolio.enterprise.adapter.LeaseContractAdapter
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.AuthorityUtils
import com.dravolio.enterprise.common.Config
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.PageInfo
import com.dravolio.enterprise.model.contract.ECInfo
import com.dravolio.enterprise.model.contract.ECListBean
import com.dravolio.enterprise.model.contract.LeaseECInfo
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.utils.DialogUtilKt
import com.dravolio.enterprise.utils.ToolUtils
import com.dravolio.enterprise.widgets.EmptyStatusView
import com.trello.rxlifecycle3.android.ActivityEvent

class LeaseECListActivity : LeaseECOPActivity() {
    private lateinit var mAdapter: LeaseContractAdapter
    private val pageInfo = PageInfo()
    var isHisLease = false
    /**
     * Set by loadECInfo and replaced by the result of the auth screen. actionAuth reads it and is
     * reached only from the dialog that loadECInfo opens, so it is set by then.
     */
    lateinit var ecInfo: ECInfo
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isHisLease = intent.getBooleanExtra("isHisLease", false)
        leaseId = intent.getIntExtra("leaseId", 0)
        isOwner = intent.getBooleanExtra("isOwner", false)
        setContentLayout(R.layout.activity_lease_ecs)
        setTopBarTitle(R.string.text_contract_title)
        initView()
        // Shows the spinner for the first load, because refresh is called directly rather than
        // through the swipe gesture; onHandleSuccess hides it.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
        refresh()
    }


    private fun initView() {
        initAdapter()
        initRefreshLayout()
        initLoadMore()
        // Sending is hidden for past leases and without permission 261
        findViewById<TextView>(R.id.tv_send).visibility =
            if (isHisLease || !AuthorityUtils.checkPermissions(261)) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_send).setOnClickListener { loadECInfo() }
    }

    private fun initAdapter() {
        mAdapter = LeaseContractAdapter(leaseECInfos)
        findViewById<RecyclerView>(R.id.rv_contracts).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.rv_contracts).adapter = mAdapter
        mAdapter.setEmptyView(getEmpty())
        mAdapter.addChildClickViewIds(
            R.id.cl_content,
            R.id.tv_del,
            R.id.tv_draft,
            R.id.tv_extsign,
            R.id.tv_cancel,
            R.id.tv_notice,
            R.id.tv_send
        )
        // Most actions take no row argument, so the tapped row's ids must be stored before the
        // when branch runs; otherwise an action would act on the previously tapped row.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            leaseECInfo = adapter.data[position] as LeaseECInfo
            leaseId = leaseECInfo.leaseId
            ecId  = leaseECInfo.ecId
            when (view.id) {
                R.id.cl_content -> actionPreView()
                R.id.tv_del -> showDialogDel()
                R.id.tv_draft -> actionDraft()
                R.id.tv_extsign -> extsign()
                R.id.tv_cancel -> showDialogCancel()
                R.id.tv_notice -> actionNotice()
                R.id.tv_send -> showPopSend(view)
            }
        }


    }



    private fun getEmpty(): EmptyStatusView {
        val emptyStatusView = EmptyStatusView(mContext)
        emptyStatusView.setTvEmptyTop("暂无合同")
        return emptyStatusView
    }

    private fun initRefreshLayout() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setColorSchemeColors(
            CommonUtils.getColor(
                R.color.main_color
            )
        )
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { refresh() }
    }

    private fun initLoadMore() {
        // loadMoreModule!! throws if the adapter has no load-more module. Auto load-more calls
        // loadLeaseECList at the list end, and is kept off while the first page does not fill the
        // screen.
        with(mAdapter.loadMoreModule!!) {
            setOnLoadMoreListener { loadLeaseECList() }
            isAutoLoadMore = true
            isEnableLoadMoreIfNotFullPage = false
        }
    }

    private fun refresh() {
        // Load-more stays off while page one reloads, so a scroll cannot request a later page
        // mid-reset.
        mAdapter.loadMoreModule!!.isEnableLoadMore = false
        pageInfo.reset()
        loadLeaseECList()
    }
    private fun loadECInfo() {
        ElecContractApi.getInstance()
            .getECInfo()
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(`object`: Any) {
                    ecInfo = ECInfo.objectFromData(`object`.toString())
                    // Example: ecCount 0, auth 1, authCount 3 gives the buy dialog. ecCount 5,
                    // auth 1 opens a draft. ecCount 5, auth 0 gives the auth prompt. ecCount 0
                    // with auth 2 skips the dialog and, since auth is not 1, also reaches the auth
                    // prompt.
                    if (ecInfo.ecCount == 0 && ecInfo.auth != 2 && ecInfo.authCount != 0) {
                        showBuyDialog()
                    } else {
                        if (ecInfo.auth == 1) {
                            // Clears any ecId left over from an earlier row tap, so actionDraft
                            // starts a new contract.
                            ecId = 0
                            actionDraft()
                        } else {
                            showGoToAuth()
                        }
                    }
                }
            })
    }

    private fun showGoToAuth() {
        // Only userType 1 gets a button leading to actionAuth; other users see the tip alone.
        if (Config.getUserInfo().userType == 1) {
            DialogUtilKt.showTipDialog(
                mContext,
                0,
                R.string.text_dialog_ec_auth_content,
                R.string.text_ec_goto_auth
            ) { actionAuth() }
        } else {
            DialogUtilKt.showTipDialog(mContext, R.string.text_dialog_ec_auth_content1)
        }
    }

    private fun loadLeaseECList() {
        showLoading()
        ElecContractApi.getInstance()
            .getECList(leaseId, isOwner, pageInfo.page, pageInfo.PAGE_SIZE)
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(`object`: Any) {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
                    (mAdapter.loadMoreModule!!).isEnableLoadMore = true
                    // The list must be present: apart from setNewData on the first page, it is
                    // dereferenced with !!, so a null list throws.
                    val list = ECListBean.objectFromData(`object`.toString()).list
                    if (pageInfo.isFirstPage()) {
                        mAdapter.setNewData(list)
                    } else {
                        mAdapter.addData(list!!)
                    }
                    // A page shorter than PAGE_SIZE means no more data, and loadMoreEnd(false)
                    // stops further loads. A full page completes the load so the next one can
                    // fire.
                    if (list!!.size < pageInfo.PAGE_SIZE) {
                        mAdapter.loadMoreModule!!.loadMoreEnd(false)
                    } else {
                        mAdapter.loadMoreModule!!.loadMoreComplete()
                    }
                    // The page advances only on success, so after a failed request the same page
                    // is asked for again.
                    pageInfo.nextPage()
                    hideLoading()
                }
            })
    }

    override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        // A null event throws here.
        val rxBusKey: Int = event!!.rxBusKey
        // Reload the list on these contract events
        when (rxBusKey) {
            814, 815, 816, 817, 824, 825 -> refresh()
        }
    }
    /**
     * Checks permission 264 before anything else. Opens the auth screen with the current ecInfo
     * and stores the ecInfo that comes back in the result intent, so a later send sees the updated
     * state.
     */
    fun actionAuth() {
        if (!AuthorityUtils.checkPermissions(264)) {
            ToolUtils.Toast_S("您没有实名认证权限，请联系管理员")
            return
        }
        val bundle = Bundle()
        bundle.putSerializable("ecInfo", ecInfo)
        bundle.putBoolean("isShowAuthTip", true)
        startActivityForResult(
            ECAuthInfoActivity::class.java,
            bundle,
            0
        ) { intent: Intent ->
            ecInfo = intent.getSerializableExtra("ecInfo") as ECInfo
        }


    }
}
