/*
 * Displays a certification status card inflated from a layout, choosing visible groups and texts
 * from the auth value of the ECInfo passed to setData. Clicks on three action text views go
 * through onClick to a listener the host may assign. Each setData call recomputes every
 * visibility, but texts are written only for the branch matching the current auth value.
 */
package com.dravolio.enterprise.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.dravolio.enterprise.R
import com.dravolio.enterprise.common.AuthorityUtils
import com.dravolio.enterprise.common.ECUtils
import com.dravolio.enterprise.model.contract.ECInfo
import com.dravolio.enterprise.utils.CommonUtils

class ViewECInfo @JvmOverloads constructor(context: Context?, attrs: AttributeSet?) :
    ConstraintLayout(context!!, attrs) {

    /**
     * May stay unassigned; until it is set, onClick ignores taps instead of throwing.
     */
    lateinit var onClickListener:(View)->Unit

    init {

        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById lookups below resolve.
        LayoutInflater.from(context).inflate(R.layout.view_ec_info, this)

        findViewById<TextView>(R.id.tv_signature).setOnClickListener { onClick(it) }
        findViewById<TextView>(R.id.tv_auth).setOnClickListener { onClick(it) }
        findViewById<TextView>(R.id.tv_auth_clear).setOnClickListener { onClick(it) }

    }

    fun onClick(view: View) {
        if (::onClickListener.isInitialized) {
            onClickListener(view)
        }
    }

    // auth: 0 = not certified, 1 = certified, 2 = certification in progress
    fun setData(ecInfo: ECInfo) {

        // Example: for auth 2, the certification group is shown, the completed group is hidden,
        // and both tv_auth and tv_auth_clear appear only if checkPermissions(264) passes.
        findViewById<Group>(R.id.group_certification).visibility =
            if (ecInfo.auth != 1) View.VISIBLE else View.GONE
        findViewById<Group>(R.id.group_auth_complete).visibility =
            if (ecInfo.auth == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_auth).visibility =
            if (ecInfo.auth != 1 && AuthorityUtils.checkPermissions(264)
            ) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_auth_clear).visibility =
            if (ecInfo.auth == 2 && AuthorityUtils.checkPermissions(264)
            ) View.VISIBLE else View.GONE

        // An auth value other than 0, 1 or 2 changes only visibility and leaves texts from earlier
        // calls in place.
        when (ecInfo.auth) {
            0 -> {
                findViewById<TextView>(R.id.tv_auth).text =
                    if (ecInfo.authCount == 0) "立即认证" else "重新认证"

                findViewById<TextView>(R.id.tv_certification_title).text = "实名认证"

                findViewById<TextView>(R.id.tv_certification_des).text =
                    "保障电子签约的法律效力\n实名认证通过后才能发起或进行电子合同签署"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_auth).text = "继续认证"


                findViewById<TextView>(R.id.tv_certification_title).text =
                    "正在进行" + (if (ecInfo.type == 0) CommonUtils.getString(R.string.text_ec_single_title) else CommonUtils.getString(
                        R.string.text_ec_company_title
                    ))
                findViewById<TextView>(R.id.tv_certification_des).text =
                    "当前进度：${ecInfo.statusDesc}"
            }
            1 -> {
                findViewById<TextView>(R.id.tv_contact_name).text =
                    if (ecInfo.type == 0) ecInfo.realName else ecInfo.companyName
                // For type 0, the identity code and phone go through ECUtils.strTransformfStar
                // with bounds 4,14 and 3,7. Other types show the company code and an empty phone.
                findViewById<TextView>(R.id.tv_contact_code).text =
                    if (ecInfo.type == 0) ECUtils.strTransformfStar(ecInfo.identityCode,4,14) else ecInfo.companyCode
                findViewById<TextView>(R.id.tv_contact_phone).text =
                    if (ecInfo.type == 0) ECUtils.strTransformfStar(ecInfo.phone,3,7)  else ""
            }
        }
    }
}
