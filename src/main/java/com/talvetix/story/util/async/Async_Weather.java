/*
 * Requests a fixed weather endpoint and turns the JSON reply into one Item_Weather per forecast
 * date, then logs each merged item. Each "contents" entry carries a single category and value.
 * parseItemWeather turns each entry into a one-category item that uses sentinel values for
 * everything else. parseWeatherData then merges items with the same fcstDate: it keeps the lowest
 * minimum, the highest maximum and a vote count for each precipitation and sky code. The server's
 * "message" text is kept in mResultMessage and copied into msgSucceeded or msgFailed by
 * onPostExecute.
 */
package com.talvetix.story.util.async;

import android.content.Context;

import com.talvetix.utils.logger.WitchesLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Async_Weather extends Async_Base {

    /**
     * Stays "" unless parseWeatherData finishes without returning null.
     */
    private String mResultMessage = "";

    public Async_Weather(Context context) {
        super(context);
    }

    /**
     * Left empty without calling super, so the base class's pre-execute step is skipped for this
     * task.
     */
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... params) {
        System.setProperty("http.keepAlive", "false");
        HttpURLConnection connection = null;

        String weatherServerUrl = "http://weather.example/dagreen/jsonOut/envInfo/kma1";

        StringBuffer requestURL = new StringBuffer();
        requestURL.append(weatherServerUrl);
        // The query parameter is fixed and already percent-encoded; no parameters from params are
        // used.
        requestURL.append("?dong=%EA%B8%88%ED%98%B81%EB%8F%99");

        String requestURLFinal = requestURL.toString();

        try {
            java.net.URL finalURL = new java.net.URL(requestURLFinal);
            connection = (HttpURLConnection)finalURL.openConnection();

            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.setReadTimeout(3000);
            connection.setConnectTimeout(3000);
            connection.setInstanceFollowRedirects(false);

            connection.connect();
            int responseCode = connection.getResponseCode();

            // A non-200 reply returns false and leaves mResultMessage as "". If parsing
            // returns null, keySet() throws and the catch below yields false.
            if(responseCode == HttpURLConnection.HTTP_OK){
                String result = inputStreamToString(connection.getInputStream());
                JSONObject jsonObject = new JSONObject(result);
                HashMap<String, Item_Weather> serverData = parseWeatherData(jsonObject);

                Item_Weather item = null;

                // HashMap order is unspecified, so dates are logged in no particular order; the
                // loop only logs and does not change the result.
                for(String key : serverData.keySet()) {
                    item = serverData.get(key);
                    WitchesLog.E("Result Key == " + key);
                    WitchesLog.E("Result FcstDate == " + item.getFcstDate());
                    WitchesLog.E("Result Tmn == " + item.getTmn());
                    WitchesLog.E("Result Tmx == " + item.getTmx());
                    WitchesLog.E("Result Pty == " + item.getPty());
                    WitchesLog.E("Result Sky == " + item.getSky());
                }
                return true;
            }
            return false;
        }catch (MalformedURLException e){
            return false;
        }catch (ProtocolException e){
            return false;
        }catch (IOException e){
            return false;
        }catch (Exception e){
            return false;
        }
        finally {
            if(connection != null){
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Unboxing is safe because doInBackground returns only true or false. Unlike the other
        // tasks, this override does not call super.onPostExecute.
        if(result){
            msgSucceeded = mResultMessage;
        }else{
            msgFailed = mResultMessage;
        }
    }

    /**
     * Groups content entries by fcstDate into one item per date. Returns null on any JSON error
     * or an error reply, and mResultMessage is only updated when parsing completes.
     */
    public HashMap<String, Item_Weather> parseWeatherData(JSONObject jsonObject){
        String error_message = "";

        HashMap<String, Item_Weather> serverData = new HashMap<>();

        try {
            if(jsonObject.has("response")){
                jsonObject = jsonObject.getJSONObject("response");

                // An error reply returns null before "message" is read, so mResultMessage keeps
                // its earlier value.
                if(jsonObject.has("error")) {
                    if(jsonObject.getBoolean("error")) return null;
                }

                if(jsonObject.has("message")) {
                    error_message = jsonObject.getString("message");
                }

                if(jsonObject.has("data")){
                    jsonObject = jsonObject.getJSONObject("data");

                    if(jsonObject.has("contents")){
                        JSONArray jsonArray = jsonObject.getJSONArray("contents");
                        int jsonArraySize = jsonArray.length();

                        Item_Weather item;

                        if(jsonArraySize > 0) {
                            for(int i = 0; i < jsonArraySize; i++){
                                item = parseItemWeather(jsonArray.getJSONObject(i));

                                // Entries without a fcstDate get "" from parseItemWeather and are
                                // dropped here, as are entries that failed to parse.
                                if(item != null && item.getFcstDate() != null && ! item.getFcstDate().trim().isEmpty()) {
                                    // The first item seen for a date is stored as-is, and later
                                    // entries for that date update that stored object in place.
                                    if(serverData.get(item.getFcstDate()) != null) {
                                        // Entries without a TMN carry Integer.MAX_VALUE, so they
                                        // never lower the minimum. For example, stored -3 against
                                        // MAX_VALUE stays -3, and a later TMN of -5 replaces it.
                                        if (serverData.get(item.getFcstDate()).getTmn() > item.getTmn()) {
                                            serverData.get(item.getFcstDate()).setTmn(item.getTmn());
                                        }

                                        // Likewise, Integer.MIN_VALUE from non-TMX entries never
                                        // raises the maximum. A stored MIN_VALUE becomes 8 when a
                                        // TMX entry with 8 arrives.
                                        if (serverData.get(item.getFcstDate()).getTmx() < item.getTmx()) {
                                            serverData.get(item.getFcstDate()).setTmx(item.getTmx());
                                        }

                                        // For a non-PTY entry, getPty() returns Integer.MIN_VALUE
                                        // (only the seed key exists), so no vote is added. For a
                                        // PTY entry with value 1 it returns 1, and the stored item
                                        // gets one more vote for code 1. Negative codes are never
                                        // counted.
                                        if (item.getPty() > -1) {
                                            serverData.get(item.getFcstDate()).setPty(item.getPty());
                                        }

                                        if (item.getSky() > -1) {
                                            serverData.get(item.getFcstDate()).setSky(item.getSky());
                                        }
                                    }else{
                                        serverData.put(item.getFcstDate(), item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (JSONException Exception) {
            System.out.println("JSONException parseWeatherData");
            return null;
        }

        mResultMessage = error_message;

        return serverData;
    }

    /**
     * Holds one date's minimum and maximum temperature plus vote counts per precipitation (pty)
     * and sky code. The getters return the code with the most votes.
     */
    class Item_Weather {
        String fcstDate;
        int tmn;
        int tmx;
        HashMap<Integer, Integer> pty = new HashMap<>();
        HashMap<Integer, Integer> sky = new HashMap<>();

        public Item_Weather(String aFcstDate, int aTmn, int aTmx, HashMap<Integer, Integer> aPty, HashMap<Integer, Integer> aSky) {
            fcstDate = aFcstDate;
            tmn = aTmn;
            tmx = aTmx;
            // The item keeps the very maps passed in, replacing the ones created at field
            // initialisation.
            pty = aPty;
            sky = aSky;
        }

        public String getFcstDate() {
            return fcstDate;
        }

        public void setFcstDate(String fcstDate) {
            this.fcstDate = fcstDate;
        }

        public int getTmn() {
            return tmn;
        }

        public void setTmn(int tmn) {
            this.tmn = tmn;
        }

        public int getTmx() {
            return tmx;
        }

        public void setTmx(int tmx) {
            this.tmx = tmx;
        }

        public int getPty() {
            // Returns the key with the highest count. Because the comparison is strict, ties go to
            // whichever key the HashMap yields first. For example, {MIN_VALUE:0, 1:2, 3:1} returns
            // 1. An empty map returns -1, and a map holding only the seed returns
            // Integer.MIN_VALUE.
            int result = -1;
            int bestCount = -1;

            for(int key : pty.keySet()) {
                if(bestCount < pty.get(key)) {
                    bestCount = pty.get(key);
                    result = key;
                }
            }

            return result;
        }

        public void setPty(int pty) {
            // A missing or zero count starts at 1, so the seeded MIN_VALUE:0 entry becomes 1 if
            // that code is ever voted.
            if(this.pty.get(pty) != null && this.pty.get(pty) > 0) {
                this.pty.put(pty, this.pty.get(pty) + 1);
            }else{
                this.pty.put(pty, 1);
            }
        }

        public int getSky() {
            // Same selection as getPty, applied to the sky votes.
            int result = -1;
            int bestCount = -1;

            for(int key : sky.keySet()) {
                if(bestCount < sky.get(key)) {
                    bestCount = sky.get(key);
                    result = key;
                }
            }

            return result;
        }

        public void setSky(int sky) {
            // Same counting as setPty, applied to the sky votes.
            if(this.sky.get(sky) != null && this.sky.get(sky) > 0) {
                this.sky.put(sky, this.sky.get(sky) + 1);
            }else{
                this.sky.put(sky, 1);
            }
        }
    }

    // Each entry carries one forecast category (TMN, TMX, PTY, SKY, ...) and its value for a date
    private Item_Weather parseItemWeather(JSONObject jsonObject) {
        // Sentinels for the categories this entry does not carry, chosen so they lose every
        // min/max comparison during merging.
        int tmn = Integer.MAX_VALUE;
        int tmx = Integer.MIN_VALUE;
        HashMap<Integer, Integer> pty = new HashMap<>();
        HashMap<Integer, Integer> sky = new HashMap<>();

        // The seed key with count 0 makes getPty and getSky return Integer.MIN_VALUE, which the
        // merge ignores, when the entry has no PTY or SKY value.
        pty.put(Integer.MIN_VALUE, 0);
        sky.put(Integer.MIN_VALUE, 0);

        Item_Weather item = null;

        String fcstDate = "";
        String category = "";
        int fcstValue = Integer.MIN_VALUE;

        try {
            if(jsonObject.has("fcstDate")){
                fcstDate = jsonObject.getString("fcstDate");
            }

            if(jsonObject.has("category")){
                category = jsonObject.getString("category");
            }

            if(jsonObject.has("fcstValue")){
                fcstValue = jsonObject.getInt("fcstValue");
            }

            // Unknown categories, and "" when "category" is absent, match no case. They still
            // produce an item that holds only sentinels.
            switch (category) {
                case "TMN" :
                    tmn = fcstValue;
                    break;

                case "TMX" :
                    tmx = fcstValue;
                    break;

                case "PTY" :
                    // The map is fresh, so the existing-key branch only triggers when fcstValue is
                    // still Integer.MIN_VALUE (no "fcstValue" field), turning the seed's 0 into 1.
                    if(pty.get(fcstValue) != null) {
                        pty.put(fcstValue, pty.get(fcstValue) + 1);
                    }
                    else {
                        pty.put(fcstValue, 1);
                    }
                    break;

                case "SKY" :
                    if(sky.get(fcstValue) != null) {
                        sky.put(fcstValue, sky.get(fcstValue) + 1);
                    }
                    else {
                        sky.put(fcstValue, 1);
                    }
                    break;

                default :
                    break;
            }

            item = new Item_Weather(fcstDate, tmn, tmx, pty, sky);
        }catch (JSONException Exception) {
            System.out.println("JSONException parseItemWeather");
            item = null;
        }

        return item;
    }

    @Override
    public String inputStreamToString(InputStream inputStream) {
        StringBuffer response = new StringBuffer();
        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 8192);
            String eachLine = "";
            String finalJsonString = "";

            while ((eachLine = bufferedReader.readLine()) != null) {
                response.append(eachLine + "\n");
            }

            finalJsonString = response.toString();
            inputStream.close();
            return finalJsonString;
        } catch (IOException e) {
            return "";
        } catch (Exception e) {
            return "";
        } finally {
            // Clearing the buffer does not affect the returned string, because toString() has
            // already produced a separate String.
            response.delete(0, response.length());
            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                System.out.print("IOException");
            }
        }
    }
}
