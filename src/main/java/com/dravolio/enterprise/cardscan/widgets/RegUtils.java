/*
 * Validates a scanned ID number by delegating to the shared RegUtils check.
 */
package com.dravolio.enterprise.cardscan.widgets;

/**
 * 扫描结果的身份证号校验
 */
public class RegUtils {

    public static boolean checkIdCardF(String idCard) {
        return com.dravolio.enterprise.utils.RegUtils.checkIdCard(idCard);
    }
}
