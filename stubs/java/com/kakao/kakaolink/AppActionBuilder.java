/* Stand-in for the Kakao SDK (not served by any reachable registry): only the members the app calls. */
package com.kakao.kakaolink;

import java.util.ArrayList;
import java.util.List;

public class AppActionBuilder {
    public enum DEVICE_TYPE {
        PHONE, PAD
    }

    /** The app to open from the message, one entry per platform. */
    public static class AppAction {
        final List<AppActionInfoBuilder.AppActionInfo> infos;

        AppAction(List<AppActionInfoBuilder.AppActionInfo> infos) {
            this.infos = infos;
        }
    }

    private final List<AppActionInfoBuilder.AppActionInfo> infos = new ArrayList<AppActionInfoBuilder.AppActionInfo>();

    public AppActionBuilder addActionInfo(AppActionInfoBuilder.AppActionInfo info) {
        infos.add(info);
        return this;
    }

    public AppAction build() {
        return new AppAction(infos);
    }
}
