/*
 * Shows a lease's cycle plans in a list, fetching them from the server when the lease carries
 * none, and opens child screens to add or edit plans. Each child result replaces the contents of
 * the shared plan list, and the rent changes are then rebuilt from the plans. Next the plans are
 * either saved (UPD_PLANS) or posted on the RxBus together with the lease. In ADD_OWNER mode the
 * top-bar save button submits the whole lease. Leaving the screen hands the plans and rebuilt rent
 * changes back to the caller.
 */
package com.dravolio.enterprise.activity.owner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.adapter.OwnerCyclePlanAdapter
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.OwnerApi
import com.dravolio.enterprise.common.OwnerUtils
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.RentChange
import com.dravolio.enterprise.model.owner.OwnerCyclePlan
import com.dravolio.enterprise.model.owner.OwnerLease
import com.dravolio.enterprise.utils.ToolUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_owner_cycle_plan_list.*

class OwnerCyclePlanListActivity : BaseActivity() {

    private val mContext by lazy { this

    }
    // Chooses the mode: ADD_OWNER shows the save button, UPD_PLANS saves plans after each child
    // result, and any other value broadcasts event 10012 instead.
    private var opType = 0

    private lateinit var ownerLease: OwnerLease

    // Taken from the lease's own cyclePlan list in onCreate and handed to the adapter, so later
    // updates clear and refill it rather than reassigning it.
    var ownerCyclePlans = arrayListOf<OwnerCyclePlan>()
    var cyclePlan = OwnerCyclePlan()
    // Scratch holder reassigned by getFirstRentChange and getRentChange for each entry they build.
    private var rentChange: RentChange? = null

