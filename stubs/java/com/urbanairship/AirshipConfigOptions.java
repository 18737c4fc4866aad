// Stand-in for Urban Airship 9.x's AirshipConfigOptions (not served): the keys and settings given to takeOff.
package com.urbanairship;

public class AirshipConfigOptions {
    String developmentAppKey, developmentAppSecret, productionAppKey, productionAppSecret, fcmSenderId;
    boolean inProduction;
    int developmentLogLevel, productionLogLevel, notificationIcon;

    public static class Builder {
        private final AirshipConfigOptions o = new AirshipConfigOptions();

        public Builder setDevelopmentAppKey(String v) { o.developmentAppKey = v; return this; }
        public Builder setDevelopmentAppSecret(String v) { o.developmentAppSecret = v; return this; }
        public Builder setProductionAppKey(String v) { o.productionAppKey = v; return this; }
        public Builder setProductionAppSecret(String v) { o.productionAppSecret = v; return this; }
        public Builder setInProduction(boolean v) { o.inProduction = v; return this; }
        public Builder setFcmSenderId(String v) { o.fcmSenderId = v; return this; }
        public Builder setDevelopmentLogLevel(int v) { o.developmentLogLevel = v; return this; }
        public Builder setProductionLogLevel(int v) { o.productionLogLevel = v; return this; }
        public Builder setNotificationIcon(int v) { o.notificationIcon = v; return this; }
        /**
         * build hands out the builder's own instance, so later setter calls still change it;
         * Airship's build makes a new options object from the builder.
         */
        public AirshipConfigOptions build() { return o; }
    }
}
