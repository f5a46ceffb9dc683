package com.dravolio.enterprise.service;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送服务
 */
public class JpushService extends JCommonService {
}
