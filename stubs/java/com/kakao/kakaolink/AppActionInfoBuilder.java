/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.kakaolink;

public class AppActionInfoBuilder {
    public static class AppActionInfo {
        final String os;
        final String executeParam;
        final String marketParam;

        AppActionInfo(String os, String executeParam, String marketParam) {
            this.os = os;
            this.executeParam = executeParam;
            this.marketParam = marketParam;
        }
    }

    private final String os;
    private String executeParam;
    private String marketParam;

    private AppActionInfoBuilder(String os) {
        this.os = os;
    }

    public static AppActionInfoBuilder createAndroidActionInfoBuilder() {
        return new AppActionInfoBuilder("android");
    }

    /**
     * This stub ignores the device type, while the Kakao SDK keeps it with the iOS action info.
     */
    public static AppActionInfoBuilder createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE deviceType) {
        return new AppActionInfoBuilder("ios");
    }

    public AppActionInfoBuilder setExecuteParam(String param) {
        executeParam = param;
        return this;
    }

    public AppActionInfoBuilder setMarketParam(String param) {
        marketParam = param;
        return this;
    }

    public AppActionInfo build() {
        return new AppActionInfo(os, executeParam, marketParam);
    }
}
