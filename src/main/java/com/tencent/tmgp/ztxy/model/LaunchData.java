/*
 * Nested getter/setter beans for launch configuration. LaunchData wraps a ListBean, which holds a
 * weixin config (app id and app secret) and a default config (APK URL, version, summary, kefu URL
 * and launch picture URL). Every value is a plain string with no parsing or checks. Every field
 * starts null, so a caller walking getList().getDefaultConfig() must check each level for null.
 */
package com.tencent.tmgp.ztxy.model;

public class LaunchData {

    private ListBean list;

    public ListBean getList() {
        return list;
    }

    public void setList(ListBean list) {
        this.list = list;
    }

    /**
     * Static nested class, so it can be created without a LaunchData instance; its fields keep the
     * capitalised names AppId and AppSecret.
     */
    public static class WeixinConfigBean {

        private String AppId;
        private String AppSecret;

        public String getAppId() {
            return AppId;
        }

        public void setAppId(String AppId) {
            this.AppId = AppId;
        }

        public String getAppSecret() {
            return AppSecret;
        }

        public void setAppSecret(String AppSecret) {
            this.AppSecret = AppSecret;
        }
    }

    public static class ListBean {

        private WeixinConfigBean weixinConfig;
        private DefaultConfigBean defaultConfig;

        public WeixinConfigBean getWeixinConfig() {
            return weixinConfig;
        }

        public void setWeixinConfig(WeixinConfigBean weixinConfig) {
            this.weixinConfig = weixinConfig;
        }

        public DefaultConfigBean getDefaultConfig() {
            return defaultConfig;
        }

        public void setDefaultConfig(DefaultConfigBean defaultConfig) {
            this.defaultConfig = defaultConfig;
        }

        /**
         * Static nested class inside ListBean; version is held as a string, so any version
         * comparison has to parse or compare the text outside this class.
         */
        public static class DefaultConfigBean {

            private String apkUrl;
            private String version;
            private String summary;
            private String keFuUrl;

            public String getKeFuUrl() {
                return keFuUrl;
            }

            public void setKeFuUrl(String keFuUrl) {
                this.keFuUrl = keFuUrl;
            }

            /**
             * Declared between accessors, but it is an ordinary private field like the others;
             * where it is declared has no effect.
             */
            private String launchPicUrl;

            public String getLaunchPicUrl() {
                return launchPicUrl;
            }

            public void setLaunchPicUrl(String launchPicUrl) {
                this.launchPicUrl = launchPicUrl;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public String getSummary() {
                return summary;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public String getApkUrl() {
                return apkUrl;
            }

            public void setApkUrl(String apkUrl) {
                this.apkUrl = apkUrl;
            }
        }
    }
}
