/*
 * Form that creates a smart lock password for a room. The fields path (an index into
 * lock_pwd_path) and pwdType (0 fixed, 1 time-limited) start at 0 and are changed through
 * selection dialogs. After each change, changeView or the pwdType handler shows or hides the name,
 * password and date inputs. The top bar save action calls addLockPwd, which validates the inputs
 * unless path is 2, then calls RoomApi.addPwdLock. On success, path 2 shows the password returned
 * by the server in a dialog; any other path shows a toast, posts event 313 and closes the screen.
 */
package com.dravolio.enterprise.activity.room

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.dravolio.commonitems.CustomSingleItem
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.AppApi
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.RoomApi
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.room.LockPasswordsInfo
import com.dravolio.enterprise.utils.CalendarUtils
import com.dravolio.enterprise.utils.CommonUtils
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.dravolio.enterprise.widgets.textView.CleanEditText
import com.trello.rxlifecycle3.android.ActivityEvent
import java.util.concurrent.TimeUnit

class SmartLockPwdAddActivity : BaseActivity() {

    var roomId = 0
    /**
     * Activity reference used as the Context for the observer and the dialog builder.
     */
    val context = this
    var info = LockPasswordsInfo()
    var path = 0
    var pwdType = 0//0固定 1限时
    /**
     * Initial value comes from CalendarUtils and is replaced by the date picker; it is sent only
     * when pwdType is 1.
     */
    var endDate = CalendarUtils.getDateStrByFormat()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomId = intent.getIntExtra("roomId", 0)
        setContentLayout(R.layout.activity_smart_lock_pwd_add)
        initTopBar()
        initView()
    }

    fun initTopBar() {
        setTopBarTitle(R.string.text_smart_lock_pwd_add)
        setRightText(R.string.text_save)
    }

    override fun onRightClick() {
        super.onRightClick()
        addLockPwd()
    }


    fun initView() {
        val lockPwdPath = CommonUtils.getStringArray(R.array.lock_pwd_path)
        val lockPwdType = CommonUtils.getStringArray(R.array.lock_pwd_type)
        // path and pwdType index into the string arrays, so the defaults of 0 show each array's
        // first entry.
        findViewById<CustomSingleItem>(R.id.isv_type).setRightText(lockPwdPath[path])
        findViewById<CustomSingleItem>(R.id.isv_pwd_type).setRightText(lockPwdType[pwdType])
        findViewById<CustomSingleItem>(R.id.isv_date).setRightText(endDate)

        findViewById<CustomSingleItem>(R.id.isv_type).setOnItemClickListener { v: View? ->
            DialogUtils.ShowTypeDialog(this, R.array.lock_pwd_path,
                    R.string.text_smart_lock_pwd_path, findViewById<CustomSingleItem>(R.id.isv_type).rightView) { value ->
                path = value as Int
                changeView()
            }
        }

        findViewById<CustomSingleItem>(R.id.isv_pwd_type).setOnItemClickListener { v: View? ->
            DialogUtils.ShowTypeDialog(this, R.array.lock_pwd_type,
                    R.string.text_smart_lock_pwd_type, findViewById<CustomSingleItem>(R.id.isv_pwd_type).rightView) { value ->
                pwdType = value as Int
                // The date row needs both conditions, so path 1 with pwdType 1 still hides it.
                findViewById<CustomSingleItem>(R.id.isv_date).visibility = if (path == 0 && pwdType == 1) View.VISIBLE else View.GONE
            }
        }

        findViewById<CustomSingleItem>(R.id.isv_date).setOnItemClickListener { v: View? ->
            DialogUtils.ShowDateDialog(this, findViewById<CustomSingleItem>(R.id.isv_date).rightView, R.string.text_repair_date, 0, CalendarUtils.getDateStrByFormat()) { o -> endDate = o.toString() }
        }

        findViewById<ImageView>(R.id.iv_random_pwd).setOnClickListener {
            // random six-digit password
            val rand = java.security.SecureRandom().nextInt(900000) + 100000
            findViewById<CleanEditText>(R.id.et_pwd).setText(rand.toString())
        }

    }

    private fun changeView() {
        // For path 2 the input block is hidden and a description is shown instead; the password
        // type row appears only for path 0.
        findViewById<LinearLayoutCompat>(R.id.ll_content).visibility = if (path == 2) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_desc).visibility = if (path == 2) View.VISIBLE else View.GONE
        findViewById<CustomSingleItem>(R.id.isv_pwd_type).visibility = if (path == 0) View.VISIBLE else View.GONE
        findViewById<CustomSingleItem>(R.id.isv_date).visibility = if (path == 0 && pwdType == 1) View.VISIBLE else View.GONE
    }


    private fun addLockPwd() {
        // When path is 2 no field is checked, but the name, phone and password fields are still
        // read and sent with whatever text they hold.
        if (path != 2) {
            if (TextUtils.isEmpty(findViewById<CleanEditText>(R.id.et_name).text)) {
                ToolUtils.Toast_S("姓名不能为空")
                return
            }
            if (TextUtils.isEmpty(findViewById<CleanEditText>(R.id.et_pwd).text)) {
                ToolUtils.Toast_S("密码不能为空")
                return
            }

            // Rejects a non-empty password shorter than six characters; longer input is not
            // stopped here.
            if (findViewById<CleanEditText>(R.id.et_pwd).text!!.length < 6) {
                ToolUtils.Toast_S("密码长度只能是6位")
                return
            }

            // Checks the text shown in the date row rather than endDate, and only for time-limited
            // passwords.
            if (TextUtils.isEmpty(findViewById<CustomSingleItem>(R.id.isv_date).rightView.text) && pwdType == 1) {
                ToolUtils.Toast_S("请选择失效时间")
                return
            }
        }
        showLoading()
        // Path 0 and path 1 both send 1; path 2, or any other index, sends 0.
        val i = if (path == 0) 1 else if (path == 1) 1 else 0

        RoomApi.getInstance().addPwdLock(roomId, i, findViewById<CleanEditText>(R.id.et_phone).text.toString(),
                findViewById<CleanEditText>(R.id.et_name).text.toString(), findViewById<CleanEditText>(R.id.et_pwd).text.toString(), if (pwdType == 1) endDate else "")
                .delay(if (path != 2) 3000L else 0L, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.io_main<String>())
                .compose(bindUntilEvent<String>(ActivityEvent.DESTROY))
                .subscribe(object : BaseObserver<String> (context) {
                    override fun onHandleSuccess(resultBean: Any) {
                        hideLoading()
                        if (path == 2) {
                            // The response is treated as JSON, and its "password" field is shown
                            // and copied.
                            val pwd = AppApi.getStrByJson(resultBean.toString(), "password")
                            val dialog = MaterialDialog.Builder(context)
                                    .title("开门密码")
                                    .content("动态密码已生成，两小时内有效：$pwd")
                                    .negativeText("关闭")
                                    .positiveText("复制密码")
                                    .onPositive { dialog, which ->
                                        ToolUtils.copyStr(pwd)
                                    }
                                    .cancelable(false)
                            // Closing the dialog finishes the activity; cancelable(false) prevents
                            // back presses and outside taps from closing it.
                            dialog.dismissListener { dialog -> finish() }.show()
                        } else {
                            ToolUtils.Toast_S("新增成功")
                            // Posts event 313 with a null payload for RxBus subscribers, then
                            // closes the form.
                            RxBus.getDefault().post(RxBusEvent(313, null))
                            finish()
                        }
                    }
                })
    }
}
