package com.talvetix.history.manager.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.talvetix.story.base.Activity_Base;
import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.util.parser.JsonLoader;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads the history audio files and reads the history spots from road.json. The listener is
 * called on the thread that started the download, so views may be touched from it.
 */
public class DataDownloadMgr {

    private static DataDownloadMgr instance;

    private AsyncHttpClient client = new AsyncHttpClient();
    private RequestHandle request;

    public interface onDownloadListener {
        void onDownloadSuccess();

        void onDownloadFailed();
    }

    public static synchronized DataDownloadMgr shared() {
        if (instance == null) {
            instance = new DataDownloadMgr();
        }
        return instance;
    }

    /**
     * Saves the file where Activity_Base.getAudioFilePath looks for it:
     * data/data/<package>/contents/<language>_<codeName>/<last URL segment>. It is written under a
     * ".part" name first, so a failed or stopped download leaves no file that looks complete.
     */
    public void downloadAudioFile(Context context, String url, int language, String codeName, final onDownloadListener listener) {
        String[] path = url.split("/");
        final File target = new File("data/data/" + context.getPackageName() + "/contents/" + language + "_" + codeName + "/" + path[path.length - 1]);
        target.getParentFile().mkdirs();
        request = client.get(url, new FileAsyncHttpResponseHandler(new File(target.getPath() + ".part")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (file.renameTo(target)) {
                    listener.onDownloadSuccess();
                } else {
                    listener.onDownloadFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                file.delete();
                listener.onDownloadFailed();
            }
        });
    }

    public void stopDownload() {
        if (request != null) {
            request.cancel(true);
        }
    }

    /**
     * The spots of one layer of road.json, or of every layer for -1, each stamped with its layer
     * index. Empty when road.json is missing or unreadable.
     */
    public ArrayList<Item_Spot> loadHistorySpotData(Context context, int layerIndex) {
        ArrayList<Item_Spot> spots = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(Activity_Base.fileToString(context, "road.json"));
            for (Item_Layer layer : JsonLoader.parseStoryData(json).getItems_Layer()) {
                if (layerIndex == -1 || layer.getIndex() == layerIndex) {
                    for (Item_Spot spot : layer.getItems_Spot()) {
                        spot.setLayerIndex(layer.getIndex());
                        spots.add(spot);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return spots;
    }
}
