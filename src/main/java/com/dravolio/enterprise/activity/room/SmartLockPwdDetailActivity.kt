/*
 * Shows one lock password, passed in as a serialized LockPasswordsInfo, and lets the user freeze,
 * unfreeze or delete it. freezeState is derived from info.state and decides both the button label
 * and the value sent to RoomApi.frozenPassword. After a successful call the local state flips, the
 * UI is updated and event 314 is posted with the changed info. Deletion asks for confirmation
 * first, then posts event 315 with the password id and closes the screen.
 */
package com.dravolio.enterprise.activity.room

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.dravolio.commonitems.CustomSingleItem
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.RoomApi
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.room.LockPasswordsInfo
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.trello.rxlifecycle3.android.ActivityEvent

class SmartLockPwdDetailActivity : BaseActivity() {

    var roomId = 0
    val context = this
    var info = LockPasswordsInfo()
    var freezeState = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomId = intent.getIntExtra("roomId", 0)
        // The non-null cast throws if the "info" extra is missing or has another type.
        info = intent.getSerializableExtra("info") as LockPasswordsInfo
        setContentLayout(R.layout.activity_smart_lock_pwd_detail)
        setTopBarTitle("密码详情")
        initView()
    }

    fun initView() {
        // Only the exact state "已冻结" gives 1; any other state gives 0.
        freezeState = if (info.state == "已冻结") 1 else 0
        findViewById<CustomSingleItem>(R.id.isv_name).setRightText(info.name)
        findViewById<CustomSingleItem>(R.id.isv_status).setRightText(info.state)
        findViewById<CustomSingleItem>(R.id.isv_type).setRightText(info.status)
        // An empty begin hides both date rows, although their texts are still set below.
        if (TextUtils.isEmpty(info.begin)) {
            findViewById<CustomSingleItem>(R.id.isv_begin_date).visibility = View.GONE
            findViewById<CustomSingleItem>(R.id.isv_end_date).visibility = View.GONE
        }
        findViewById<CustomSingleItem>(R.id.isv_begin_date).setRightText(info.begin)
        findViewById<CustomSingleItem>(R.id.isv_end_date).setRightText(info.end)

        // The freeze button is shown only for the two listed states; any other state hides it.
        findViewById<TextView>(R.id.tv_freeze).visibility = if (info.state == "已冻结" || info.state == "已生效") View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_freeze).text = if (freezeState == 0) "冻结" else "解冻"
        findViewById<TextView>(R.id.tv_freeze).setOnClickListener { frozenPassword() }
        findViewById<TextView>(R.id.tv_del).setOnClickListener {
            DialogUtils.ShowSelectDialog(this, "提醒", "确认要删除此密码吗？") { o -> delPassword() }
        }

    }

    fun frozenPassword() {
        // Sends the current freezeState rather than the target one: 0 leads to the freeze success
        // message and 1 to the unfreeze message.
        RoomApi.getInstance().frozenPassword(roomId, info.id, freezeState)
                .compose(RxSchedulers.io_main<String>())
                .compose(bindUntilEvent<String>(ActivityEvent.DESTROY))
                .subscribe(object : BaseObserver<String> (context) {
                    override fun onHandleSuccess(resultBean: Any) {
                        hideLoading()
                        ToolUtils.Toast_S(if (freezeState == 0) "冻结成功" else "解冻成功")
                        // Flips only after the server accepts: 0 becomes 1, the status text
                        // becomes "已冻结" and the button reads "解冻".
                        freezeState = if (freezeState == 0) 1 else 0
                        info.state = if (freezeState == 0) "已生效" else "已冻结"
                        findViewById<CustomSingleItem>(R.id.isv_status).setRightText(if (freezeState == 0) "已生效" else "已冻结")
                        findViewById<TextView>(R.id.tv_freeze).text = if (freezeState == 0) "冻结" else "解冻"
                        // Posts event 314 carrying the same info object, already updated with the
                        // new state.
                        RxBus.getDefault().post(RxBusEvent(314, info))
                    }
                })
    }

    fun delPassword() {
        RoomApi.getInstance().delPassword(roomId, info.id)
                .compose(RxSchedulers.io_main<String>())
                .compose(bindUntilEvent<String>(ActivityEvent.DESTROY))
                .subscribe(object : BaseObserver<String> (context) {
                    override fun onHandleSuccess(resultBean: Any) {
                        hideLoading()
                        ToolUtils.Toast_S("删除成功")
                        // Posts event 315 with the deleted password's id before the screen closes.
                        RxBus.getDefault().post(RxBusEvent(315, info.id))
                        finish()
                    }
                })
    }
}
