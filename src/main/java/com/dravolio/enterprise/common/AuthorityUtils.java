/*
 * Turns role permission strings into granted ids and answers permission checks against them. Each
 * id is module × 16 + slot, so 0x011 (17) is module 1, slot 1. getAuthorityList maps character
 * position i of a permission string to id i + 1. getAllPermission builds the same ids from the
 * asset catalogue, with basic names from slot 1 and extend names from slot 5. parseUserPer stores
 * the merged list in Config and clears the authorityList cache, which checkPermissions reloads
 * lazily, so parseUserPer must run after roles change for checks to see the new ids.
 */
package com.dravolio.enterprise.common;

import android.text.TextUtils;

import com.dravolio.enterprise.model.GroupMember;
import com.dravolio.enterprise.model.PermissionInfo;
import com.dravolio.enterprise.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description: 权限id管理
 */
public class AuthorityUtils {
    //员工
    public static final int STAFF_ACCOUNT_C = 0x0a1;
    public static final int STAFF_ACCOUNT_A = 0x0a2;
    public static final int STAFF_ACCOUNT_U = 0x0a3;
    public static final int STAFF_ACCOUNT_D = 0x0a4;
    public static final int STAFF_ACCOUNT_E = 0x0a5;
    public static final int STAFF_ACCOUNT_L = 0x0a6;

    //流水单
    public static final int STATEMENT_C = 0x081;
    public static final int STATEMENT_A = 0x082;
    public static final int STATEMENT_U = 0x083;
    public static final int STATEMENT_D = 0x084;
    public static final int STATEMENT_REPORT1 = 0x085;
    public static final int STATEMENT_REPORT2 = 0x086;
    public static final int STATEMENT_REPORT3 = 0x087;
    public static final int STATEMENT_REPORT4 = 0x088;
    public static final int STATEMENT_E = 0x089;

    //租客预定
    public static final int RESERVE_C = 0x021;
    public static final int RESERVE_A = 0x022;
    public static final int RESERVE_U = 0x023;
    public static final int RESERVE_D = 0x024;
    public static final int RESERVE_CACEL = 0x025;  //取消预定
    public static final int RESERVE_P = 0x026;

    //房源管理
    public static final int HOUSE_C = 0x011;
    public static final int HOUSE_A = 0x012;
    public static final int HOUSE_U = 0x013;
    public static final int HOUSE_D = 0x014;
    public static final int HOUSE_EXPORT = 0x015;  //导出

    //租客管理 租约
    public static final int LEASE_C = 0x031; //录入租约
    public static final int LEASE_U = 0x033; //编辑租约
    public static final int LEASE_A = 0x032; //复制新建
    public static final int LEASE_D = 0x034; //删除租约
    public static final int LEASE_RENT_U = 0x035; //调租
    public static final int LEASE_FEE_A = 0x036; //减免费用
    public static final int LEASE_N = 0x037; //租约合并
    public static final int LEASE_T = 0x038; //退订
    public static final int LEASE_T_A = 0x039; //协议退订
    public static final int LEASE_U_B = 0x03a; //修改保证金
    public static final int LEASE_U_FEE = 0x03b; //修改杂费
    public static final int LEASE_U_EQUIPMENT = 0x03c; //修改服务设备
    public static final int LEASE_EXCHANGE_ROOM = 0x03d; //换房
    public static final int LEASE_EXPORT = 0x03e; //导出

    //我的账单
    public static final int BILL_C = 0x051;  //添加账单
    public static final int BILL_A = 0x052; //编辑账单
    public static final int BILL_U = 0x053; //复制新建
    public static final int BILL_D = 0x054; //删除账单
    public static final int BILL_TO_ACCOUNT = 0x055; //转入财务记账
    public static final int BILL_BE_BACK = 0x056; //被退回账单
    public static final int BILL_M = 0x057; //录入抄表记录
    public static final int BILL_S = 0x058; //合租企业销账
    public static final int BILL_P = 0x059; //收取账单
    public static final int BILL_R = 0x05a; //生成收据
    public static final int BILL_EXPORT = 0x05b; //导出账单

