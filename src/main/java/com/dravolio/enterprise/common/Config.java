/*
 * Stores the app's local settings and session data in the default SharedPreferences as static
 * getter/setter pairs, each keyed by a fixed string. Setters write through either the shared
 * static editor or a fresh one and commit at once. Getters always pass a default, so a key that
 * was never set reads as false, empty, zero or a stated fallback. Objects are stored as text
 * through Gson, org.json or BeanUtils serialization. The class also resolves the distribution
 * channel from memory, from the preferences or from an entry inside the installed APK.
 */
package com.dravolio.enterprise.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dravolio.enterprise.LandLordApplication;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.model.QCloudInfo;
import com.dravolio.enterprise.model.UserInfo;
import com.dravolio.enterprise.model.VersionBean;
import com.dravolio.enterprise.utils.BeanUtils;
import com.dravolio.enterprise.utils.CommonUtils;
import com.dravolio.enterprise.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;

/**
 * 本地存储类
 */
public class Config {
    public static final boolean isPrintLog = true;//true,debug模式，输出日志。false,release 模式
    public static final int OS = 2;//操作系统：1-web，2-安卓，3-ios

    // 1-正式服  2-正式服带S    3-测试服  4-测试服带S 5-设置 (the server root given by the system property landlord.baseUrl)
    public static int baseUrlType = System.getProperty("landlord.baseUrl") == null ? 2 : 5;
    public static boolean isDebug = false;

    public static final String Version = "4.4.1";
    /**
     * Prefix of the META-INF entry name that getChannelFromApk looks for.
     */
    public static final String CHANNEL_KEY = "cztchannel";
    /**
     * In-memory cache for getApkChannel; empty means the channel has not yet been resolved.
     */
    public static String mChannel = "";
    /**
     * Returned by getApkChannel when the cache, the preferences and the APK all give an empty
     * channel.
     */
    public static final String defaultChannel = "flj";

    public static final String Alipay_APP_ID = "YOUR_ALIPAY_APP_ID"; //支付宝Id//商户appid

    public static Map<Integer, Integer> verifyTime = new HashMap<>();

    //结算单位
    public static String[] settlementUnits = CommonUtils.getStringArray(R.array.settlement_unit);
    //费用单位
    public static String[] feeUnits = CommonUtils.getStringArray(R.array.fee_unit);
    //收取方式
    public static String[] feeGetType = CommonUtils.getStringArray(R.array.fee_get_type);
    //费用类型
    public static String[] feeType = CommonUtils.getStringArray(R.array.fee_type);

    /**
     * Created lazily by getSharedPreferences; it has no initializer, so it is still null when
     * editor below calls the getter during class initialization.
     */
    public static SharedPreferences SHARE_PREFERENCE;
    /**
     * Created once while the class initializes, as are the resource arrays above, so
     * LandLordApplication.getInstance() must already return the application the first time Config
     * is touched. Every setter using this editor shares its pending changes until the next commit.
     */
    public static SharedPreferences.Editor editor = getSharedPreferences().edit();

    /**
     * Takes the class lock on every call, not just the first; the first call builds the instance
     * from the application context and later calls return the cached one.
     */
    public static SharedPreferences getSharedPreferences() {
        synchronized (Config.class) {
            if (SHARE_PREFERENCE == null) {
                SHARE_PREFERENCE = PreferenceManager.getDefaultSharedPreferences(LandLordApplication.getInstance());
            }
        }
        return SHARE_PREFERENCE;
    }

    //是否是第一次启动app
    public static void setFirstIn(boolean FirstIn) {
        editor.putBoolean("isFirstIn", FirstIn);
        editor.commit();
    }

    //是否看过老用户指引
    public static Boolean getOldGuide() {
        return getSharedPreferences().getBoolean("oldGuide", false);
    }

