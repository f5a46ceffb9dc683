/*
 * Creates or edits a smart-device merchant binding, in add mode when no "smartMerchant" extra
 * arrives and edit mode otherwise. onCreate settles the mode before initTopBar and initView build
 * the title, brand radio group and delete button; the radio listener keeps brandId current and
 * relabels the two inputs through showInputView. Saving runs onRightClick, then addMerchant, which
 * validates, copies the inputs into smartMerchant and calls bindMerchant. Deleting runs
 * delMerchant. On success, each request posts an RxBus event carrying brandId and closes the
 * screen, and both requests are bound to the DESTROY event.
 */
package com.dravolio.enterprise.activity.sd

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRadioButton

import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.SmartDeviceApi
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.sd.SmartMerchant
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.dravolio.enterprise.widgets.textView.CleanEditText
import com.trello.rxlifecycle3.android.ActivityEvent

/**
 * 新增商户
 */
class MerchantAddActivity : BaseActivity() {
    /**
     * Set in onCreate before any other use, so the later `!!` reads depend on onCreate having run
     * first.
     */
    var smartMerchant: SmartMerchant? = null
    var isAdd = false //是否新增 默认编辑
    /**
     * Indexed by brandId - 1, so brands 1..3 map to indices 0..2.
     */
    var titles = arrayOf("萤电", "云丁", "通通锁")
    /**
     * Brand ids that are already bound; read with `!!` in add mode, so add mode needs this extra.
     */
    var addIds: ArrayList<Int>? = null
    /**
     * Valid values are 1..3; anything else makes every `brandId - 1` lookup throw.
     */
    var brandId = 1
    private val nameTitles =
        arrayOf("uId", "client_id", "用户名称")
    private val nameHint = arrayOf("请输入uId", "请输入client_id", "请输入用户名称")
    private val secretTitles =
        arrayOf("uSecret", "client_secret", "用户密码")
    private val secretHint = arrayOf("请输入uSecret", "请输入client_secret", "请输入用户密码")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_sd_merchant_add)
        // The extra is read a second time for the cast only after the null check.
        if (intent.getSerializableExtra("smartMerchant") != null) {
            smartMerchant = intent.getSerializableExtra("smartMerchant") as SmartMerchant?
        }
        addIds = intent.getIntegerArrayListExtra("addIds")
        if (smartMerchant == null) {
            smartMerchant = SmartMerchant()
            isAdd = true
        }
        // Both init calls read isAdd, so they must run after the mode is decided.
        initTopBar()
        initView()
    }

    fun initTopBar() {
        // In edit mode the title comes from the stored brand, for example brandId 2 gives
        // titles[1].
        setTopBarTitle(if (isAdd) "添加商户" else titles[smartMerchant!!.brandId - 1])
        setRightText(R.string.text_save)
    }

    override fun onRightClick() {
        super.onRightClick()
        if (!isAdd) {
            // Saving goes ahead only when the callback value is 0.
            DialogUtils.showSureOrCancelDialog(this, "提示", "修改商户将解绑所有此商户的设备") { o: Any ->
                if (o as Int == 0) {
                    addMerchant()
                }
            }
        } else {
            addMerchant()
        }
    }

    fun initView() {
        // The group is shown only in add mode. In edit mode it is used only to fire the listener.
        findViewById<RadioGroup>(R.id.rg_types).visibility = if (isAdd) View.VISIBLE else View.GONE
        // The listener is attached before the isChecked assignments below, so those assignments
        // also set brandId and the input labels.
        findViewById<RadioGroup>(R.id.rg_types).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_1 -> brandId = 1
                R.id.rb_2 -> brandId = 2
                R.id.rb_3 -> brandId = 3
            }
            showInputView()
        }
        if (isAdd) {
            // This selects the first brand not in addIds. For example, with addIds [1], rb_1 is
            // disabled and unchecked, then rb_2 is checked, which gives brandId 2.
            findViewById<AppCompatRadioButton>(R.id.rb_1).isChecked = true
            if (addIds!!.contains(1)) {
                findViewById<AppCompatRadioButton>(R.id.rb_1).isEnabled = false
                findViewById<AppCompatRadioButton>(R.id.rb_1).isChecked = false
            }
            if (!findViewById<AppCompatRadioButton>(R.id.rb_1).isChecked) findViewById<AppCompatRadioButton>(
                R.id.rb_2
            ).isChecked = true
            if (addIds!!.contains(2)) {
                findViewById<AppCompatRadioButton>(R.id.rb_2).isEnabled = false
                findViewById<AppCompatRadioButton>(R.id.rb_2).isChecked = false
            }
            if (!findViewById<AppCompatRadioButton>(R.id.rb_1).isChecked && !findViewById<AppCompatRadioButton>(
                    R.id.rb_2
                ).isChecked
            ) findViewById<AppCompatRadioButton>(R.id.rb_3).isChecked = true
            if (addIds!!.contains(3)) {
                findViewById<AppCompatRadioButton>(R.id.rb_3).isEnabled = false
                findViewById<AppCompatRadioButton>(R.id.rb_3).isChecked = false
            }
        } else {
            // Edit mode takes brandId from the stored merchant and fills both inputs with its
            // bound values.
            brandId = smartMerchant!!.brandId
            findViewById<CleanEditText>(R.id.et_name).setText(smartMerchant!!.bindValue1)
            findViewById<EditText>(R.id.et_secret).setText(smartMerchant!!.bindValue2)
            // Checking the matching button fires the listener, which labels the inputs for that
            // brand.
            when (brandId) {
                1 -> findViewById<AppCompatRadioButton>(R.id.rb_1).isChecked = true
                2 -> findViewById<AppCompatRadioButton>(R.id.rb_2).isChecked = true
                3 -> findViewById<AppCompatRadioButton>(R.id.rb_3).isChecked = true
            }
        }
        // Deleting is offered only when editing an existing merchant.
        findViewById<TextView>(R.id.tv_del).visibility =
            if (isAdd) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_del).setOnClickListener {
            // The delete request is keyed by brandId alone.
            DialogUtils.showDelDialog(
                this,
                "提示",
                "删除商户将解绑所有此商户的设备"
            ) { delMerchant() }
        }
    }

    private fun showInputView() {
        // Labels and hints follow brandId; for example, brandId 3 reads index 2 of each array.
        findViewById<TextView>(R.id.tv_name).text = nameTitles[brandId - 1]
        findViewById<CleanEditText>(R.id.et_name).hint = nameHint[brandId - 1]
        findViewById<TextView>(R.id.tv_secret).text = secretTitles[brandId - 1]
        findViewById<EditText>(R.id.et_secret).hint = secretHint[brandId - 1]
        // Only brand 1 gets instructional text; for other brands the text is cleared.
        findViewById<TextView>(R.id.tv_description).text =
            if (brandId == 1) "萤电平台： 发送邮件到萤电，\n收件人: contact-a@mail.example 和 contact-b@mail.example\n" +
                    "邮件主题：【API申请】xxx公寓\n" +
                    "邮件内容：\n" +
                    "1、企业联系人+联系电话+邮箱; 例如：（张三、13800138000、zhangsan@company.example）\n" +
                    "2、需要接入的账户 13800138000 (您的萤电账户)\n" +
                    "3、版本号：V2.0 (固定值，不需要修改)\n" +
                    "4、机构账户：13900000000 (固定值，不需要修改)" else ""
    }

    private fun addMerchant() {
        // Nothing is sent while either input is empty.
        if (checkValue()) {
            showLoading()
            // The request reads the form values from smartMerchant, so they must be copied in
            // before the call.
            getSmartMerchant_2()
            SmartDeviceApi.getInstance().bindMerchant(smartMerchant)
                .compose(RxSchedulers.io_main())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseObserver<String?>(this) {
                    override fun onHandleSuccess(t: Any) {
                        ToolUtils.Toast_S(if (isAdd) "添加成功" else "修改成功")
                        // Code 11000 with brandId tells subscribers that a merchant was saved.
                        // Loading is hidden here only on success.
                        RxBus.getDefault().post(RxBusEvent(11000, brandId))
                        hideLoading()
                        finish()
                    }
                })
        }
    }

    private fun checkValue(): Boolean {
        // Only emptiness is checked, so whitespace passes.
        if (TextUtils.isEmpty(findViewById<CleanEditText>(R.id.et_name).text.toString())) {
            // The field's hint is reused as the error toast.
            ToolUtils.Toast_S(nameHint[brandId - 1])
            findViewById<CleanEditText>(R.id.et_name).requestFocus()
            return false
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_secret).text.toString())) {
            ToolUtils.Toast_S(secretHint[brandId - 1])
            findViewById<EditText>(R.id.et_secret).requestFocus()
            return false
        }
        return true
    }

    private fun getSmartMerchant_2() {
        // In edit mode this mutates the object taken from the intent.
        smartMerchant!!.brandId = brandId
        smartMerchant!!.bindValue1 = findViewById<CleanEditText>(R.id.et_name).text.toString()
        smartMerchant!!.bindValue2 = findViewById<EditText>(R.id.et_secret).text.toString()
    }

    private fun delMerchant() {
        showLoading()
        SmartDeviceApi.getInstance().delMerchant(brandId)
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String?>(this) {
                override fun onHandleSuccess(t: Any) {
                    ToolUtils.Toast_S("删除成功")
                    // Code 11002 marks a deletion for that brand.
                    RxBus.getDefault().post(RxBusEvent(11002, brandId))
                    hideLoading()
                    finish()
                }
            })
    }
}
