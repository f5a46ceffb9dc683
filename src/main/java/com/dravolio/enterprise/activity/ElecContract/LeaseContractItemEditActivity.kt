/*
 * Edits a contract's custom-items text. onCreate reads usage and the current customItems from the
 * launching intent and puts the text in the EditText. The top-bar save button sends usage and the
 * edited text through modifyEcCustomItem, which runs via RxSchedulers.io_main and stops being
 * delivered at DESTROY. On success the activity returns the text with RESULT_OK and finishes.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText

import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.RxSchedulers
import com.trello.rxlifecycle3.android.ActivityEvent

class LeaseContractItemEditActivity: BaseActivity() {
    /**
     * Holds the activity itself, which is handed to BaseObserver as its Context.
     */
    private val mContext: Context = this
    private lateinit var usage: String
    private lateinit var customItems: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_lease_contract_item_edit)
        // getStringExtra returns null when the extra is absent. toString() turns a null usage into
        // the text "null", and customItems falls back to an empty string, so neither is null here.
        usage = intent.getStringExtra("usage").toString()
        customItems = intent.getStringExtra("customItems") ?: ""
        setTopBarTitle("其它约定")
        setRightText(R.string.text_save)
        initView()
    }

    override fun onRightClick() {
        super.onRightClick()
        customItemStrSave()
    }

    private fun customItemStrSave() {
        showLoading()
        ElecContractApi.getInstance().modifyEcCustomItem(usage, findViewById<EditText>(R.id.et_custom_item).text.toString()).compose(RxSchedulers.io_main())
            .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(`object`: Any) {
                    hideLoading()
                    val intent = Intent()
                    // Reads the field again instead of reusing the sent value. The text goes back
                    // under the same "customItems" key that onCreate reads, so a caller can pass
                    // it straight back on the next launch.
                    intent.putExtra("customItems", findViewById<EditText>(R.id.et_custom_item).text.toString())
                    setResult(RESULT_OK, intent)
                    finish()
                }
            })
    }

    private fun initView() {
        val etCustomItem = findViewById<EditText>(R.id.et_custom_item)
        etCustomItem.setText(customItems)
    }

}
