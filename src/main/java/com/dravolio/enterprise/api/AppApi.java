/*
 * Holds the networking setup for the app's REST API: endpoint address constants, one shared
 * Retrofit ApiService, and helpers that build JSON request bodies and read JSON reply fields.
 * Class loading runs it in order: getBaseUrl turns Config.baseUrlType into BASE_URL, the prefixed
 * constants are concatenated from it, then retrofitService is built over the client from
 * getClient. That client sets 30-second connect and read timeouts, TLS via CustomTrustManager
 * deferring to the platform trust store, the platform hostname verifier and BASIC logging. Callers
 * take the service from getInstance, build bodies with AssembleApi and read replies with the three
 * get*ByJson helpers.
 */
package com.dravolio.enterprise.api;

import com.dravolio.enterprise.common.Config;
import com.dravolio.enterprise.utils.StringUtils;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Has only static members; loading the class runs every initializer below in textual order, which
 * fixes BASE_URL, builds every prefixed constant and creates the Retrofit service before the first
 * use of any member.
 */
public class AppApi {
    /**
     * A full address on its own host, so it ignores Config.baseUrlType and stays the same
     * whichever server root BASE_URL resolves to.
     */
    public static final String GET_FLJ_NOTICE = "https://noticeapi.notice-hub.example/notice/getFljNotice";
    /**
     * From here through the wechatNotice group the paths carry no scheme or host and are not
     * joined to BASE_URL; whatever uses them has to supply the root itself, unlike the
     * BASE_URL-prefixed constants further down.
     */
    public static final String GET_TEMP_BY_N = "notice/getTempByName";
    public static final String GET_GROUP_LIST = "notice/getGroupList";
    public static final String NOTICE_GET = "notice/getNotice";
    public static final String GET_SMS_LIST = "notice/getTempList";
    /**
     * SEND and SEND_SMS differ only by the SMS suffix in their paths, notice/send versus
     * notice/sendSMS, so a one-word slip picks the other endpoint.
     */
    public static final String SEND = "notice/send";
    public static final String SEND_SMS = "notice/sendSMS";
    public static final String GET_SEND_LIST = "notice/getSendList";
    public static final String GET_SEND_DETAIL_LIST = "notice/getSendDetailList";
    public static final String SEND_DEL = "notice/delSend";
    public static final String TEMP_UPD = "notice/updTemp";
    public static final String TEMP_DEL = "notice/delTemp";
    public static final String TEMP_ADD = "notice/addTemp";
    public static final String GROUP_UPD = "notice/updGroup";
    public static final String VERSION_GET = "notice/getVersion";
    public static final String READ_MESSAGE = "message/readMessage";
    public static final String GET_MESSAGE_CATEGORY = "message/getMessageCategory";
    public static final String GET_MESSAGE_LIST = "message/getMessageList";
    public static final String GET_MESSAGE_HOUSE_LIST = "message/getHouseList";
    public static final String DELETE_MESSAGE = "message/delMessage";
    /**
     * READ_MESSAGES differs from READ_MESSAGE above only by the trailing s in both name and path,
     * so a typo silently selects the other endpoint.
     */
    public static final String READ_MESSAGES = "message/readMessages";

    /**
     * The room reservation paths use the house/room/ prefix like the prefixed room endpoints
     * below, but here without BASE_URL, so they stay relative.
     */
    public static final String RESERVATION = "house/room/reservation";
    public static final String GET_RESERVE_LIST = "house/room/getReserveList";
    public static final String GET_RESERVE_DETAIL = "house/room/getReserveDetail";
    public static final String UPD_RESERVE = "house/room/updRoomReserve";
    public static final String CANCEL_RESERVE = "house/room/cancelReserve";

    /**
     * The wechatNotice paths mix lowercase and camel case, such as delwxNotice next to
     * wxNoticeDetail; each string goes out exactly as written, so keep the spelling when editing.
     */
    public static final String GET_WX_NOTICE_DETAIL = "wechatNotice/wxNoticeDetail";
    public static final String UPD_WECHAT_NOTCIE = "wechatNotice/updNotice";
    public static final String GET_WX_NOTICE_LIST = "wechatNotice/wxNoticeList";
    public static final String NOTICE_TO_SMS = "wechatNotice/toSMS";
    public static final String DEL_WX_NOTICE = "wechatNotice/delwxNotice";
    /**
     * Ends in wechatNotice/send, the same last segment as SEND under notice/, so only the prefix
     * tells the two apart.
     */
    public static final String SEND_WECHAT_NOTCIE = "wechatNotice/send";
    public static final String GET_WECHAT_DETIAL = "wechatNotice/noticeDetail";
    public static final String GET_WECHAT_LIST = "wechatNotice/noticeList";
    //使用帮助小助手
    public static final String URL_FUNCTION_INTRODUCE = "https://view-notice.notice-hub.example/20171211/20171211c9573cfd-34a7-4152-93c7-02da3390b198.html";
    //用户注册协议
    public static final String URL_USER_REGISTER_AGREEMENT = "https://web.rental-app.example/Help/agreement.html";
    //使用指南
    public static final String URL_USED_GUIDE = "https://web.rental-app.example/Help/helpAndroid.html";
    //隐私政策
    public static final String URL_POLICY = "https://web.rental-app.example/HelpCenter/policy_Android.html";

    /**
     * Like the help pages above, an absolute address that does not depend on BASE_URL or
     * Config.baseUrlType.
     */
    public static final String URL_SUPPORTING_SERVICE = "https://www.rental-app.example/shopping.aspx";
    //电子合同帮助文档
    public static final String URL_EC_INTRODUCTION = "http://web.rental-app.example/HelpCenter/elecContractHelp.html";
    public static final String URL_EC_INTRODUCTION_TEMPLATE = "http://web.rental-app.example/HelpCenter/elecContractHelp.html";
    private static final String TAG = "Client Request API";
    /**
     * Seconds, applied to both the connect and the read timeout in getClient; the unit comes from
     * TimeUnit.SECONDS there, not from this value.
     */
    private static final long TIMEOUT = 30L;
    /**
     * Computed once during class initialization. It must stay declared above every constant that
     * concatenates it, because static fields initialize in textual order and a constant placed
     * earlier would read null and start with the text null. Changing Config.baseUrlType after the
     * class has loaded affects neither these constants nor the Retrofit client.
     */
    private static String BASE_URL = getBaseUrl();
    public static final String USER_TRIAL_ACCOUNT = BASE_URL + "users/trialAccount"; //试用账号

    public static final String USER_LOGIN = BASE_URL + "users/login"; //登录

    public static final String GET_VERTIFY_CODE = BASE_URL + "users/sendcode"; //获取验证码

    public static final String CHECK_VERTIFY_CODE = BASE_URL + "users/checkcode"; //查验验证码

