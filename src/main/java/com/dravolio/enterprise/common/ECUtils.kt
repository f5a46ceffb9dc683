/*
 * Masks part of a string with asterisks and returns an empty string for null-free empty input.
 */
package com.dravolio.enterprise.common

import android.text.TextUtils

class ECUtils {

    companion object {
        /**
         * Characters from startL up to but not including endL are replaced, so ("13812345678", 3,
         * 7) gives "138****5678"; indices outside the string throw.
         */
        fun strTransformfStar(str: String, startL: Int, endL: Int): String {
            return if (!TextUtils.isEmpty(str)) {
                var star = ""
                // The array exists only to loop endL - startL times; a negative size throws.
                for (j in arrayOfNulls<String>(endL - startL)) {
                    star += "*"
                }
                val s1 = str.substring(0, startL)
                val s2 = str.substring(endL)

                s1 + star + s2
            } else {
                ""
            }
        }
    }
}