    public static void setOldGuide(boolean oldGuide) {
        editor.putBoolean("oldGuide", oldGuide);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install reads as first launch until setFirstIn(false) is
     * committed.
     */
    public static Boolean getFirstIn() {
        return getSharedPreferences().getBoolean("isFirstIn", true);
    }


    public static void setOldToken(String Token) {
        editor.putString("oldToken", Token);
        editor.commit();
    }

    public static String getOldToken() {
        return getSharedPreferences().getString("oldToken", "");
    }

    public static String getUserName() {
        return getSharedPreferences().getString("userName", "");
    }

    public static void setUserName(String userName) {
        editor.putString("userName", userName);
        editor.commit();
    }

    //获取存储的token
    public static String getToken() {
        return getSharedPreferences().getString("token", "");
    }

    //设置微信提的signStatus
    public static void setWxSige(String signStatus) {
        editor.putString("sign", signStatus);
        editor.commit();
    }

    public static String getWxSign() {
        return getSharedPreferences().getString("sign", "");
    }

    //设置存储的token
    public static void setToken(String Token) {
        editor.putString("token", Token);
        editor.commit();
    }

    //存储用户信息
    public static void setUserInfo(UserInfo object) {
        editor.putString("UserInfo", dataFromObject(object));
        editor.commit();

        // Keeps the separate token key in step with the stored user, so getToken matches the token
        // inside the saved UserInfo.
        setToken(object.getToken());
    }

    //获取用户信息
    public static UserInfo getUserInfo() {
        return UserInfo.objectFromData(getSharedPreferences().getString("UserInfo", ""));
    }

    //存储用户权限信息
    public static void setUserPermissions(List<Integer> permissions) {
        // A null list stores an empty string rather than an empty JSON array, and
        // getUserPermissions turns that into an empty list through its catch.
        if (permissions != null) {
            JSONArray jsonArray = new JSONArray();
            for (Integer lk : permissions) {
                jsonArray.put(lk);
            }
            editor.putString("Permissions", jsonArray.toString());
        } else {
            editor.putString("Permissions", "");
        }

        editor.commit();
    }

    //获取用户权限信息
    public static List<Integer> getUserPermissions() {
        List<Integer> permissions = new ArrayList<Integer>();
        try {
            // A key that was never set defaults to "[]" and gives an empty list. The empty string
            // written for null makes the JSONArray constructor throw, which also gives an empty
            // list. For example, the stored text "[3,5]" returns [3, 5]. If an element is not an
            // int, getInt throws and only the ints read before it are returned.
            String data = getSharedPreferences().getString("Permissions", "[]");
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                permissions.add(jsonArray.getInt(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return permissions;
    }

    //清除用户信息
    public static void cleanUserInfo() {
        UserInfo userInfo = new UserInfo();

        // The current token is copied to oldToken before it is blanked. setUserInfo then calls
        // setToken again with the new UserInfo's token, so that second call decides the final
        // token value.
        setOldToken(getToken());
        setToken("");
        setUserInfo(userInfo);
        setUserPermissions(null);
        setLastLoadHideMeterTime(0);
    }

    //存储版本信息
    public static void setVersion(String VersionInfo) {
        editor.putString("VersionInfo", VersionInfo);
        editor.commit();
    }

    //获取版本信息
    public static VersionBean getVersionInfo() {
        return VersionBean.objectFromData(getSharedPreferences().getString("VersionInfo", ""));
    }

    //消息提示初始化（第一次加载不提示）
    public static void setNodeId(String template) {
        // Stores the key as its own value; getNodeId only checks whether a non-empty value is
        // present.
        editor.putString(template, template);
        editor.commit();
    }

    public static boolean getNodeId(String template) {
        // True while the key has never been set, or was set to an empty string; false once
        // setNodeId has stored a non-empty key.
        return StringUtils.isEmpty(getSharedPreferences().getString(template, ""));
    }

    public static void setNoticeNowId(String whichNoticeType) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(whichNoticeType, whichNoticeType);
        editor.commit();
    }

    /**
     * Uses the same marker scheme as getNodeId: true until setNoticeNowId has stored the key.
     */
    public static boolean getNoticeNowId(String whichNoticeType) {
        return StringUtils.isEmpty(getSharedPreferences().getString(whichNoticeType, ""));
    }


    //设置开启密码
    public static void setLocalPwd(String localPwd) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LocalPwd", localPwd);
        editor.commit();
    }

    //获取本地密码
    public static String getLocalPwd() {
        return getSharedPreferences().getString("LocalPwd", "");
    }

    //设置离开前台时间
    public static void setDestoryTime(long DestoryTime) {
        if (StringUtils.isEmpty(DestoryTime)) return;
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("DestoryTime", DestoryTime);
        editor.commit();
    }

    //获取离开前台时间
    public static long GetDestoryTime() {
        return getSharedPreferences().getLong("DestoryTime", 0);
    }


    private static String dataFromObject(Object data) {
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    //设置远程网络
    public static void setRemoteInteger(boolean isRemote) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("remoteInteger", isRemote);
        editor.commit();
    }

    //获取远程网络
    public static boolean getRemoteInteger() {
        return getSharedPreferences().getBoolean("remoteInteger", false);
    }

    private static void setChannelBySP(String channelBySP) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Channel", channelBySP);
        editor.commit();
    }

    private static String getChannelBySP() {
        return getSharedPreferences().getString("Channel", "");
    }

    /**
     * Opens the installed APK as a zip and scans its entries. The zip is closed in finally whether
     * or not the scan succeeds, and an IOException leaves ret empty.
     */
    private static String getChannelFromApk(Context ctx, String channelPrefix) {
        String channel = "";
        String sourceDir = ctx.getApplicationInfo().sourceDir;
        //注意这里：默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelPrefix;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String name = entry.getName();
                // The first entry in zip order whose full path begins with the key wins. With the
                // cztchannel prefix, META-INF/cztchannel_abc matches, and so does any longer name
                // that starts with the same text.
                if (name.startsWith(key)) {
                    ret = name;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The channel is everything after the first underscore: META-INF/cztchannel_abc gives abc
        // and META-INF/cztchannel_a_b gives a_b. With no match, ret is empty, split yields a
        // single element, and the empty channel is returned.
        String[] split = ret.split("_");
        if (split != null && split.length >= 2) {
            channel = ret.substring(split[0].length() + 1);
        }

        return channel;
    }

    /**
     * Checks three sources in order: the in-memory mChannel, then the Channel preference, then the
     * APK entry, which is saved to the preferences once found. When all three are empty it returns
     * defaultChannel without storing it anywhere, so every later call scans the APK again.
     */
    public static String getApkChannel(Context context) {
        if (!StringUtils.isEmpty(mChannel)) {
            return mChannel;
        }
        mChannel = getChannelBySP();
        if (!StringUtils.isEmpty(mChannel)) {
            return mChannel;
        }
        mChannel = getChannelFromApk(context, CHANNEL_KEY);
        if (!StringUtils.isEmpty(mChannel)) {
            setChannelBySP(mChannel);
            return mChannel;
        }
        return defaultChannel;
    }

    //协议
    public static void setProtocol(boolean isProtocol) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IsProtocol", isProtocol);
        editor.commit();
    }

    //获取协议
    public static boolean getProtocol() {
        return getSharedPreferences().getBoolean("IsProtocol", false);
    }

    //收据单备注
    public static void setBillRemark(String remark) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("billRemark", remark);
        editor.commit();
    }