    public static final String USER_SET_PWD = BASE_URL + "users/setpwd"; //设置密码

    public static final String USER_SET_ICON = BASE_URL + "users/setIcon";//设置头像

    public static final String USER_PWD_UPDATE = BASE_URL + "users/updpwd"; //修改密码

    public static final String PUSH_TOKEN_UPDATE = BASE_URL + "users/updPushToken"; //更新推送token

    public static final String USER_LOGIN_OUT = BASE_URL + "users/logout"; //注销

    public static final String USER_QCLOUD_SIGN = BASE_URL + "users/getQcloudSign"; //腾讯云sign

    public static final String USER_QCLOUD_KEY = BASE_URL + "users/sts"; //腾讯云key

    public static final String GET_COMPANY_INFO = BASE_URL + "users/getCompanyInfo"; //获取公司信息

    public static final String GET_HOUSE_LIST = BASE_URL + "house/getList"; //获取公寓列表

    public static final String GET_HOUSE_FLOOR_LIST = BASE_URL + "house/getFloor"; //获取地址下所有楼层

    public static final String GET_BILL_HOUSE_LIST = BASE_URL + "house/room/lease/bill/getHouseList"; //获取账单房间列表

    public static final String GET_HOUSE_STATISTICS = BASE_URL + "house/getHouseStatistics"; //获取上方信息栏statistics

    /**
     * This and the next two constants carry the same label but hit different paths:
     * house/getHouseRoomsBasic, house/getHouseRooms and house/room/getRooms; choose by path when
     * wiring a call.
     */
    public static final String GET_HOUSE_ROOMS_BASIC = BASE_URL + "house/getHouseRoomsBasic"; //获取全部房间信息

    public static final String GET_HOUSE_ROOMS = BASE_URL + "house/getHouseRooms"; //获取全部房间信息

    public static final String GET_HOUSE_ROOMS_SMALL = BASE_URL + "house/room/getRooms"; //获取全部房间信息

    public static final String GET_HOUSE_ROOMS_BY_ADD_FEES = BASE_URL + "house/getRoomsByAddFees"; //【电子账单-新增账单】获取单个公寓下房间列表

    public static final String GET_FEES_BY_HOUSEID = BASE_URL + "house/room/reading/getFeesByHouseId"; //获取费用列表--用于自定增减下拉

    public static final String GET_READING_LIST = BASE_URL + "house/room/reading/getReadingsList"; //智能表配置列表

    public static final String MULTIPLEMETER = BASE_URL + "house/room/reading/multipleMeter"; //复合表设置

    public static final String GET_ROOM_LAST_METER_LOG = BASE_URL + "house/room/reading/getRoomsLastMeterLog"; //获取房间的最后一个智能表数据

    public static final String GET_ROOM_METER_LOG = BASE_URL + "house/room/reading/getRoomMeterLog"; //获取房间的智能表列表

    public static final String GET_ROOM_LEASE_READING = BASE_URL + "house/room/reading/getRoomOrLeaseReading"; //获取房间/合同的智能表列表

    public static final String GET_METER_LOG_INFO = BASE_URL + "house/room/reading/getMeterLogInfo"; //获取智能表详情

    public static final String GET_ALL_HOUSE_FEES = BASE_URL + "house/getFees"; //通用费用

    /**
     * GET_UPD_HOUSE_FEES and GET_ADD_HOUSE_FEES start with GET_ although their paths update and
     * add fees; go by the path, not the prefix.
     */
    public static final String GET_UPD_HOUSE_FEES = BASE_URL + "house/updFees"; //修改通用费用

    public static final String GET_ADD_HOUSE_FEES = BASE_URL + "house/addFees"; //新增通用费用

    public static final String GET_ADD_HOUSE = BASE_URL + "house/addHouse"; //新增公寓

    public static final String GET_ADD_FLOOR = BASE_URL + "house/room/addFloorRooms"; //新增楼层

    public static final String GET_ADD_ROOM = BASE_URL + "house/room/addRoom"; //新增房间

    public static final String GET_ROOM_LEFT_COUNT = BASE_URL + "house/room/getRoomLeftCount"; //房间流水码

    public static final String GET_CHECK_HOUSE_NAME = BASE_URL + "house/checkByAddHouse"; //公寓校验重名

    /**
     * Declared final static rather than static final; Java treats both modifier orders the same,
     * so this field initializes with the others at class load.
     */
    public final static String ADD_FEED_BACK = BASE_URL + "customerService/feedback/addFeedback";  //发送反馈

    public static final String GET_RECEIPT_PATH = BASE_URL + "setting/getReceiptPath"; //收据存放地点列表

    public static final String GET_ROOM_LAYOUT = BASE_URL + "setting/getRoomLayout"; //户型列表

    public static final String GET_EQUIPMENT = BASE_URL + "setting/getEquipment"; //设施模板列表

    public static final String GET_FEE_TEMP = BASE_URL + "setting/getFeeTemp"; //费用模板列表

    public static final String GET_FEE_ExpensesType = BASE_URL + "setting/getExpensesType"; //费用类型列表

    /**
     * The _SystemSet variant keeps the underscore and capitals in its path and differs from
     * GET_FEE_ExpensesType only by that suffix, though both carry the same label.
     */
    public static final String GET_FEE_ExpensesType_SYS = BASE_URL + "setting/getExpensesType_SystemSet"; //费用类型列表

    public static final String GET_FEE_IncomeType = BASE_URL + "setting/getIncomeType"; //收入类型列表

    public static final String GET_FEE_IncomeType_SYS = BASE_URL + "setting/getIncomeType_SystemSet"; //收入类型列表

    public static final String ADD_FEE_TEMP = BASE_URL + "setting/addFeeTemp"; //新增费用模板

    public static final String UPD_FEE_TEMP = BASE_URL + "setting/updFeeTemp"; //修改费用模板

    public static final String DEL_FEE_TEMP = BASE_URL + "setting/delFeeTemp"; //删除费用模板

    public static final String ADD_INCOME_TYPE = BASE_URL + "setting/addIncomeType"; //新增收入类型

    public static final String UPD_INCOME_TYPE = BASE_URL + "setting/updIncomeType"; //修改收入类型

    public static final String DEL_INCOME_TYPE = BASE_URL + "setting/delIncomeType"; //删除收入类型

    public static final String ADD_EXPENSES_TYPE = BASE_URL + "setting/addExpensesType"; //新增费用类型

    public static final String UPD_EXPENSES_TYPE = BASE_URL + "setting/updExpensesType"; //修改费用类型

    public static final String DEL_EXPENSES_TYPE = BASE_URL + "setting/delExpensesType"; //删除费用类型

    public static final String ADD_ROOM_LAYOUT = BASE_URL + "setting/addRoomLayout"; //新增户型

