/*
 * Models one device brand: a client id and secret, a bind state with two name/value pairs, the
 * device kinds the brand offers in brandDevice and the custom devices set up under it in
 * deviceList. objectFromData fills the whole structure from JSON through Gson.
 * CustomDevice.setDeviceType derives a sort rank of 1 for electricity meters, 2 for water meters
 * and 3 for locks from brand-specific type codes. For that reason brandId must be set before the
 * type.
 */
package com.dravolio.enterprise.model.sd;

import com.dravolio.enterprise.model.FeeInfo;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * @Description 品牌维度
 */
public class SmartMerchant implements Serializable {
    /**
     * These are the three brand ids that CustomDevice.setDeviceType compares against brandId; any
     * other id leaves sort untouched.
     */
    public static int MERCHANT_FD = 1;
    public static int MERCHANT_YD = 2;
    public static int MERCHANT_TTS = 3;
    /**
     * These type names equal the case labels used for brands 2 and 3. A switch label cannot refer
     * to these fields because they are not final, so the strings must be kept in step by hand.
     */
    public static String DEVICE_TYPE_ELEC = "elemeter";
    public static String DEVICE_TYPE_WATER = "watermeter";
    public static String DEVICE_TYPE_LOCK = "lock";

    private String clientId;
    private String secret;
    private int brandId;
    private String brandName;
    private int bind;
    private String bindName1;
    private String bindName2;
    private String bindValue1;
    private String bindValue2;
    private List<BrandDevice> brandDevice;
    /**
     * Custom devices under this brand, each with its own bind count, sort rank and fee list.
     */
    private List<CustomDevice> deviceList;

    public static SmartMerchant objectFromData(String str) {

        return new Gson().fromJson(str, SmartMerchant.class);
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public String getBindName1() {
        return bindName1;
    }

    public void setBindName1(String bindName1) {
        this.bindName1 = bindName1;
    }

    public String getBindName2() {
        return bindName2;
    }

    public void setBindName2(String bindName2) {
        this.bindName2 = bindName2;
    }

    public String getBindValue1() {
        return bindValue1;
    }

    public void setBindValue1(String bindValue1) {
        this.bindValue1 = bindValue1;
    }

    public String getBindValue2() {
        return bindValue2;
    }

    public void setBindValue2(String bindValue2) {
        this.bindValue2 = bindValue2;
    }

    public List<BrandDevice> getBrandDevice() {
        return brandDevice;
    }

    public void setBrandDevice(List<BrandDevice> brandDevice) {
        this.brandDevice = brandDevice;
    }

    public List<CustomDevice> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<CustomDevice> deviceList) {
        this.deviceList = deviceList;
    }

    public static class BrandDevice implements Serializable {

        private String deviceName;
        private String deviceType;

        public static BrandDevice objectFromData(String str) {

            return new Gson().fromJson(str, BrandDevice.class);
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }
    }

    public static class CustomDevice implements Serializable {

        private int customDeviceId;
        private String customDeviceName;
        private int brandId;
        private int bindCount;
        private String deviceType;
        private String deviceName;
        /**
         * Rank used to order devices as electricity 1, water 2 and lock 3. It is 0 when neither
         * the JSON nor setDeviceType supplied one.
         */
        private int sort;
        private List<FeeInfo> fees;

        /**
         * Gson writes fields directly and does not call setDeviceType, so sort here comes only
         * from a "sort" key in the JSON, or stays 0.
         */
        public static CustomDevice objectFromData(String str) {

            return new Gson().fromJson(str, CustomDevice.class);
        }

        public int getCustomDeviceId() {
            return customDeviceId;
        }

        public void setCustomDeviceId(int customDeviceId) {
            this.customDeviceId = customDeviceId;
        }

        public String getCustomDeviceName() {
            return customDeviceName;
        }

        public void setCustomDeviceName(String customDeviceName) {
            this.customDeviceName = customDeviceName;
        }

        public int getBrandId() {
            return brandId;
        }

        public void setBrandId(int brandId) {
            this.brandId = brandId;
        }

        public int getBindCount() {
            return bindCount;
        }

        public void setBindCount(int bindCount) {
            this.bindCount = bindCount;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
            // brandId is read here, so it must already hold its value; while brandId is still 0
            // neither branch runs and sort is not derived. A null deviceType in either branch
            // makes the switch throw NullPointerException.
            if (brandId == MERCHANT_FD) {
                // Brand 1 sends numeric codes as text. For example, brandId 1 with "0x8000" gives
                // sort 2, while "elemeter" falls to the default and leaves sort at whatever it
                // held before.
                switch (deviceType) {
                    case "64":
                        sort = 1;// 电
                        break;
                    case "513":
                        sort = 3;// 锁
                        break;
                    case "0x8000":
                        sort = 2;// 水
                        break;
                    default:
                        break;
                }
            } else if (brandId == MERCHANT_YD || brandId == MERCHANT_TTS) {
                // Brands 2 and 3 use words instead: brandId 2 with "lock" gives sort 3.
                switch (deviceType) {
                    case "elemeter":
                        sort = 1;
                        break;
                    case "watermeter":
                        sort = 2;
                        break;
                    case "lock":
                        sort = 3;
                        break;
                    default:
                        break;
                }
            }
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public int getSort() {
            return sort;
        }

        /**
         * This overrides any rank derived by setDeviceType; a later setDeviceType call with a
         * known type replaces it again.
         */
        public void setSort(int sort) {
            this.sort = sort;
        }

        public List<FeeInfo> getFees() {
            return fees;
        }

        public void setFees(List<FeeInfo> fees) {
            this.fees = fees;
        }
    }
}
