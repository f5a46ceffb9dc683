/*
 * Runs the electronic-contract home screen on top of ECAuthStatusActivity, which supplies ecInfo,
 * loadECInfo and actionAuth. onCreate sets the layout, top bar and views, then calls loadECInfo.
 * Clicks in view_info route to the detail screen, the auth flow or clearing auth, and the auth
 * click and the draft button share the same quota check. A three-tab pager holds the two contract
 * lists and the purchase record. RxBus events keep the header current: keys 817, 818 and 820
 * trigger a reload, and 821 carries a ready ECInfo to show directly.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.WebViewActivity
import com.dravolio.enterprise.adapter.FragmentAdapter
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.common.AuthorityUtils
import com.dravolio.enterprise.common.Config
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.fragment.contract.ECBuyRecordFragment
import com.dravolio.enterprise.fragment.contract.ECListFragment
import com.dravolio.enterprise.model.contract.ECInfo
import com.dravolio.enterprise.utils.DialogUtilKt
import com.dravolio.enterprise.utils.DialogUtils
import kotlinx.android.synthetic.main.activity_elec_contract.*

import java.util.ArrayList

/**
 * 电子合同首页
 */
class SysECListActivity : ECAuthStatusActivity() {
    val mContext: Context = this@SysECListActivity
    private val titles = arrayOf("我的合同", "历史合同", "购买/使用记录")
    private var mAdapter: FragmentAdapter? = null
    /**
     * The order of fragments added here must match titles: current contracts, history contracts,
     * then the buy/use record.
     */
    private var mFragments = ArrayList<Fragment>()
    private lateinit var contractFragment: ECListFragment
    private lateinit var contractHisFragment: ECListFragment
    private lateinit var recordFragment: ECBuyRecordFragment




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_elec_contract)
        initTopBar()
        initView()
        loadECInfo()

    }

    fun initTopBar() {
        setTopBarTitle(R.string.text_contract_title)
        setRightText(R.string.text_contract_template)
    }

    override fun onRightClick() {
        super.onRightClick()
        actionTemplates()
    }

    fun initView() {
        view_info.onClickListener = { view ->
            if (view == tv_signature) {
                actionECInfoDetail()

            } else if (view == tv_auth) {
                // Blocks when no contracts remain, auth is not 2 and authCount is non-zero. For
                // example, ecCount 0, auth 1 and authCount 3 shows the shortage tip, while auth 2
                // or authCount 0 goes on to actionAuth.
                if (ecInfo.ecCount == 0 && ecInfo.auth != 2 && ecInfo.authCount != 0) {
                    DialogUtils.ShowTipDialog(mContext, "提示", "电子合同份数不足，请登录网页示例企业版web.rentapp.example购买")
                } else {
                    actionAuth()
                }

            } else if (view == tv_auth_clear) {
                // Auth is cleared only after the user confirms the select dialog.
                DialogUtils.ShowSelectDialog(mContext, R.string.text_ec_info_cancel, R.string.text_ec_info_cancel_tip) { o -> cleanAuth() }
            }
        }
        tv_introduce.setOnClickListener { actionIntroduce() }
        btn_buy.setOnClickListener { actionBuy() }
        ec_draf.setOnClickListener { actionDraf() }
        // The draft button is shown only when permission 261 is granted.
        ec_draf.visibility = if (AuthorityUtils.checkPermissions(261)) View.VISIBLE else View.GONE
        initTableLayout()
    }


    /**
     * 取消认证
     */
    private fun cleanAuth() {
        val observable = ElecContractApi.getInstance().clearAuth().compose(RxSchedulers.io_main())
        observable.subscribe(object : BaseObserver<String>(mContext) {
            override fun onHandleSuccess(o: Any) {
                // Key 818 is handled by acceptRxBus below, so a successful clear makes this screen
                // reload its info.
                RxBus.getDefault().post(RxBusEvent(818, ""))
            }
        })

    }

    private fun initTableLayout() {
        val bundle = Bundle()
        // Only the history fragment receives leaseEnd = 1, and the first list fragment gets no
        // arguments.
        bundle.putInt("leaseEnd", 1)
        contractFragment = ECListFragment()
        contractHisFragment = ECListFragment()
        contractHisFragment.setArguments(bundle)
        recordFragment = ECBuyRecordFragment()
        mFragments.add(contractFragment)
        mFragments.add(contractHisFragment)
        mFragments.add(recordFragment)
        mAdapter = FragmentAdapter(supportFragmentManager, mFragments, titles)
        vp_show!!.adapter = mAdapter
        // A limit of 3 keeps all three pages alive when switching. With paging disabled, pages
        // change only through the TabLayout.
        vp_show!!.offscreenPageLimit = 3
        vp_show.setPagingEnabled(false) //禁止左右滑动
        // TabLayout与ViewPager挂接
        table_layout!!.setupWithViewPager(vp_show)
    }

    //查看合同详情
    private fun actionECInfoDetail() {
        val bundle = Bundle()
        // ecInfo is passed as a Serializable, so ECInfo has to stay serializable.
        bundle.putSerializable("contract", ecInfo)
        startActivity(ElecContractDetailActivity::class.java, bundle)
    }

    override fun setECInfoUI() {
        tv_contract_count.text = ecInfo?.ecCount.toString()
        view_info.visibility = View.VISIBLE
        view_info.setData(ecInfo)
    }

    //查看合同模板
    private fun actionTemplates() {
        startActivity(ECTemplatesActivity::class.java)
    }

    //新增草稿
    private fun actionDraf() {
        // Same quota check as the auth click, and when it fails the draft flow stops here.
        if (ecInfo.ecCount == 0 && ecInfo.auth != 2 && ecInfo.authCount != 0) {
            DialogUtils.ShowTipDialog(mContext, "提示", "电子合同份数不足，请登录" +
                    "网页示例企业版web.rentapp.example购买")
            return
        }
        // auth 1 opens a new draft with ecId 0, and any other auth value leads to the prompt to
        // authenticate.
        if (ecInfo.auth == 1) {
            val bundle = Bundle()
            bundle.putInt("ecId", 0)
            startActivity(LeaseECDraftActivity::class.java, bundle)
        } else {
            showGoToAuth()
        }
    }

    //提示去认证
    private fun showGoToAuth() {
        // Only userType 1 gets a button that leads into actionAuth, and other users see a plain
        // tip.
        if (Config.getUserInfo().userType == 1) {
            DialogUtilKt.showTipDialog(mContext, 0, R.string.text_dialog_ec_auth_content, R.string.text_ec_goto_auth) { actionAuth() }
        } else {
            DialogUtilKt.showTipDialog(mContext, R.string.text_dialog_ec_auth_content1)
        }
    }

    //购买合同
    private fun actionBuy() {}

    //查看使用说明
    private fun actionIntroduce() {
        val bundle = Bundle()
        bundle.putString("webUrl", "http://web.rentapp.example/HelpCenter/elecContractHelp.html")
        bundle.putInt("titleId", R.string.text_contract_introduce)
        startActivity(WebViewActivity::class.java, bundle)

    }

    override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        when (event?.rxBusKey) {
            // A null event matches no branch and is ignored.
            818, 817, 820 -> loadECInfo()

            821 -> {
                // The payload must be an ECInfo, and any other payload makes this cast throw. It
                // replaces the current value, and the header is redrawn without a new request.
                ecInfo = event.rxBusData as ECInfo
                setECInfoUI()
            }

        }

    }
}