    public static final String UPD_ROOM_LAYOUT = BASE_URL + "setting/updRoomLayout"; //修改户型

    public static final String DEL_ROOM_LAYOUT = BASE_URL + "setting/delRoomLayout"; //删除户型

    public static final String ADD_RECEIPT_PATH = BASE_URL + "setting/addReceiptPath"; //新增收据存放地点

    public static final String UPD_RECEIPT_PATH = BASE_URL + "setting/updReceiptPath"; //修改收据存放地点

    public static final String DEL_RECEIPT_PATH = BASE_URL + "setting/delReceiptPath"; //删除收据存放地点

    /**
     * Another _SystemSet variant, paired with GET_EQUIPMENT in the same way as the fee and income
     * type lists above.
     */
    public static final String GET_EQUIPMENT_SYS = BASE_URL + "setting/getEquipment_SystemSet"; //设施模板列表

    public static final String ADD_EQUIPMENT = BASE_URL + "setting/addEquipment"; //添加设施

    public static final String UPD_EQUIPMENT = BASE_URL + "setting/updEquipment"; //修改设施

    public static final String SET_EQUIPMENT = BASE_URL + "setting/enableEquipment"; //启用或禁用设施

    public static final String DEL_EQUIPMENT = BASE_URL + "setting/delEquipment"; //删除设施

    public static final String GET_CALC_SET = BASE_URL + "setting/getCalcSet"; //是否日历比例计算设置

    public static final String GET_FEE_BY_ROOM = BASE_URL + "setting/getFeeTempByRoom"; //通过房间id查询费用列表

    public static final String GET_FEE_BY_HOUSE = BASE_URL + "setting/getFeeTempByHouse"; //通过公寓id查询费用列表

    public static final String GET_RES_AREA = BASE_URL + "resource/getArea"; //获取省市区

    public static final String GET_OFFICIAL_ACCOUNT = BASE_URL + "setting/getOfficialAccount"; //获取申请二维码

    public static final String GET_RECEIPT_QR_BY_BILL = BASE_URL + "setting/getReceiptQRByBill"; //获取二维码

    public static final String GET_HIDE_METER = BASE_URL + "setting/getHideMeter"; // 初始化系统设置（是否隐藏智能表）

    public static final String UPD_HIDE_METER = BASE_URL + "setting/updHideMeter"; // 是否显示智能表

    public static final String GET_GROUP_MEMBER = BASE_URL + "permission/getGroupMemberList"; // 获取成员组

    public static final String ADD_GROUP_MEMBER = BASE_URL + "permission/addPermissionGroup"; // 添加成员组

    public static final String UPD_GROUP_MEMBER = BASE_URL + "permission/modifyPermissionGroup"; // 修改成员组

    public static final String DEL_GROUP_MEMBER = BASE_URL + "permission/delPermissionGroup"; // 删除成员组

    public static final String GET_STAFF_LIST = BASE_URL + "permission/reqStaffList"; // 获取成员列表

    public static final String GET_STAFF_INFO = BASE_URL + "permission/viewStaff"; // 获取成员详情

    /**
     * The staff add and modify paths end in _v2 while the group and status paths around them do
     * not, so a version change here touches only these two strings.
     */
    public static final String ADD_STAFF = BASE_URL + "permission/addStaff_v2"; // 添加成员

    public static final String UPD_STAFF = BASE_URL + "permission/modifyStaff_v2"; // 修改成员

    public static final String UPD_STAFF_STATUS = BASE_URL + "permission/modifyUserStatus"; // 禁用账号

    public static final String GET_PERMISSION_GROUP_LIST = BASE_URL + "permission/getGroupList"; // 获取权限列表(用于修改成员权限)

    public static final String GET_REQUEST_LEASE_PATH = BASE_URL + "house/room/lease/bill/getRequestThrowaLeaseList"; // 获取申请退租列表

    public static final String GET_RESPONSE_LEASE_PATH = BASE_URL + "house/room/lease/bill/getResponseThrowaLeaseList"; // 获取回应退租列表

    public static final String GET_THROW_A_LEASE_INFO = BASE_URL + "house/room/lease/bill/getThrowaLeaseInfo"; // 获取申请退租详情

    public static final String RESPONSE_tHROW_A_LEASE = BASE_URL + "house/room/lease/bill/responseThrowaLease"; // 回应退租

    public static final String BATCH_TO_ACCOUNT = BASE_URL + "house/room/lease/bill/batchToAccount"; // 租客网上缴费批量入账

    /**
     * The repair list is a _v2 path, while GET_REPAIR_INFO and the other repair calls below use
     * unversioned paths.
     */
    public static final String GET_REPAIR_LIST = BASE_URL + "repair/getRepairList_v2"; // 申请报修列表

    public static final String GET_REPAIR_INFO = BASE_URL + "repair/getRepairDetail"; // 获取报修申请详情

    public static final String RESPONSE_REPAIR = BASE_URL + "repair/responseRepair"; // 回应报修申请详情

    public static final String ADD_REPAIR = BASE_URL + "repair/addRepair"; // 新增母申请

    public static final String UPD_REPAIR = BASE_URL + "repair/updRepair"; // 修改母申请名称

    public static final String DEL_REPAIR = BASE_URL + "repair/delRepair"; // 删除申请

    public static final String REPAIR = BASE_URL + "repair/repair"; // 申请报修

    public static final String GET_ROOM_INFO = BASE_URL + "house/room/getRoomInfo"; // 房间详情

    public static final String UPDATE_ROOM_INFO = BASE_URL + "house/room/updRoomInfo"; // 保存修改房间信息

    public static final String UPDATE_ROOM_FEES = BASE_URL + "house/room/updRoomFees"; // 保存修改房间费用

    public static final String UPD_ROOM_EQUIPMENT = BASE_URL + "house/room/updRoomEquipments"; // 保存房间设施

    public static final String DEL_ROOM = BASE_URL + "house/room/delRoom"; // 删除房间

    public static final String GET_ROOM_SSTATISTICS = BASE_URL + "house/room/getRoomStatistics"; // 房间统计信息

    public final static String VALID_BILL_ROOM_FEE = BASE_URL + "house/room/validBillByRoomAndFee"; //检查账单是否在新增账单范围内

    public final static String CHANGE_ROOM_METER = BASE_URL + "house/room/changeMeter"; //房间换表

    public static final String EXCHANGE_ROOM = BASE_URL + "house/room/lease/exchangeRoom"; // 转房

    public static final String UPD_ROOM_STATUS = BASE_URL + "house/room/updRoomStatus";//修改房间状态

