package com.talvetix.seoulmap;

import android.content.Context;

import com.dw.utils.mgr.IndoorPositioningManager;
import com.dw.view.MWMap;

/**
 * Every constructor runs super first and then sets the app server to the Seoul map URL (system
 * property seoulmap.appServer, by default the given https URL).
 * Whatever the parent constructor set for the app server is therefore replaced.
 */
public class SeoulMap extends MWMap {
    public SeoulMap(Context context) {
        super(context);
        setAppServer(appServer());
    }

    /**
     * The appServer argument is handed to super but does not stay in effect, because the next line
     * overrides it.
     */
    public SeoulMap(Context context, String appServer, String vworldServer) {
        super(context, appServer, vworldServer);
        setAppServer(appServer());
    }

    public SeoulMap(Context context, String appServer, String poiServer, IndoorPositioningManager ipm) {
        super(context, appServer, poiServer, ipm);
        setAppServer(appServer());
    }

    public SeoulMap(Context context, String appServer, String vworldServer, String poiServer) {
        super(context, appServer, vworldServer, poiServer);
        setAppServer(appServer());
    }

    public SeoulMap(Context context, boolean useBeaconScan) {
        super(context, useBeaconScan);
        setAppServer(appServer());
    }

    private static String appServer() {
        return System.getProperty("seoulmap.appServer", "https://map.seoul.go.kr/smgis/apps/mapsvr.do?cmd=");
    }
}
