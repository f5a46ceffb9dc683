/*
 * Edits the invoice fields of a LeaseInfo handed in through arguments by newInstance. initView
 * wires the invoice switch and the personal/company radio group, then fills the form from the
 * stored values. The caller uses checkData before getInvoice, which writes the form back into that
 * same LeaseInfo object. views lists the fields that must be filled in: the heading always, and
 * the tax number only for company invoices.
 */
package com.dravolio.enterprise.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseFragment
import com.dravolio.enterprise.model.LeaseInfo
import com.dravolio.enterprise.utils.ToolUtils
import kotlinx.android.synthetic.main.fragment_invoice.*

/**
 * To:开票信息
 */
class InvoiceFragment : BaseFragment() {

    lateinit var info: LeaseInfo
    var isPersonal = true
    // These fields are passed to ToolUtils.checkData; their contents change with the invoice type.
    private val views = ArrayList<TextView>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // info is lateinit, so a fragment created without these arguments throws when initView
        // reads it.
        arguments?.let {
            info = it.getSerializable("leaseInfo") as LeaseInfo
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun setLayoutId() = R.layout.fragment_invoice


    override fun initView() {
        views.clear()
        views.add(et_heading)
        // The tax number reappears only if the invoice is switched on and company is selected.
        stv_invoice.setSwitchCheckedChangeListener { _, isChecked ->
            group_info.visibility = if (isChecked) View.VISIBLE else View.GONE
            et_tax_num.visibility =
                if (isChecked && rg_invoice_type.checkedRadioButtonId == R.id.rb_company) View.VISIBLE else View.GONE
        }
        // This listener is registered before the stored type is applied below, so that selection
        // runs it and syncs isPersonal and views.
        rg_invoice_type.setOnCheckedChangeListener { _, checkedId ->
            isPersonal = checkedId == R.id.rb_personal
            et_tax_num.visibility = if (isPersonal) View.GONE else View.VISIBLE
            if (!isPersonal) {
                views.add(et_tax_num)
            } else {
                if (views.contains(et_tax_num))
                    views.remove(et_tax_num)
            }
        }
        // invoice 1 means an invoice is wanted; any other value hides the group.
        group_info.visibility = if (info.invoice == 1) View.VISIBLE else View.GONE
        stv_invoice.setSwitchIsChecked(info.invoice == 1)
        // invoiceType 0 is personal, and any other value selects company.
        rg_invoice_type.check(if (info.invoiceType == 0) R.id.rb_personal else R.id.rb_company)
        et_tax_num.visibility =
            if (rg_invoice_type.checkedRadioButtonId == R.id.rb_company) View.VISIBLE else View.GONE
        et_heading.setText(info.letterhead)
        et_tax_num.setText(info.taxCode)
        et_remark.setText(info.invoiceRemark)
    }

    fun checkData(): Boolean {
        // When no invoice is wanted, validation is skipped and the form passes.
        return if (stv_invoice.switchIsChecked) {
            ToolUtils.checkData(views)
        } else true
    }

    fun getInvoice(): LeaseInfo {
        info.invoice = if (stv_invoice.switchIsChecked) 1 else 0
        // This mirrors the mapping in initView: personal becomes 0 and company becomes 1.
        info.invoiceType = if (isPersonal) 0 else 1
        info.letterhead = et_heading.text.toString()
        info.taxCode = et_tax_num.text.toString()
        info.invoiceRemark = et_remark.text.toString()
        return info
    }

    companion object {

        @JvmStatic
        fun newInstance(leaseInfo: LeaseInfo) =
            InvoiceFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("leaseInfo", leaseInfo)
                }
            }
    }

}