    /**
     * The path uses GetLockLog with a capital G, unlike the other smartDevice paths nearby; the
     * string is sent as written.
     */
    public static final String GET_LOCK_LOG = BASE_URL + "smartDevice/GetLockLog";//智能锁开锁记录 - 进门
    //获取锁的密码
    public static final String GET_LOCK_PASSWORDS = BASE_URL + "smartDevice/getLockPasswords";

    /**
     * Same path as URL_ADD_LOCK_PWD in the smart lock section, and DEL_LOCK_PASSWORD likewise
     * equals URL_DEL_LOCK_PWD; each pair is two separate fields, so editing one string leaves its
     * twin unchanged.
     */
    public static final String ADD_LOCK_PASSWORD = BASE_URL + "smartDevice/addPassword";//添加密码

    public static final String URL_LOCK_PASSWORD_FROZEN = BASE_URL + "smartDevice/frozenPassword";//禁用密码

    public static final String DEL_LOCK_PASSWORD = BASE_URL + "smartDevice/delPassword";//删除密码

    public static final String GET_ROOMS_SEARCH = BASE_URL + "house/room/search";
    //租赁合同（以房间为维度）
    public static final String GET_APP_LEASES = BASE_URL + "house/room/lease/getAppLeaseList";

    public static final String GET_APP_LEASES_SEARCH = BASE_URL + "house/room/lease/getAppSearchLeaseList";
    //租赁合同（以公寓为维度）
    public static final String GET_APP_LEASES_BY_H = BASE_URL + "house/room/lease/getAppLeaseListByHouse";

    public static final String ADD_LEASE = BASE_URL + "house/room/lease/addLease";

    public static final String GET_LEASE_INFO_V2 = BASE_URL + "house/room/lease/getLeaseInfo_v2";

    public static final String CHARGE_FEES = BASE_URL + "house/room/lease/chargeFees";

    public static final String LEASE_RENEW = BASE_URL + "house/room/lease/leaseRenew";

    public static final String UN_BIND = BASE_URL + "house/room/lease/unBind";
    //获取租赁二维码
    public static final String GET_QR_CODE = BASE_URL + "house/room/lease/getqrCode";
    // 跳转至退租结算账单
    public static final String GET_SETT_BILLID = BASE_URL + "house/room/lease/getSettBillId";
    //租务系统-退租
    public static final String THROW_A_LEASE = BASE_URL + "house/room/lease/throwaLease";
    //租务系统-取消合同
    public static final String DEL_LEASE = BASE_URL + "house/room/lease/delLease";
    //租务系统-回滚续租
    public static final String DEL_NEW_LEASE = BASE_URL + "house/room/lease/delNewLease";
    //修改合同信息
    public static final String UPD_LEASE_AND_FEE = BASE_URL + "house/room/lease/updLeaseAndFee";
    //修改算费账单及合同
    public static final String UPD_COST_BILL_AND_LEASE_FEE = BASE_URL + "house/room/lease/updCostBillAndLeaseFee";
    //修改合同设施
    public static final String UPD_LEASE_EQUIPMENT = BASE_URL + "house/room/lease/updLeaseEquipment";

    public static final String UPD_LEASE_OTHER = BASE_URL + "house/room/lease/updLeaseOtherInfo";

    /**
     * Sits under customer/ rather than house/room/lease/, while the combined customer-and-lease
     * update that follows stays under the lease prefix.
     */
    public static final String UPD_CUSTOMER = BASE_URL + "customer/updCustomer";
    //修改租客及合同
    public static final String UPD_CUSTOMER_AND_LEASE = BASE_URL + "house/room/lease/updCustomerAndLease";
    // 获取涨租记录列表
    public static final String GET_RAISE_RENT_BILL = BASE_URL + "house/room/lease/getRaiseRentBill";
    // 获取涨租记录列表 V2
    public static final String GET_RAISE_RENT_BILL_V2 = BASE_URL + "house/room/lease/getRaiseRentBill_v2";
    /**
     * The raise-rent add and delete paths have no _v2 form, while the bill and log lookups come in
     * plain and _v2 pairs; GET_RAISE_RENT_LOG2 maps to getRaiseRentLog_v2.
     */
    public static final String ADD_RAISE_RENT = BASE_URL + "house/room/lease/addRaiseRent";
    public static final String GET_RAISE_RENT_LOG = BASE_URL + "house/room/lease/getRaiseRentLog";
    public static final String GET_RAISE_RENT_LOG2 = BASE_URL + "house/room/lease/getRaiseRentLog_v2";
    public static final String DEL_RAISE_RENT = BASE_URL + "house/room/lease/delRaiseRent";
    //账单列表-电子账单聚合统计
    public static final String GET_APP_BILL_GROUP_COUNT = BASE_URL + "house/room/lease/bill/getAppBillListGroupCount";
    //账单列表-电子账单
    public static final String GET_APP_BILL_LIST = BASE_URL + "house/room/lease/bill/getAppBillList";

    public static final String GET_APP_SETT_BILL_LIST = BASE_URL + "house/room/lease/bill/getAppSettBillList";
    //账单列表-电子账单（全部房间信息）
    public static final String GET_ALL_HOUSE_ROOM = BASE_URL + "house/getAllHouseAndRoom";
    // 账单详情
    public static final String GET_APP_BILL_INFO = BASE_URL + "house/room/lease/bill/getBillInfo";
    // 账单详情-其他账单
    public static final String GET_APP_BILL_INFO_OTHER = BASE_URL + "otherBill/getOtherBillInfo";
    // 账单详情-历史欠费账单
    public static final String GET_APP_BILL_INFO_ARREAR = BASE_URL + "house/room/lease/bill/getArrearBillInfo";
    // 账单详情-短租结算账单
    public static final String GET_APP_BILL_INFO_CHARGE = BASE_URL + "house/room/lease/bill/getChargeBill";
    // 账单详情-新增设施时验证
    public static final String GET_APP_BILL_INFO_checkLeaseEquipment = BASE_URL + "house/room/lease/bill/checkLeaseEquipment";
    //账单详情-更新账单出账日期
    public static final String UPD_CLAER_BILL_DATE = BASE_URL + "house/room/lease/bill/updClearDate";
    //根据租客结算获取账单详情
    public static final String GET_APP_BILLS_BY_ROOM_LEASE = BASE_URL + "house/room/lease/bill/getBillListByRoomOrLease";
    //查询历史账单
    public static final String GET_OLD_ROOM_BILLS = BASE_URL + "house/room/lease/bill/getOldRoomBillList";
    //【其他账单】获取合同信息（是否预警、是否逾期）
    public static final String GET_LEASE_OVER_DUE = BASE_URL + "house/room/lease/getLeaseOverdueInfo";

    /**
     * The to-account calls split by bill kind: regular, arrear and charge bills post under
     * house/room/lease/bill/, while other bills go to otherBill/pay.
     */
    public static final String BILL_TOACCOUNT = BASE_URL + "house/room/lease/bill/toAccount";

