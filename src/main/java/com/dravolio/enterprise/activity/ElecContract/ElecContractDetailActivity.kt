/*
 * Shows a stored real-name authentication record for electronic contracts, passed in as an ECInfo
 * under the "contract" extra. The top-right clear action is visible only when
 * AuthorityUtils.checkPermissions(264) passes. It asks for confirmation, calls clearAuth, and on
 * success posts RxBus event 818 with an empty payload and closes the screen.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.AuthorityUtils
import com.dravolio.enterprise.common.ECUtils
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.contract.ECInfo
import com.dravolio.enterprise.utils.DialogUtils
import kotlinx.android.synthetic.main.activity_elec_contract_detail.*
import java.io.Serializable

class ElecContractDetailActivity : BaseActivity() {
    var mContext: Context = this
    lateinit var contract: ECInfo
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ecInfo: Serializable? = intent.getSerializableExtra("contract")
        // The extra must be present and be an ECInfo; otherwise this cast throws before the layout
        // is even set.
        contract = ecInfo as ECInfo
        setContentLayout(R.layout.activity_elec_contract_detail)
        setTopBarTitle(R.string.text_contract_real_name)
        setRightText(R.string.text_ec_info_clear)
        setRightTextVisible(AuthorityUtils.checkPermissions(264))
        initView()
    }

    override fun onRightClick() {
        super.onRightClick()
        DialogUtils.ShowSelectDialog(mContext, R.string.text_ec_info_clear, R.string.text_ec_info_tip) {
                cleanAuth()
        }
    }

    private fun cleanAuth(){
        ElecContractApi.getInstance().clearAuth()
            .compose(RxSchedulers.io_main())
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(any: Any) {
                    RxBus.getDefault().post(RxBusEvent(818, ""))
                    finish()
                }
        })
    }

    fun initView() {
        // Company name, code and divider are switched visible only here, for type 1; for other
        // types they keep whatever visibility the layout gives them.
        if (contract.type == 1) {
            tv_company_ame.visibility = View.VISIBLE
            tv_company_code.visibility = View.VISIBLE
            tv_line.visibility = View.VISIBLE
        }
        tv_company_ame.text = contract.companyName
        tv_company_code.text = contract.companyCode
        tv_real_name.text = contract.realName
        // Both values go through ECUtils.strTransformfStar, with bounds 4 and 14 for the identity
        // code and 3 and 7 for the phone.
        tv_identity_code.text = ECUtils.strTransformfStar(contract.identityCode, 4, 14)
        tv_phone.text = ECUtils.strTransformfStar(contract.phone, 3, 7)
        // The signature arrives as Base64 text and is decoded to raw image bytes for Glide; memory
        // and disk caching are both off, so each opening decodes it again and Glide keeps no
        // cached copy.
        val decode = Base64.decode(contract.signBase64, Base64.DEFAULT)
        val requestOptions = RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .error(0)
            .placeholder(0)
        Glide.with(mContext).load(decode).apply(requestOptions).into(iv_sign)
    }
}