    public static String getBillRemark() {
        return getSharedPreferences().getString("billRemark", "");
    }

    //记录上次选的支付方式
    public static String getLastReceiptPathName(String subType) {
        // The key is suffixed with subType, so each subtype remembers its own choice; for example,
        // subType "1" uses the key LastReceiptPathName1. A key that was never set falls back to
        // the literal default.
        return getSharedPreferences().getString("LastReceiptPathName" + subType, "现金");
    }

    public static void setLastReceiptPathName(String LastReceiptPathName, String subType) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LastReceiptPathName" + subType, LastReceiptPathName);
        editor.commit();
    }

    //设置Qcloud
    public static void setQcloudInfo(QCloudInfo qCloudInfo) {
        // Splits the credentials across six separate keys, which getQcloudInfo puts back together;
        // qCloudInfo and its credentials must be non-null.
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("tmpSecretId", qCloudInfo.getCredentials().getTmpSecretId());
        editor.putString("tmpSecretKey", qCloudInfo.getCredentials().getTmpSecretKey());
        editor.putString("sessionToken", qCloudInfo.getCredentials().getSessionToken());
        editor.putLong("startTime", qCloudInfo.getStartTime());
        editor.putLong("expiredTime", qCloudInfo.getExpiredTime());
        editor.putString("expiration", qCloudInfo.getExpiration());
        editor.commit();
    }

    //获取Qcloud
    public static QCloudInfo getQcloudInfo() {
        // Always returns an object, even before setQcloudInfo has run, with 0 for the times and
        // empty strings for every text field that was never set.
        return new QCloudInfo(getSharedPreferences().getLong("startTime", 0),
                getSharedPreferences().getLong("expiredTime", 0),
                getSharedPreferences().getString("expiration", ""),
                new QCloudInfo.CredentialsDTO(
                        getSharedPreferences().getString("sessionToken", ""),
                        getSharedPreferences().getString("tmpSecretId", ""),
                        getSharedPreferences().getString("tmpSecretKey", "")));
    }

    public static Boolean getHwChannel() {
        return getSharedPreferences().getBoolean("isHw", false);
    }

    //是否显示智能版商户号
    public static void showSmartMerchant(boolean isSmartMerchant) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("showSmartMerchant", isSmartMerchant);
        editor.commit();
    }

    public static boolean isShowSmartMerchant() {
        // Defaults to true, so the merchant number stays shown until it is explicitly turned off.
        return getSharedPreferences().getBoolean("showSmartMerchant", true);
    }

    //是否是WiFi抄表
    public static boolean isWifiOp() {
        return getSharedPreferences().getBoolean("isWifi", false);
    }

    public static void setWifiOp(boolean isWifiOp) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isWifi", isWifiOp);
        editor.commit();
    }

    //缓存本地隐藏的指定价格的meter(fljHidePrices)
    public static void setHidePrices(String fljHidePrices) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fljHidePrices", fljHidePrices);
        editor.commit();
    }

    //获取本地隐藏的指定价格的表号
    public static List<Integer> getHidePrices() {
        String fljHidePrices = getSharedPreferences().getString("fljHidePrices", "");
        // A value that is empty or was never set yields a new empty list. Otherwise the text is
        // parsed as a JSON int array, so "[10,20]" gives [10, 20]; a parse failure propagates from
        // Gson to the caller.
        if (TextUtils.isEmpty(fljHidePrices))
            return new ArrayList<>();
        else
            return new Gson().fromJson(fljHidePrices, new TypeToken<List<Integer>>() {
            }.getType());
    }


    //缓存本地隐藏的指定位数的表号(fljHideNum)
    public static void setHideNum(String fljHideNum) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fljHideNum", fljHideNum);
        editor.commit();
    }

    //获取本地隐藏的指定位数的表号
    public static List<Integer> getHideNum() {
        // Parses the fljHideNum key in the same way getHidePrices parses its own key.
        String fljHidePrices = getSharedPreferences().getString("fljHideNum", "");
        if (TextUtils.isEmpty(fljHidePrices))
            return new ArrayList<>();
        else
            return new Gson().fromJson(fljHidePrices, new TypeToken<List<Integer>>() {
            }.getType());
    }

    //记录上次加载隐藏表号的时间
    public static void setLastLoadHideMeterTime(long lastLoadHideMeterTime) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("fljLastLoadHideMeterTime", lastLoadHideMeterTime);
        editor.commit();
    }

    //获取上次加载隐藏表号的时间
    public static long getLastLoadHideMeterTime() {
        return getSharedPreferences().getLong("fljLastLoadHideMeterTime", 0);
    }

    //获取bean对象信息
    public static Object getBeanInfo(String beanName) {
        // Falls back to a plain Object when deserialization throws IOException or
        // ClassNotFoundException, so in those cases the result is non-null but not of the stored
        // type.
        Object o = new Object();
        try {
            o = BeanUtils.deSerialization(getSharedPreferences().getString(beanName, ""));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return o;
    }

    //保持bean对象信息
    public static void setBeanInfo(String beanName, Object bean) {
        try {
            SharedPreferences preferences = getSharedPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            // Whatever BeanUtils.serialize produces must be reversible by
            // BeanUtils.deSerialization in getBeanInfo; on an IOException nothing is written.
            editor.putString(beanName, BeanUtils.serialize(bean));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