    public static final String BILL_TOACCOUNT_ARREAR = BASE_URL + "house/room/lease/bill/arrearBillToAccount";

    public static final String BILL_TOACCOUNT_OTHER = BASE_URL + "otherBill/pay";

    public static final String BILL_TOACCOUNT_CHARGE = BASE_URL + "house/room/lease/bill/chargeBillToAccount";

    public final static String BILL_ARREAR = BASE_URL + "house/room/lease/bill/arrear";

    public final static String BILL_CLEARING = BASE_URL + "house/room/lease/bill/clearing";

    public final static String REQUEST_THROW_A_LEASE = BASE_URL + "house/room/lease/bill/requestThrowaLease";

    public static final String BLL_MERGE = BASE_URL + "house/room/lease/bill/mergeBill";

    public static final String BILL_REVOKE = BASE_URL + "house/room/lease/bill/revoke";

    /**
     * Revoking a checkout sits one level up at house/room/lease/, unlike BILL_REVOKE under bill/.
     */
    public static final String BILL_REVOKE_CHECKOUT = BASE_URL + "house/room/lease/revokeCheckout";

    public static final String SEND_BILL_ONLINE = BASE_URL + "house/room/lease/bill/sendBillOnline";
    //批量打印小票
    public static final String PRINT_BILLS = BASE_URL + "house/room/lease/bill/getBillDetailArray";
    //批量导出二维码
    public static final String GET_BILL_QR_CODE = BASE_URL + "house/room/lease/bill/getqrCode";

    public static final String BILL_PAID_UPDATE = BASE_URL + "house/room/lease/bill/updPaid";

    /**
     * This and the following GET_APP_BILL_ constants carry a GET_ prefix but point to update and
     * delete paths; the path decides the operation.
     */
    public static final String GET_APP_BILL_UPDBILL = BASE_URL + "house/room/lease/bill/updBill";

    public static final String GET_APP_BILL_UPDSETTLEBILL = BASE_URL + "house/room/lease/bill/updSettleBill";

    public static final String GET_APP_BILL_UPDARREARBILL = BASE_URL + "house/room/lease/bill/updArrearBill";

    public static final String GET_APP_BILL_UPDCHARGEBILL = BASE_URL + "house/room/lease/bill/updChargeBill";

    /**
     * The charge and clear bill deletes sit under bill/ beside the updates;
     * GET_APP_BILL_DELCLEANBILL points to delClearBill as written.
     */
    public static final String GET_APP_BILL_DELCHARGEBILL = BASE_URL + "house/room/lease/bill/delChargeBill";

    public static final String GET_APP_BILL_DELCLEANBILL = BASE_URL + "house/room/lease/bill/delClearBill";

    /**
     * Leaves the bill/ prefix and points to house/room/reading/meter, the prefix of the reading
     * endpoints further up.
     */
    public static final String GET_APP_BILL_METER = BASE_URL + "house/room/reading/meter";

    public static final String GET_APP_BILL_setNoFloorAmount = BASE_URL + "house/room/lease/bill/setNoFloorAmount";
    //提取智能账单度数
    public static final String URL_GET_BILL_READING = BASE_URL + "house/room/lease/bill/getSmartValue";

    /**
     * This path and the next two spell Lease with a capital L, unlike the other house/room/lease
     * paths; the string is sent as written, so normalizing the case changes the requested path.
     */
    public static final String URL_GET_DEPOSIT = BASE_URL + "house/room/Lease/getDeposits";

    public static final String URL_RETURN_CHARGE_BILL = BASE_URL + "house/room/Lease/returnChargeBill";

    /**
     * Last of the capital-L lease paths; it resolves to the root plus
     * house/room/Lease/getUnpayBillCount.
     */
    public static final String URL_GET_UNPAY_BILL_COUNT = BASE_URL + "house/room/Lease/getUnpayBillCount";
    //首页统计
    public static final String GET_HOME_STATISTICS = BASE_URL + "house/getHomeStatistics";
    // 账单财务统计接口
    public static final String GET_REPORT_FEES = BASE_URL + "finance/getReportFees";
    // 房间盈利率统计接口
    public static final String GET_PROFIT_REPORT = BASE_URL + "house/room/profitReport";
    //收支类型汇总、租客汇总接口
    public static final String GET_REPORT_FEE_DETAILS = BASE_URL + "finance/getReportList";

    public static final String GET_FINANCE_DETAIL = BASE_URL + "finance/getFinanceInfo";

    public static final String FINANCE_REVIEW = BASE_URL + "finance/review";

    public static final String FINANCE_CANCEL_REVIEW = BASE_URL + "finance/cancelReview";

    public static final String UPD_REMARK = BASE_URL + "finance/updRemark";

    public static final String GET_FINANCE_FILTER = BASE_URL + "finance/initFinanceControls";

    public static final String GET_LIST_BY_DATE = BASE_URL + "finance/getListByDate";

    /**
     * Other-bill create and modify sit under otherBill/, the prefix also used by
     * GET_APP_BILL_INFO_OTHER and BILL_TOACCOUNT_OTHER.
     */
    public static final String ADD_OTHER_BILL = BASE_URL + "otherBill/addOtherBill";

    public static final String MODIFY_OTHER_BILL = BASE_URL + "otherBill/updOtherBill";

    /**
     * Ends in updPaid like BILL_PAID_UPDATE and OWNER_BILL_PAID_UPD; only the otherBill/ prefix
     * separates it from them.
     */
    public static final String MODIFY_PAID_BILL = BASE_URL + "otherBill/updPaid";
    // 流水搜索
    public static final String FINANCE_SEARCH = BASE_URL + "finance/appSearch";
    // 新增业主
    public static final String ADD_OWNER = BASE_URL + "owner/add_v3";
    // 添加其他费用
    public static final String ADD_OWNER_FEE = BASE_URL + "owner/addFee";
    // 上调租金
    public static final String ADD_RENT_CHANGE = BASE_URL + "owner/addRentChange";
    // 删除调价
    public static final String DEL_RENT_CHANGE = BASE_URL + "owner/delRentChange";
    // 获取公寓列表
    public static final String GET_OWNER_HOUSES = BASE_URL + "owner/getHouseList";
    // 获取公寓房间
    public static final String GET_OWNER_HOUSE_ROOMS_BASIC = BASE_URL + "owner/getHouseRoomsBasic";
    // 获取当前合同数量
    public static final String GET_OWNER_LEASE_COUNT = BASE_URL + "owner/getLeaseCount";

    /**
     * Owner lease paths mix plain and _v3 forms: getList, getRoomName and modifyOwnerOther are
     * plain, while modifyOwnerLease_v3, updLeaseAndFee_v3 and renew_v3 are versioned.
     */
    public static final String GET_OWNER_LEASES = BASE_URL + "owner/getList";

