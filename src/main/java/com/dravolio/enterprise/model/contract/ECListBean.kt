/*
 * Wraps a list response, a count plus LeaseECInfo entries, parsed from JSON by objectFromData.
 */
package com.dravolio.enterprise.model.contract

import com.google.gson.Gson

class ECListBean {

    var count: Int = 0
    var list: ArrayList<LeaseECInfo> ?=null

    companion object {

        fun objectFromData(str: String): ECListBean {
            return Gson().fromJson<ECListBean>(str, ECListBean::class.java)
        }
    }
}
