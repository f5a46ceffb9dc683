// Stand-in for Tencent qcloud's temporary-key provider base class; the local store asks for no keys.
package com.tencent.qcloud.core.auth;

public abstract class BasicLifecycleCredentialProvider {

    protected abstract QCloudLifecycleCredentials fetchNewCredentials();
}