    public static final String GET_OWNER_ROOM_NAME = BASE_URL + "owner/getRoomName";

    public static final String MODIFY_OWNER = BASE_URL + "owner/modifyOwner";

    public static final String MODIFY_OWNER_LEASE = BASE_URL + "owner/modifyOwnerLease_v3";

    public static final String MODIFY_OWNER_OTHER = BASE_URL + "owner/modifyOwnerOther";

    /**
     * Points to owner/resetLeaseFee; the path, not the field name, tells which operation is
     * called.
     */
    public static final String MODIFY_OWNER_FEE = BASE_URL + "owner/resetLeaseFee";

    public static final String MODIFY_OWNER_LEASE_FEE = BASE_URL + "owner/updLeaseAndFee_v3";

    public static final String OWNER_RENEW = BASE_URL + "owner/renew_v3";

    public static final String GET_OWNER_LEASE_ROOMS = BASE_URL + "owner/getLeaseRooms";

    /**
     * owner/throwaLease, distinct from THROW_A_LEASE under house/room/lease/, though both end in
     * the same segment.
     */
    public static final String OWNER_THROW_A_LEASE = BASE_URL + "owner/throwaLease";
    // 业主账单列表
    public static final String GET_OWNER_BILL_LIST = BASE_URL + "ownerbill/getOwnerBillList";
    // 所有(根据租赁清单)业主账单列表
    public static final String GET_OWNER_ALL_BILL_LIST = BASE_URL + "ownerbill/getAllOwnerBillList";

    /**
     * The bill count sits under ownerbill/ with the owner bill lists, not under owner/.
     */
    public static final String GET_OWNER_BILL_COUNT = BASE_URL + "ownerbill/getBillCount";
    // 业主账单详情
    public static final String GET_OWNER_BILL_INFO = BASE_URL + "ownerbill/getBillInfo";
    // 修改业主账单
    public static final String MODIFY_OWNER_BILL = BASE_URL + "ownerbill/modifyOwnerBill_v3";
    // 业主账单付款
    public static final String OWNER_BILL_PAY = BASE_URL + "ownerbill/ownerBillPay_v3";
    // 业主账单撤销
    public static final String OWNER_BILL_REVOKE = BASE_URL + "ownerbill/revoke";
    // 业主账单转款
    public static final String OWNER_BILL_PAID_UPD = BASE_URL + "ownerbill/updPaid";
    // 业主账单批量转款
    public static final String OWNER_BILL_BATCH_TO_PAY = BASE_URL + "ownerbill/batchToAccount";
    // 调价信息
    public static final String GET_RENT_CHANGE_LIST = BASE_URL + "owner/getRentChangeList";
    // 删除合同
    public static final String DEL_OWNER_LEASE = BASE_URL + "owner/delLease";
    //获取合同详情
    public static final String GET_OWNER_LEASE = BASE_URL + "owner/getLeaseInfo_v3";
    //获取出账计划
    public static final String GET_OWNER_CYCLE_PLAN = BASE_URL + "ownerbill/getCyclePlan";
    //出账计划-审核账单
    public static final String UPD_OWNER_CYCLE_PLAN = BASE_URL + "ownerbill/updCyclePlan";
    //保存出账计划
    public static final String SAVE_OWNER_CYCLE_PLAN = BASE_URL + "owner/saveCyclePlan_v3";

    //电子合同
    public static final String URL_GET_EC_LIST = BASE_URL + "ec/getECList";

    public static final String URL_GET_EC_INFO = BASE_URL + "ec/getInfo";

    public static final String URL_GET_EC_DRAFT = BASE_URL + "ec/getDraft";

    public final static String URL_GET_SKIP_URL = BASE_URL + "ec/getSkipUrl";

    public final static String URL_GET_EXT_SIGN = BASE_URL + "ec/extsign";

    public final static String URL_SEND_SKIP_URL = BASE_URL + "ec/sendSignMessage";

    public final static String URL_GET_EC_CUSTOM_ITEM = BASE_URL + "ec/getCustomItem";

    public final static String URL_MODIFY_EC_CUSTOM_ITEM = BASE_URL + "ec/modifyCustomItem";

    /**
     * ModifyEC keeps its capital M in the path, unlike the lowercase ec/ segments around it.
     */
    public final static String URL_MODIFY_EC = BASE_URL + "ec/ModifyEC";

    public final static String URL_DEL_EC = BASE_URL + "ec/delDraft";

    public final static String URL_CANCEL_EC = BASE_URL + "ec/cancelEC";

    public final static String URL_GET_EC_AUTH_URL = BASE_URL + "ec/auth";

    public final static String URL_GET_EC_RECORDS = BASE_URL + "ec/getTrades";

    public final static String URL_CLEAR_AUTH = BASE_URL + "ec/clearAuth";

    /**
     * The only path in this block outside ec/, capitalized as Contract/GetLeaseContracts.
     */
    public static final String URL_GET_LEASE_CONTRACTS = BASE_URL + "Contract/GetLeaseContracts";

    public final static String URL_GET_CUSTOM_ITEMS = BASE_URL + "ec/getCustomItemList";

    public static final String URL_ADD_CUSTOM_ITEM = BASE_URL + "ec/addCustomItem";

    public final static String URL_UPD_CUSTOM_ITEM = BASE_URL + "ec/updCustomItem";

    public final static String URL_DEL_CUSTOM_ITEM = BASE_URL + "ec/delCustomItem";

    public static final String URL_GET_SIGN_OBJ = BASE_URL + "ec/getSignObj";

    /**
     * Hits ec/getECInfo, a different path from URL_GET_EC_INFO's ec/getInfo.
     */
    public static final String URL_GET_EC_INFO_BY_ID = BASE_URL + "ec/getECInfo";
    /***************************************智能表管理 start**************************************/

    /**
     * 新增表
     */
    public static final String URL_METER_SMART_ADD = BASE_URL + "SmartMeter/Add";
    /**
     * 修改智能表信息
     */
    public static final String URL_METER_SMART_UPD = BASE_URL + "SmartMeter/Upd";
    /**
     * 删除智能表
     */
    public static final String URL_METER_SMART_DEL = BASE_URL + "SmartMeter/Del";

    /**
     * 更换智能表
     */
    public static final String URL_METER_SMART_REPLACE = BASE_URL + "SmartMeter/Replace";
    // 抄表记录列表
    public static final String URL_METER_SMART_READING = BASE_URL + "sd/meter/GetHouseReading";
    //抄表记录
    public static final String URL_METER_SMART_READING_SAVE = BASE_URL + "sd/meter/SaveList";

    /**
     * 房间 智能表配置状态
     */
    public static final String URL_CHECK_ROOM_SMART = BASE_URL + "SmartMeter/GetRoomReading";

