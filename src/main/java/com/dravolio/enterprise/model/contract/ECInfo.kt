/*
 * Carries account data parsed from JSON by objectFromData: usage counts, an auth state with its
 * description and URL, personal and company identity fields, image URLs and a Base64 signature.
 */
package com.dravolio.enterprise.model.contract

import com.dravolio.enterprise.model.BaseBean
import com.google.gson.Gson

class ECInfo : BaseBean<Any?>() {

    var ecCount: Int = 0
    var useCount: Int = 0
    var auth: Int = 0
    /**
     * An explicit JSON null still stores null in these String fields despite their non-null type,
     * because Gson sets fields by reflection.
     */
    var statusDesc: String = ""
    var authUrl: String = ""
    var type: Int = 0
    var realName: String = ""
    var identityCode: String = ""
    var phone: String = ""
    var companyName: String = ""
    var companyCode: String = ""
    var corporateName: String = ""
    var corporateIdCode: String = ""
    var businessLicenceUrl: String = ""
    var certificateUrl: String = ""
    var signBase64: String? = null
    var authCount: Int = 0

    companion object {
        val TYPE_SINGLE = 0
        val TYPE_COMPANY = 1

        fun objectFromData(str: String): ECInfo {
            return Gson().fromJson<ECInfo>(str, ECInfo::class.java)
        }

        val PATH_LANDLOAD = 0//房东合同第三方签署路径
        val PATH_TENANT = 1 //租客合同第三方签署路径
    }
}