    //房东账单  【ownerBill】
    public static final int OWNER_BILL_C = 0x0e1;  //添加账单
    public static final int OWNER_BILL_A = 0x0e2; //编辑账单
    public static final int OWNER_BILL_U = 0x0e3; //复制新建
    public static final int OWNER_BILL_D = 0x0e4; //删除账单
    public static final int OWNER_BILL_PAY = 0x0e5; //付出
    public static final int OWNER_BILL_R = 0x0e6; //生成收据
    public static final int OWNER_BILL_EXPORT = 0x0e7; //导出账单

    //房东租约  【ownerLease】
    public static final int OWNER_LEASE_C = 0x0d1; //录入租约
    public static final int OWNER_LEASE_U = 0x0d3; //编辑租约
    public static final int OWNER_LEASE_A = 0x0d2; //复制新建
    public static final int OWNER_LEASE_D = 0x0d4; //删除租约
    public static final int OWNER_LEASE_RENT_U = 0x0d5; //调租
    public static final int OWNER_LEASE_FEE_A = 0x0d6; //减免费用
    public static final int OWNER_LEASE_N = 0x0d7; //租约合并
    public static final int OWNER_LEASE_T = 0x0d8; //退订
    public static final int OWNER_LEASE_EXPORT = 0x0d9; //导出租约

    //流水账
    public static final int WASTE_BOOK_C = 0x071;
    public static final int WASTE_BOOK_A = 0x072;
    public static final int WASTE_BOOK_U = 0x073;
    public static final int WASTE_BOOK_D = 0x074;
    public static final int WASTE_BOOK_REVIEW = 0x075;
    public static final int WASTE_BOOK_REVIEW_ANTI = 0x076;
    public static final int WASTE_BOOK_E = 0x077;
    public static final int WASTE_BOOK_C_UP = 0x078;

    //其他收支
    public static final int OHTER_INCOME_EXPENSES_C = 0x061;
    public static final int OHTER_INCOME_EXPENSES_A = 0x062;
    public static final int OHTER_INCOME_EXPENSES_U = 0x063;
    public static final int OHTER_INCOME_EXPENSES_D = 0x064;
    public static final int OHTER_INCOME_EXPENSES_P = 0x065;

    public static final int OTHER_NOTICE = 0x047; //其他通知

    public static final int THROW_LEASE_REVIEW = 0x046; //退租审核

    //审核
    public static final int COMMIT_REPAIRS_REVIEW = 0x045; //提交维修审核
    public static final int METER_READING = 0x048; //抄表
    public static final int METER_CHANGE = 0x049; //换表

    //在线管理
    public static final int ONLINE_C = 0x091;
    public static final int ONLINE_A = 0x092;
    public static final int ONLINE_U = 0x093;
    public static final int ONLINE_D = 0x094;
    public static final int ONLINE_ALLOT_HOUSE = 0x095; //分配房源

    //权限设置
    public static final int PERMISSION_C = 0x0b1;
    public static final int PERMISSION_A = 0x0b2;
    public static final int PERMISSION_U = 0x0b3;
    public static final int PERMISSION_D = 0x0b4;
    public static final int PERMISSION_M_C = 0x0c1;
    public static final int PERMISSION_BASE_SET = 0x0c5;   //基础设置
    public static final int PERMISSION_OP_LOG = 0x0c6;   //操作日志
    public static final int PERMISSION_SMART = 0x0c7;   //智能管理

    /**
     * EC ids belong to module 16: 0x101 is 257, slot 1, and 0x109 is 265, slot 9.
     */
    public static final int EC_C = 0x101;
    public static final int EC_S = 0x105;
    public static final int EC_CANCEL = 0x106;
    public static final int EC_SIGN = 0x107;

    public static final int EC_AUTH = 0x108;

    public static final int EC_LEASE_U = 0x109;

    /**
     * Cache of Config.getUserPermissions(); null means reload on the next check.
     */
    public static List<Integer> authorityList;

    public static void parseUserPer(List<GroupMember> groupMemberList) {
        // Cleared before saving so the next checkPermissions call reads the newly stored list, not
        // the earlier one.
        authorityList = null;
        Config.setUserPermissions(getAuthorityList(groupMemberList));

    }