    /***************************************智能表管理 end**************************************/


    /***************************************智能设备 start**************************************/
    public static final String URL_GET_SMART_MERCHANT_LIST = BASE_URL + "smartDevice/getBrandList";
    /**
     * The smart device paths below mix smartDevice/ and sd/meter/ prefixes; interrupt and
     * electrify go through sd/meter/ like the meter reading calls above.
     */
    public static final String URL_BIND_MERCHANT = BASE_URL + "smartDevice/bindAccount";
    //租务系统 智能设备- 删除账号
    public static final String URL_DEL_MERCHANT = BASE_URL + "smartDevice/delAccount";
    //租务系统 智能设备- 获取绑定房间清单
    public static final String URL_GET_BIND_HOUSES = BASE_URL + "smartDevice/getHouseList_app";
    // 租务系统 智能设备- 获取厂商的房间清单
    public static final String URL_GET_SMART_HOUSES = BASE_URL + "smartDevice/getDeviceHouse";
    // 租务系统 智能设备- 获取公寓房间列表
    public static final String URL_GET_SMART_ROOMS = BASE_URL + "smartDevice/getDeviceList";
    // 租务系统 智能设备- 公寓绑定
    public static final String URL_BIND_SMART_ROOMS = BASE_URL + "smartDevice/bindRoom";
    // 租务系统 智能设备- 单房间绑定
    public static final String URL_BIND_SINGLE_ROOM = BASE_URL + "smartDevice/bindSingleRoom";
    // 租务系统 智能设备绑定的房间详情
    public static final String URL_GET_ROOM_DEVICES = BASE_URL + "smartDevice/roomDevices";
    //租务系统 智能设备- 房间删除设备
    public static final String URL_DEL_ROOM_DEVICE = BASE_URL + "smartDevice/delRoomDevice";
    //租务系统 智能设备- 获取所有绑定智能表的费用、金额、度数信息
    public static final String URL_GET_BIND_FEES = BASE_URL + "smartDevice/getMeterFees";
    //租务系统 智能设备- 设备详情
    public static final String URL_GET_METER_DETAIL = BASE_URL + "smartDevice/meterDetail";
    //租务系统 智能设备- 通用设备绑定
    public static final String URL_ADD_CUSTOM_DEVICE = BASE_URL + "smartDevice/bindCustomDevice";
    //租务系统 智能设备- 删除通用设备
    public static final String URL_DEL_CUSTOM_DEVICE = BASE_URL + "smartDevice/delCustomDevice";
    //租务系统 智能设备- 拉闸
    public static final String URL_METER_INTERRUPT = BASE_URL + "sd/meter/interrupt";
    //租务系统 智能设备- 合闸
    public static final String URL_METER_ELECTRIFY = BASE_URL + "sd/meter/electrify";
    //租务系统 智能设备- 执行离开状态
    public static final String URL_EXEC_ACTION = BASE_URL + "smartDevice/execAction";
    /***********************************智能门锁******************************************/
    //租务系统 智能设备- 智能锁密码清单
    public static final String URL_GET_LOCK_PWDS = BASE_URL + "smartDevice/getPasswords";
    // 租务系统 智能设备- 获取门锁IC卡清单
    public static final String URL_GET_LOCK_CARDS = BASE_URL + "smartDevice/ic_list";
    // 租务系统 智能设备- 添加一张IC卡
    public static final String URL_ADD_LOCK_CARD = BASE_URL + "smartDevice/ic_add";
    // 租务系统 智能设备- 从设备注销（删除）IC卡
    public static final String URL_DEL_LOCK_CARD = BASE_URL + "smartDevice/ic_del";
    //租务系统 智能设备- 更改IC卡备注名称
    public static final String URL_LOCK_CARD_UPD = BASE_URL + "smartDevice/ic_upd";
    //租务系统 智能设备- 更改IC卡有效期
    public static final String URL_LOCK_CARD_CHANGE_PERIOD = BASE_URL + "smartDevice/ic_changePeriod";
    //租务系统 智能设备- 智能设备开锁记录
    public static final String URL_GET_LOCK_LOGS = BASE_URL + "smartDevice/getLogs";
    // 租务系统 智能设备- 删除密码
    public static final String URL_DEL_LOCK_PWD = BASE_URL + "smartDevice/delPassword";
    // 租务系统 智能设备- 新增密码
    public static final String URL_ADD_LOCK_PWD = BASE_URL + "smartDevice/addPassword";
    // 租务系统 智能设备- 修改密码
    public static final String URL_UPD_LOCK_PWD = BASE_URL + "smartDevice/updPassword";
    // 租务系统 智能设备- 获取密钥
    public static final String URL_GET_LOCK_INFO = BASE_URL + "smartDevice/ek_getkey";
    // 租务系统 智能设备- 开门
    public static final String URL_DO_LOCK = BASE_URL + "smartDevice/lock";
    // 租务系统 智能设备- 同步蓝牙开锁记录
    public static final String URL_UPLOAD_LOCK_LOG = BASE_URL + "smartDevice/upload_unLockLog";
    // 租务系统 智能设备- 租务系统智能设备详情
    public static final String URL_GET_LOCK_DETAIL = BASE_URL + "smartDevice/lockDetail";
/***********************************智能门锁******************************************/

    /***************************************智能设备 end**************************************/


