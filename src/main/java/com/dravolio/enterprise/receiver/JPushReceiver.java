package com.dravolio.enterprise.receiver;

import cn.jpush.android.service.JPushMessageReceiver;

//推送
public class JPushReceiver extends JPushMessageReceiver {
}
