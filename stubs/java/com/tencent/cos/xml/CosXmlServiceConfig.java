package com.tencent.cos.xml;

/** Stand-in for the Tencent COS SDK: service settings (the local store needs none of them). */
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