    private static ApiService retrofitService = new Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(new ToStringConverterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(getClient())
            .build().create(ApiService.class);


    /**
     * Maps Config.baseUrlType to a server root: 0 is dev, 1 is test, 2 is the web API and 5 the
     * root set in the system property landlord.baseUrl (e.g. the local API stand-in). Any
     * other value yields an empty string, which then becomes the prefix of every BASE_URL-based
     * constant. Each non-empty root ends with "/", so the relative paths below are appended
     * without a separator.
     */
    private static String getBaseUrl() {
        // Read only while BASE_URL initializes, so the chosen server is fixed for the life of the
        // loaded class. Example: baseUrlType 1 gives the test root, and USER_LOGIN becomes that
        // root plus users/login.
        switch (Config.baseUrlType) {
            case 0:
                return "https://devapi.rental-app.example/";
            case 1:
                return "https://test.api.rental-app.example/";
            case 2:
                return "https://web.rental-app.example/api/";
            case 5:
                // If the property is unset, getProperty returns null, BASE_URL is null and string
                // concatenation makes every prefixed constant begin with the text null.
                return System.getProperty("landlord.baseUrl");
            default:
                return "";
        }

    }

    /**
     * Called once, from the retrofitService initializer, so every request made through getInstance
     * shares this client, its connection pool and its settings.
     */
    private static OkHttpClient getClient() {
        // No write timeout is set, so OkHttp's default applies. TLS uses the context from
        // getSSLSocketFactory plus a separate CustomTrustManager instance; OkHttp takes that
        // manager alongside the factory to clean server certificate chains.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT, TimeUnit.SECONDS).sslSocketFactory(getSSLSocketFactory(), new CustomTrustManager())
                .hostnameVerifier(getHostnameVerifier());
        // As a network interceptor the logger sees each request actually sent on the wire,
        // including redirects and retries, after OkHttp has added its own headers.
        builder.addNetworkInterceptor(getLogging());
        return builder.build();
    }

    /**
     * 获取信任的服务端证书
     *
     * @return
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        SSLContext sslContext = null;
        try {
            // TLS asks the provider for a context that negotiates the protocol version with the
            // server.
            sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered; server certificates
            // are judged by CustomTrustManager, which delegates to the platform store.
            sslContext.init(null, new TrustManager[]{new CustomTrustManager()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 域名验证(使用系统默认校验)
     *
     * @return
     */
    public static HostnameVerifier getHostnameVerifier() {
        // Returns whatever HttpsURLConnection holds as its default at call time, which is when
        // getClient runs during class loading; it checks that the certificate names match the
        // requested host.
        HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        return hostnameVerifier;
    }

    /**
     * 使用系统默认的证书校验
     */
    public static class CustomTrustManager implements X509TrustManager {
        /**
         * Resolved once per instance at construction; getClient and getSSLSocketFactory each
         * create their own instance, so the default trust store is looked up twice.
         */
        private final X509TrustManager defaultTrustManager = getDefaultTrustManager();

        private static X509TrustManager getDefaultTrustManager() {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default trusted CA
                // certificates.
                factory.init((KeyStore) null);
                // Takes the first X509TrustManager the factory reports; managers of other types
                // are skipped.
                for (TrustManager trustManager : factory.getTrustManagers()) {
                    if (trustManager instanceof X509TrustManager) {
                        return (X509TrustManager) trustManager;
                    }
                }
            } catch (Exception e) {
            }
            // Reached when no X509TrustManager exists or the lookup threw; the check methods below
            // turn this null into a CertificateException.
            return null;
        }

        /**
         * Used only when the local side receives client certificates; as an HTTP client OkHttp
         * calls checkServerTrusted instead.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // A missing delegate rejects every chain rather than accepting it, so a failed lookup
            // ends the handshake instead of skipping verification.
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            defaultTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (defaultTrustManager == null) {
                throw new CertificateException("No default trust manager");
            }
            // Server chains are accepted exactly when the platform's default validation accepts
            // them; this wrapper adds no pinning and no exceptions of its own.
            defaultTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // With no delegate an empty issuer list is returned, so no root is reported as
            // trusted.
            if (defaultTrustManager == null) {
                return new X509Certificate[0];
            }
            return defaultTrustManager.getAcceptedIssuers();
        }
    }

    private static HttpLoggingInterceptor getLogging() {
        // BASIC level logs only request lines and response status lines through HttpLogger.
        // Headers and bodies, including the token that AssembleApi puts into request bodies, are not logged.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BASIC);
        return loggingInterceptor;
    }


    private static Interceptor getInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                long startTime = System.currentTimeMillis();
                Response response = chain.proceed(chain.request());
                long endTime = System.currentTimeMillis();
                long duration = endTime - startTime;
                MediaType mediaType = response.body().contentType();
                String content = response.body().string();
                //以下内容就是我们想要记录的http交互日志
                Logger.e("----------Request Start----------------\n" + "| " + "head: " + request.headers().toString() + "\n" + "| url: " + request.url() + "\n" + "| " + "body: "
                        + request.body().contentType().toString() + "\n" + "| " + "Response: " + content + "\n" + "----------Request End:" + duration + "毫秒" + "----------");

                return response.newBuilder().body(ResponseBody.create(mediaType, content)).build();
            }
        };
    }

    /**
     * Returns the single ApiService created when the class loaded; all callers share it together
     * with the client from getClient, ToStringConverterFactory and the RxJava2 call adapter.
     */
    public static ApiService getInstance() {
        return retrofitService;
    }


    /**
     * Builds the JSON text sent as a request body: caller entries first, then the shared fields.
     * Because token, os and version are put after the map, they overwrite map entries with the
     * same keys; example: {houseId=3, os=1} yields houseId 3, os 2, version 4.4.1 and, when a
     * token is set, token.
     */
    public static String AssembleApi(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null map is allowed and yields only the shared fields, such as os and version
            // alone when no token is stored.
            if (map != null) {
                for (String key : map.keySet()) {
                    // A null value makes JSONObject.put remove the key, so such entries are left
                    // out; a NaN or infinite double makes put throw, and the catch then skips the
                    // remaining entries and the shared fields.
                    jsonObject.put(key, map.get(key));
                }
            }

            // The token is added only when StringUtils.isEmpty reports it non-empty, so a body
            // built while no token is stored carries no token key at all.
            if (!StringUtils.isEmpty(Config.getToken())) {
                jsonObject.put("token", Config.getToken());
            }
            // os and version are fixed values sent with every body built here; version is a
            // literal, so it has to be edited here to change the value the server receives.
            jsonObject.put("os", 2);
            jsonObject.put("version", "4.4.1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * Parses object.toString() as a JSON object and reads one int field. Returns 0 when the text
     * is not a JSON object, the key is missing or the value cannot be read as a number, so a real
     * 0 and a failure look alike. Example: {"roomId":7} with id roomId gives 7, with houseId gives
     * 0. A null object throws NullPointerException, which the JSONException catch does not handle.
     */
    public static int getIdByJson(Object object, String id) {
        int retId = 0;
        try {
            // object.toString() must produce JSON object text; a JSON array or a plain string
            // fails here and drops to the fallback value.
            JSONObject jsonObject = new JSONObject(object.toString());
            // getInt accepts numeric strings and truncates fractions: {"n":"12"} gives 12 and
            // {"n":12.9} gives 12.
            retId = jsonObject.getInt(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retId;
    }


    /**
     * Same parsing as getIdByJson but returns text, with an empty string as the fallback:
     * {"name":"A-101"} gives A-101, while a missing key, malformed text or a failed read gives
     * empty.
     */
    public static String getStrByJson(Object object, String id) {
        String retStr = "";

        try {
            JSONObject jsonObject = new JSONObject(object.toString());
            retStr = jsonObject.getString(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retStr;
    }

    /**
     * Returns 0 on any JSONException, so a missing amount reads as 0; getDouble also parses
     * numeric strings, so {"amount":"12.50"} gives 12.5.
     */
    public static double getDoubleByJson(Object object, String id) {
        double retStr = 0;

        try {
            JSONObject jsonObject = new JSONObject(object.toString());
            retStr = jsonObject.getDouble(id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retStr;
    }
}
