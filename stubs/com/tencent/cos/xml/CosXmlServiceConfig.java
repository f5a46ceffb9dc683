// Stand-in for Tencent COS XML's service settings: region and https mean nothing to the local store.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {

    public static class Builder {

        public Builder setRegion(String region) {
            return this;
        }

        public Builder isHttps(boolean https) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig();
        }
    }
}
