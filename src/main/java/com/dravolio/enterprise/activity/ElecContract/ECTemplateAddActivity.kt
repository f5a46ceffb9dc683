/*
 * Edits a contract template's usage, item and two fixed-terms fields, and saves or deletes the
 * template on the server. onCreate fills the form from the passed template or from a new one.
 * Saving copies the form back into that same object before sending it with
 * addOrUpdContractTemplate. Events 822 and 823 are posted on success so other pages can refresh.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.contract.ContractTemplate
import com.dravolio.enterprise.utils.DialogUtils
import com.dravolio.enterprise.utils.ToolUtils
import com.trello.rxlifecycle3.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_ec_template_add.*

/**
 * 新增或修改合同模板（"template" 为空即新增）；保存后发 822，删除后发 823
 */
class ECTemplateAddActivity : BaseActivity() {
    val mContext: Context = this
    lateinit var template: ContractTemplate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_ec_template_add)
        // With no "template" extra a new ContractTemplate is used. itemId 0 is read as new, both
        // for the title and for hiding the delete button.
        template = intent.getSerializableExtra("template") as ContractTemplate? ?: ContractTemplate()
        setTopBarTitle(if (template.itemId == 0) "新增模板" else "修改模板")
        setRightText(R.string.text_save)
        et_usage.setText(template.usage)
        et_item.setText(template.item)
        et_terms1.setText(template.fixedTerms1)
        et_terms2.setText(template.fixedTerms2)
        // 系统模板不能删除
        tv_del.visibility = if (template.itemId != 0 && template.isSystem == 0) View.VISIBLE else View.GONE
        tv_del.setOnClickListener { showDelDialog() }
    }

    override fun onRightClick() {
        if (ToolUtils.isFastClick()) {
            return
        }
        // Usage is checked before item, so with both empty only usage is reported. The toast text
        // is the field's own hint, and the fixed terms may stay empty.
        if (TextUtils.isEmpty(et_usage.text)) {
            ToolUtils.Toast_S(et_usage.hint.toString())
            et_usage.requestFocus()
            return
        } else if (TextUtils.isEmpty(et_item.text)) {
            ToolUtils.Toast_S(et_item.hint.toString())
            et_item.requestFocus()
            return
        }
        // Values are written into the template only after validation passes, so an aborted save
        // leaves the object as loaded.
        template.usage = et_usage.text.toString()
        template.item = et_item.text.toString()
        template.fixedTerms1 = et_terms1.text.toString()
        template.fixedTerms2 = et_terms2.text.toString()
        showLoading()
        ElecContractApi.getInstance().addOrUpdContractTemplate(template)
            .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(obj: Any) {
                    hideLoading()
                    RxBus.getDefault().post(RxBusEvent(822, ""))
                    ToolUtils.Toast_S("保存成功")
                    finish()
                }
            })
    }

    private fun showDelDialog() {
        // The delete request is sent only after the dialog is confirmed. It uses the loaded
        // template's itemId, which the delete button's visibility rule keeps nonzero.
        DialogUtils.showDelDialog(mContext, "提示", "确定要删除此模板吗?") {
            showLoading()
            ElecContractApi.getInstance().delContractTemplate(template.itemId)
                .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(object : BaseObserver<String>(mContext) {
                    override fun onHandleSuccess(obj: Any) {
                        hideLoading()
                        RxBus.getDefault().post(RxBusEvent(823, ""))
                        ToolUtils.Toast_S("删除成功")
                        finish()
                    }
                })
        }
    }
}
