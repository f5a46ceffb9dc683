/*
 * Implements the callback by showing a short toast with a fixed message.
 */
package com.dravolio.enterprise.other;

import com.dravolio.enterprise.utils.ToolUtils;

public class AppCallbackImpl implements AppCallback{
    @Override
    public void doSomething() {
        ToolUtils.Toast_S("调用app方法");
    }
}
