/*
 * Lists contract templates fetched from ElecContractApi and works in two modes chosen by the
 * itemId extra. With itemId 0 the screen manages templates: the add button and row taps open
 * ECTemplateAddActivity, blank or with the tapped template, and RxBus keys 822 and 823 trigger a
 * reload. With a nonzero itemId it acts as a picker: the template with that itemId starts checked,
 * and choosing a row returns its itemId as the result and closes the screen. The top-right text
 * opens a WebViewActivity help page.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.WebViewActivity
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.contract.ContractTemplate
import com.dravolio.enterprise.widgets.RecycleViewDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.trello.rxlifecycle3.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_ec_templates.*

class ECTemplatesActivity : BaseActivity() {
    // Zero means manage mode; any other value is the currently selected template's itemId and
    // switches the screen to picker mode.
    var itemId = 0
    lateinit var template: ContractTemplate
    val mContext: Context = this
    var templates: MutableList<ContractTemplate> = ArrayList()
    private lateinit var mAdapter: ECTemplatesActivity.Adapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_ec_templates)
        itemId = intent.getIntExtra("itemId", 0)
        setTopBarTitle(R.string.text_contract_template)
        setRightText(R.string.text_contract_demo)
        initView()
        loadContractTemplates()
    }

    override fun onRightClick() {
        super.onRightClick()
        actionIntroductionTemp()
    }

    private fun initView() {
        initAdapter()
        // Called with no template, so the editor is started with a null "template" extra.
        tv_add.setOnClickListener { v ->
            actionAddOrUpd()
        }
    }

    private fun initAdapter() {
        mAdapter = Adapter(templates, itemId)
        rv_templates.layoutManager = LinearLayoutManager(mContext)
        rv_templates.addItemDecoration(RecycleViewDivider(mContext, false))
        rv_templates.adapter = mAdapter
        mAdapter.addChildClickViewIds(R.id.cb_check, R.id.iv_edit, R.id.tv_choice)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.cb_check, R.id.tv_choice -> {
                    // Picker example: with templates whose itemIds are 3, 5 and 7, tapping the row
                    // for 7 clears every isCheck, checks 7, and returns itemId 7 with RESULT_OK.
                    if (itemId != 0) {
                        //重置
                        val template = templates[position]
                        for (item: ContractTemplate in templates) item.isCheck = false
                        template.isCheck = true
                        adapter.notifyDataSetChanged()
                        val intent = Intent()
                        intent.putExtra("itemId", template.itemId)
                        setResult(RESULT_OK, intent)
                        finish()
                    } else {
                        // In manage mode the checkbox and choice views behave like the edit icon
                        // and open the editor for that row.
                        actionAddOrUpd(templates[position])
                        adapter.notifyDataSetChanged()
                    }
                }

                R.id.iv_edit -> {
                    actionAddOrUpd(templates[position])
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }


    private fun loadContractTemplates() {
        ElecContractApi.getInstance().contractTemplate
            .compose(RxSchedulers.io_main())
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(any: Any) {
                    templates.clear()
                    val list = Gson().fromJson<List<ContractTemplate>>(
                        any.toString(),
                        object : TypeToken<List<ContractTemplate?>?>() {}.type
                    )
                    templates.addAll(list)
                    // Re-marks the incoming selection after each reload; for itemId 5, every
                    // template whose itemId is 5 gets isCheck true.
                    if (itemId != 0) {
                        for (item: ContractTemplate in templates) {
                            if (itemId == item.itemId) item.isCheck = true
                        }
                    }
                    mAdapter.notifyDataSetChanged()
                }
            })
    }

    private fun actionIntroductionTemp() {
        val intent = Intent(mContext, WebViewActivity::class.java)
        intent.putExtra("titleId", R.string.text_contract_demo)
        intent.putExtra("webUrl", "http://help.example/HelpCenter/elecContractHelp.html")
        startActivity(intent)
    }

    private fun actionAddOrUpd(template: ContractTemplate? = null) {
        val bundle = Bundle()
        // A null template is stored as a null serializable, which is how the add button requests a
        // blank form.
        bundle.putSerializable("template", template)
        startActivity(ECTemplateAddActivity::class.java, bundle)
    }

    // Row adapter whose visibility depends on the mode: for itemId 0 the checkbox and edit icon
    // are gone and iv_right shows; for any other itemId the reverse. The checkbox mirrors the
    // item's isCheck on every bind.
    class Adapter(templates: MutableList<ContractTemplate>, itemId: Int) :
        BaseQuickAdapter<ContractTemplate, BaseViewHolder>(
            R.layout.item_contract_template,
            templates
        ) {
        private val itemId: Int
        override fun convert(holder: BaseViewHolder, item: ContractTemplate) {
            holder.setGone(R.id.cb_check, itemId == 0)
            holder.setGone(R.id.iv_right, itemId != 0)
            holder.setGone(R.id.iv_edit, itemId == 0)
            holder.setText(R.id.tv_usage, item.usage)
            val cb: AppCompatCheckBox = holder.getView(R.id.cb_check)
            cb.isChecked = item.isCheck

        }

        init {
            this.itemId = itemId
        }
    }

    override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        // Either key refetches the whole list rather than patching the single changed entry.
        when (event!!.rxBusKey) {
            //合同模板新增
            822 -> {
                loadContractTemplates()
            }

            //合同模板修改
            823 -> {
                loadContractTemplates()
            }
        }
    }
}