    /**
     * 合并多个角色的权限位，返回已授权的权限id
     */
    public static List<Integer> getAuthorityList(List<GroupMember> groupMemberList) {

        //多个角色 权限二进制 数组
        List<Integer[]> authorityPerList = new ArrayList<>();
        List<Integer> authorityDecList = new ArrayList<>();
        List<Integer> authorityListTemp = new ArrayList<>();


        // Each GroupMember contributes one string; an empty list gives an all-zero table and an
        // empty result.
        Iterator<GroupMember> iterator = groupMemberList.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next().getPermissions();
            //分割二进制字符串
            String[] permissionSplit = permission.split("(?<=\\G.)");
            // The last character is dropped, so n characters give n − 1 flags. An empty string
            // gives a zero-length array, and a null permission string throws.
            Integer[] permissionInt = new Integer[permissionSplit.length - 1];
            //字符串数组转成int数组
            for (int j = 0; j < permissionSplit.length - 1; j++) {
                permissionInt[j] = Integer.parseInt(permissionSplit[j]);
            }
            //添加进权限数组
            authorityPerList.add(permissionInt);
        }

        //赋值权限map全部为未授权
        for (int i = 0; i < 480; i++) {
            authorityDecList.add(0);
        }

        // Roles are merged by keeping the largest value per position, so a flag set by any role
        // stays set.
        for (int i = 0; i < authorityPerList.size(); i++) {
            for (int j = 0; j < authorityPerList.get(i).length; j++) {
                if (authorityPerList.get(i)[j] > authorityDecList.get(j)) {
                    authorityDecList.set(j, authorityPerList.get(i)[j]);
                }
            }
        }

        // The first 16 positions (module 0) are skipped, and only a value of exactly 1 counts. A 1
        // at position 16 yields id 17, HOUSE_C.
        for (int i = 16; i < authorityDecList.size(); i++) {
            if (authorityDecList.get(i) == 1) {
                authorityListTemp.add(i + 1);
            }
        }

        // Logs the granted ids at error level on every call.
        Logger.e(authorityListTemp.toString());

        return authorityListTemp;
    }

    public static boolean checkPermissions(int permissionsId) {
        // User type 1 passes every check without consulting the list.
        if (Config.getUserInfo().getUserType() == 1) {  //管理员
            return true;
        }
        if (authorityList == null) {
            authorityList = Config.getUserPermissions();
        }
        // The int is boxed to Integer, so contains compares by value.
        return authorityList.contains(permissionsId);
    }

    /**
     * 权限设置模块
     */
    public static List<PermissionInfo> getAllPermission() {
        List<PermissionInfo> list = new ArrayList<>();
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(CommonUtils.getContext().getAssets().open("permission.json"), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuffer result = new StringBuffer();
            // Lines are joined without separators; JSON needs no newlines between tokens, and its
            // strings cannot hold raw ones.
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
            }
            bufReader.close();
            inputReader.close();

            List<PermissionInfo> permissionInfoList = new Gson().fromJson(result.toString(), new TypeToken<List<PermissionInfo>>(){}.getType());
            list.clear();
            for (PermissionInfo permissionInfo : permissionInfoList) {
                List<PermissionInfo> childList = new ArrayList<>();
                List<String> basic = permissionInfo.getBasic();
                List<String> extend = permissionInfo.getExtend();
                for (int i = 0; i < basic.size(); i++) {
                    // Example: module id 2 with basic ["a","b"] and extend ["x"] gets children 33,
                    // 34 and 37, matching RESERVE_C, RESERVE_A and RESERVE_CACEL.
                    addChild(permissionInfo.getId() * 16 + i + 1, basic.get(i), childList);
                }
                for (int i = 0; i < extend.size(); i++) {
                    // Extend names start at slot 5, so more than four basic names would share ids
                    // with them.
                    addChild(permissionInfo.getId() * 16 + i + 5, extend.get(i), childList);
                }
                permissionInfo.setChildren(childList);
                list.add(permissionInfo);
            }
        } catch (IOException e) {
            // A missing or unreadable asset surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
        return list;
    }

    /**
     * Empty or null names are skipped, but the caller's index still advances, so later names keep
     * their ids.
     */
    private static void addChild(int id, String name, List<PermissionInfo> childList) {
        PermissionInfo childInfo = new PermissionInfo();
        childInfo.setId(id);
        childInfo.setName(name);
        if (!TextUtils.isEmpty(childInfo.getName())) {
            childList.add(childInfo);
        }
    }
}
