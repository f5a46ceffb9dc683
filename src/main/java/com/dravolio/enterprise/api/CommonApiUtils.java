/*
 * Wraps house, meter, setting and fee requests from HouseApi and SettingApi into helpers that
 * subscribe at once and pass the parsed result on. Each helper composes its request with
 * RxSchedulers.io_main() and subscribes a BaseObserver. Only the onHandleSuccess path is handled
 * here. Results leave in one of two ways: they are posted to the shared RxBus default instance
 * under a numeric code, or they are passed to the caller's CallBack. Expense and income types are
 * also kept in static lists that other code can read once a fetch has succeeded.
 */
package com.dravolio.enterprise.api;

import android.content.Context;

import com.dravolio.enterprise.common.RoomUtils;
import com.dravolio.enterprise.common.RxBus;
import com.dravolio.enterprise.common.RxBusEvent;
import com.dravolio.enterprise.common.RxSchedulers;
import com.dravolio.enterprise.model.ExpensesTypeBean;
import com.dravolio.enterprise.model.FeeInfo;
import com.dravolio.enterprise.model.FeeItemBean;
import com.dravolio.enterprise.model.IncomeTypeBean;
import com.dravolio.enterprise.model.ReceiptPathBean;
import com.dravolio.enterprise.model.RoomEquipment;
import com.dravolio.enterprise.model.RoomLayoutInfo;
import com.dravolio.enterprise.model.setting.GetEquipment;
import com.dravolio.enterprise.model.setting.GetHouseList;
import com.dravolio.enterprise.model.setting.GetRoomLayout;

import java.util.ArrayList;
import java.util.List;

public class CommonApiUtils {

