// Stand-in for Tencent qcloud's expiring credentials type.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
}
