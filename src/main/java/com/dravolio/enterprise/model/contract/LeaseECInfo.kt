/*
 * Describes one lease-linked contract record, with its number, customer, house and room, status
 * codes and view and download URLs. It is parsed from JSON by objectFromData and is Serializable.
 */
package com.dravolio.enterprise.model.contract

import com.google.gson.Gson

import java.io.Serializable

class LeaseECInfo : Serializable {
    var ecId: Int = 0
    var ecNO: String? = null
    var customerType:Int = 0          //    租客类型
    var houseName:String? = null
    var roomName:String? = null    //  房间名称
    var leaseId:Int = 0        //  租约ID
    var customerName:String? = null
    var customerTel:String? = null
    var status:Int = 0      //  合同状态
    var viewUrl:String? = null
    var downLoadUrl:String? = null
    var cancelTime:String? = null
    var leaseStatus:Int = 0

    /**
     * This is stored as an Int, so the JSON must carry a number here; a JSON boolean makes Gson
     * throw while parsing.
     */
    var isOwner:Int = 0
    var remark:String? = null

    companion object {
        fun objectFromData(str: String): LeaseECInfo {
            return Gson().fromJson<LeaseECInfo>(str, LeaseECInfo::class.java)
        }
    }
}