    /**
     * Posts the house list under bus code 101 as the raw object BaseObserver delivered, so
     * subscribers must filter on 101 and cast the payload themselves; nothing goes back to the
     * caller.
     */
    public static void getHouseList(Context mContext) {
        HouseApi.getInstance().getHouseList(HouseApi.HOUSE_ALL)
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext, "GET_HOUSE_LIST") {
                    @Override
                    protected void onHandleSuccess(Object houseList) {
                        RxBus.getDefault().post(new RxBusEvent<>(101, houseList));
                    }
                });
    }

    /**
     * Makes the same request as the bus variant, but the result goes only to the callback, which
     * must not be null because it is invoked without a check.
     */
    public static void getHouseList(Context mContext, final CallBack onPageResultCallback) {
        HouseApi.getInstance().getHouseList(HouseApi.HOUSE_ALL)
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext, "GET_HOUSE_LIST") {
                    @Override
                    protected void onHandleSuccess(Object houseList) {
                        onPageResultCallback.callBack(houseList);
                    }
                });
    }

    /**
     * Fetches the fees for one house, passing 0 as the second argument to getFeesByHouseId, and
     * hands the result on unconverted to a callback that must be non-null.
     */
    public static void getMeterList(Context mContext, int houseId, final CallBack onPageResultCallback) {
        HouseApi.getInstance().getFeesByHouseId(houseId, 0)
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext, "GET_METER_TYPES") {
                    @Override
                    protected void onHandleSuccess(Object list) {
                        onPageResultCallback.callBack(list);
                    }
                });
    }

    public static void getReceiptPath(Context mContext) {
        SettingApi.getInstance().getReceiptPath()
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext, "GET_RECEIPT_PATH") {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        // The cast assumes BaseObserver has already turned the response into a
                        // ReceiptPathBean; a null or empty data list posts nothing, so subscribers
                        // to code 103 get no event at all rather than an empty list.
                        ReceiptPathBean bean = (ReceiptPathBean) data;
                        if (bean.getData() != null && bean.getData().size() > 0) {
                            RxBus.getDefault().post(new RxBusEvent<>(103, bean.getData()));
                        }
                    }
                });
    }

    public static void getReceiptPath(Context mContext, final CallBack onPageResultCallback) {
        SettingApi.getInstance().getReceiptPath()
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext, "GET_RECEIPT_PATH") {
                    @Override
                    protected void onHandleSuccess(Object data) {
                        ReceiptPathBean bean = (ReceiptPathBean) data;
                        // As in the bus variant, an empty path list skips the callback entirely,
                        // so a caller waiting on it never hears back in that case.
                        if (bean.getData() != null && bean.getData().size() > 0) {
                            onPageResultCallback.callBack(bean.getData());
                        }
                    }
                });
    }

    public static void getRoomLayout(Context mContext) {
        SettingApi.getInstance().getRoomLayout()
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // Unlike the receipt helpers, this parses the response string itself with
                        // GetRoomLayout; the data list must be non-null, because add is called on
                        // it directly.
                        List<RoomLayoutInfo> data = GetRoomLayout.objectFromData(result.toString()).getData();
                        RoomLayoutInfo roomLayoutInfo = new RoomLayoutInfo();
                        // A layout entry with only its name set is inserted at index 0. A server
                        // list of 3 layouts is therefore posted under code 107 as 4 entries, with
                        // each server layout shifted up one place.
                        roomLayoutInfo.setLayoutName("无户型");
                        data.add(0, roomLayoutInfo);
                        RxBus.getDefault().post(new RxBusEvent<>(107, data));
                    }
                });
    }

    public static void getEquipments(Context mContext, final CallBack onPageResultCallback) {
        SettingApi.getInstance().getEquipment()
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        // Equipment is parsed from the response string and passed on as it is; the
                        // callback has no null check.
                        List<RoomEquipment> data = GetEquipment.objectFromData(result.toString()).getData();
                        onPageResultCallback.callBack(data);
                    }
                });
    }

    public static void getFeeTempByType(Context mContext, final int type, final CallBack onPageResultCallback) {
        SettingApi.getInstance().getFeeItems()
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        List<FeeInfo> list = FeeItemBean.objectFromData(result.toString()).getData();
                        List<FeeInfo> feeInfoList = new ArrayList<FeeInfo>();

                        // A type of -1 keeps every fee item, and any other value keeps only what
                        // RoomUtils.getFeeItemsByType returns for that type. Either way the items
                        // are copied into a fresh list, and a null callback just means the result
                        // is dropped.
                        if (type == -1) {
                            feeInfoList.addAll(list);
                        } else {
                            feeInfoList.addAll(RoomUtils.getFeeItemsByType(list, type));
                        }

                        if (onPageResultCallback != null) {
                            onPageResultCallback.callBack(feeInfoList);
                        }
                    }
                });
    }

    /**
     * Holds the last expense types fetched. It is null until getExpensesType first succeeds and is
     * replaced on each later success.
     */
    public static List<ExpensesTypeBean.ExpensesType> ExpensesTypeList;

    public static void getExpensesType(Context mContext, final CallBack onPageResultCallback) {
        SettingApi.getInstance().getExpensesType()
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        ExpensesTypeList = ExpensesTypeBean.objectFromData(result.toString()).getData();
                        // The static list is assigned before this check, so even a call with a
                        // null callback refreshes the cache.
                        if (onPageResultCallback != null) {
                            onPageResultCallback.callBack(ExpensesTypeList);
                        }
                    }
                });
    }

    /**
     * Follows the same caching rule as ExpensesTypeList and is filled by getIncomeTypeList.
     */
    public static List<IncomeTypeBean.IncomeType> IncomeTypeList;

    public static void getIncomeTypeList(Context mContext, final CallBack onPageResultCallback) {
        SettingApi.getInstance().getIncomeType()
                .compose(RxSchedulers.<String>io_main())
                .subscribe(new BaseObserver<String>(mContext) {
                    @Override
                    protected void onHandleSuccess(Object result) {
                        IncomeTypeList = IncomeTypeBean.objectFromData(result.toString()).getData();
                        if (onPageResultCallback != null) {
                            onPageResultCallback.callBack(IncomeTypeList);
                        }
                    }
                });
    }

    /**
     * A single-method result hook. The helpers above take it as a raw type, so implementations
     * receive Object and must cast it, for example to List<FeeInfo> for getFeeTempByType.
     */
    public interface CallBack<T> {
        public void callBack(T result);
    }
}