    private var rentChanges = arrayListOf<RentChange>()
    private lateinit var mAdapter: OwnerCyclePlanAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_owner_cycle_plan_list)

        ownerLease = intent.getSerializableExtra("ownerLease") as OwnerLease
        // The cast keeps the lease's list instance itself, so edits here show through
        // ownerLease.cyclePlan too.
        ownerCyclePlans = ownerLease.cyclePlan as ArrayList<OwnerCyclePlan>
        opType = intent.getIntExtra("opType", 0)
        initTopBar()
        initView()
        loadCyclePlan()
    }

    fun initTopBar() {
        setTopBarTitle(R.string.text_owner_cycle_plan)
        setRightText(R.string.text_save)
        setRightTextVisible(opType == ADD_OWNER)
    }

    fun initView() {
        // The add row is offered only for a lease whose status is 0.
        ll_add.visibility = if (ownerLease.status == 0) View.VISIBLE else View.GONE
        ll_add.setOnClickListener {
            actionAddFees()
        }
        initAdapter()
    }

    private fun actionAddFees() {
        val bundle = Bundle()
        bundle.putSerializable("ownerCyclePlans", ownerCyclePlans)
        startActivityForResult(
            OwnerCyclePlanFeesAddActivity::class.java,
            bundle,
            0
        ) { intent: Intent -> actionAtyRes(intent) }
    }

    fun initAdapter() {
        mAdapter = OwnerCyclePlanAdapter(ownerCyclePlans, ownerLease.settlementUnit)
        rv_plans.layoutManager = LinearLayoutManager(mContext)
        rv_plans.adapter = mAdapter
        mAdapter.addChildClickViewIds(R.id.cl_content)
        mAdapter.setOnItemChildClickListener { _, _, i ->
            cyclePlan = ownerCyclePlans[i]
            // Only plans with payStatus 0 get a month limit taken from the lease end date before
            // editing.
            if (cyclePlan.payStatus == 0) {
                cyclePlan.setMaxMonth(ownerLease.leaseEndDate)
            }
            actionCyclePlan()
        }
    }

    private fun actionCyclePlan() {
        val bundle = Bundle()
        bundle.putSerializable("cyclePlan", cyclePlan)
        bundle.putSerializable("ownerLease", ownerLease)
        startActivityForResult(
            OwnerCyclePlanActivity::class.java,
            bundle,
            0
        ) { intent: Intent -> actionAtyRes(intent) }
    }

    private fun getOwnerCyclePlanAndRentChanges() {
        getRentChange()
        // The lease gets the rebuilt rent changes and the current plan list before it is saved or
        // broadcast.
        ownerLease.rentChange = rentChanges
        ownerLease.cyclePlan = ownerCyclePlans
    }

    private fun actionAtyRes(data: Intent) {
        // Refilling in place keeps the adapter's reference valid, so notifyDataSetChanged shows
        // the new plans.
        ownerCyclePlans.clear()
        ownerCyclePlans.addAll(data.getSerializableExtra("ownerCyclePlans") as List<OwnerCyclePlan>)
        mAdapter.notifyDataSetChanged()

        getOwnerCyclePlanAndRentChanges()
        if (opType == UPD_PLANS) {
            saveCyclePlan()
        } else {
            RxBus.getDefault().post(
                RxBusEvent(
                    10012,
                    ownerLease
                )
            )
        }
    }

    private fun loadCyclePlan() {
        // An empty list means the lease came without plans, so they are fetched from the server;
        // otherwise the lease's rent changes are applied to the existing plans.
        if (ownerCyclePlans.size == 0) {
            ownerCyclePlans.clear()
            OwnerApi.getInstance().getCyclePlan(ownerLease, null)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleSuccess(obj: Any) {
                        ownerCyclePlans.addAll(
                            Gson().fromJson(
                                obj.toString(), object : TypeToken<List<OwnerCyclePlan>>() {
                                }.type
                            )
                        )
                        // Fetched plans start with both base and current rent set to the lease's
                        // rent, because no rent change applies yet.
                        for (i in this@OwnerCyclePlanListActivity.ownerCyclePlans) {
                            i.baseRent = ownerLease.rent
                            i.overRent = ownerLease.rent
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                })
        } else {
            setCyclePlan()
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun setCyclePlan() {
        // Adopts the lease's rent-change list, which getRentChange later clears and rebuilds.
        rentChanges = ownerLease.rentChange as ArrayList<RentChange>
        OwnerUtils.setCyclePlan(ownerCyclePlans, rentChanges)
    }

    override fun onRightClick() {
        super.onRightClick()
        // Repeated taps within the fast-click window are ignored, so the lease is not submitted
        // twice.
        if (ToolUtils.isFastClick()) return
        getRentChange()
        ownerLease.rentChange = rentChanges
        ownerLease.cyclePlan = ownerCyclePlans
        OwnerApi.getInstance()
            .addOwner(ownerLease)
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    ToolUtils.Toast_S("添加成功")
                    finish()
                    // Event 1001 is posted after finish so listeners can refresh once the lease is
                    // added.
                    RxBus.getDefault()
                        .post(
                            RxBusEvent(
                                1001,
                                ""
                            )
                        )
                }
            })
    }

    // Rebuilds the rent changes: the lease's base rent first, then one per plan that opens a change
    private fun getRentChange() {
        // Rebuilt from scratch on each call, so earlier entries never pile up. With three plans
        // where only the second opens a change, the result is two entries: the base one and the
        // one from that plan.
        rentChanges.clear()
        val firstRentChange = getFirstRentChange()
        firstRentChange?.let { rentChanges.add(it) }
        for (i in ownerCyclePlans) {
            if (i.isOpenChange) {
                rentChange = RentChange()
                rentChange!!.type = i.type
                rentChange!!.billPeriods = i.billPeriods
                rentChange!!.rent = i.overRent
                rentChange!!.beginDate = i.rentStart
                rentChange!!.rentChange = i.rentChange
                rentChange!!.isScale = i.isScale
                rentChanges.add(rentChange!!)
            }
        }
    }

    // Describes the rent at lease start: type 0, first bill period, the lease's rent, beginning on
    // the lease begin date.
    private fun getFirstRentChange(): RentChange? {
        rentChange = RentChange()
        rentChange!!.type = 0
        rentChange!!.billPeriods = 1
        rentChange!!.rent = ownerLease.rent
        rentChange!!.beginDate = ownerLease.leaseBeginDate
        return rentChange
    }

    private fun saveCyclePlan() {
        val cyclePlans = arrayListOf<OwnerCyclePlan>()
        for (i in ownerCyclePlans) {
            // Only unpaid plans (payStatus 0) are sent; paid plans are left as they are.
            if (i.payStatus == 0) {
                cyclePlans.add(i)
            }
        }
        val rentChange = arrayListOf<RentChange>()
        // A rent change is kept when its billPeriods matches an unpaid plan, and it is added once
        // for each plan that matches. The base entry, with billPeriods 1, is kept only when an
        // unpaid plan also has period 1.
        for (i in this.rentChanges) {
            for (j in cyclePlans) {
                if (j.billPeriods == i.billPeriods) {
                    rentChange.add(i)
                }
            }
        }
        OwnerApi.getInstance()
            .saveCyclePlan(ownerLease.id, rentChange, cyclePlans)
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    ToolUtils.Toast_S("修改成功")
                    RxBus.getDefault().post(
                        RxBusEvent(
                            1002,
                            ""
                        )
                    )
                }
            })
    }

    // Back behaves like the top-bar left button, so the plans are always returned to the caller.
    override fun onBackPressed() {
        onLeftClick()
    }

    override fun onLeftClick() {
        // The rent changes are rebuilt first so the result matches the plans as they are now.
        getRentChange()
        intent = Intent()
        intent.putExtra("ownerCyclePlans", this.ownerCyclePlans)
        intent.putExtra("rentChanges", this.rentChanges)
        // The result is always RESULT_OK, even when nothing was changed.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {
        const val ADD_OWNER = 0
        const val UPD_OWNER = 1
        const val UPD_PLANS = 2
    }

}
