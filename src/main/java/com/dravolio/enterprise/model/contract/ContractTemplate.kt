/*
 * Holds one contract template parsed from JSON by objectFromData, and is Serializable so it can go
 * through Java serialization.
 */
package com.dravolio.enterprise.model.contract

import com.google.gson.Gson

import java.io.Serializable

class ContractTemplate : Serializable {
    /**
     * Keys absent from the JSON leave these defaults, because Gson builds the object through its
     * no-argument constructor before filling fields.
     */
    var itemId: Int = 0
    var usage: String? = null
    var item: String? = null
    var fixedTerms1: String? = null
    var fixedTerms2: String? = null
    var delStatus: Int = 0
    var isSystem: Int = 0
    var isCheck: Boolean = false

    companion object {
        fun objectFromData(str: String?): ContractTemplate {
            return Gson().fromJson<ContractTemplate>(str, ContractTemplate::class.java)
        }
    }
}
