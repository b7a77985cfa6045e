/*
 * Turns server JSON into story, layer and spot model objects, and reads small check responses for
 * a result flag, version string and URL. parseStoryData reads the head fields and passes each
 * layer object to parseItemLayer and each spot object to parseItemSpot; parseItemLayer also calls
 * parseItemSpot for the layer's own spots, and parseItemSpot calls itself for nested sub spots.
 * Missing keys keep defaults chosen per field, while a JSONException turns the object being built
 * into null. The array helpers catch their own errors, so one bad array field becomes null without
 * aborting its owner. The class keeps no state apart from a shared title comparator used for
 * sorting spots.
 */
package com.talvetix.story.util.parser;

import android.graphics.RectF;
import android.util.Log;

import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.data.Item_Story;
import com.talvetix.utils.widget.scrollableview.RectD;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonLoader {

    /**
     * Reads the whole stream as text with the platform default charset. Each line is re-joined
     * with "\n", so "a\r\nb" comes back as "a\nb\n" and any non-empty result ends with a newline.
     * An empty stream gives "".
     */
    public static String getInputString(InputStream ins) {
        String str = "";
        StringBuilder sb = new StringBuilder();
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(ins), 8 * 1024);

            // readLine strips each line terminator, which is why the newline is appended again
            // here.
            while ((str = in.readLine()) != null) {
                sb.append(str + "\n");
            }

        } catch (IOException e) {
            System.out.println("IOException GetInputString");
        } finally {
            // Both the reader and the caller's stream are closed, so the stream cannot be reused
            // after this call.
            try {
                if (in != null) {
                    in.close();
                }

                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
                System.out.println("IOException GetInputString");
            }
        }

        // On an IOException the text read so far is still returned, not null.
        return sb.toString();
    }

    /**
     * "result" takes precedence: when it is present, "poll" is never read. If neither key exists,
     * or the chosen value cannot be read as a boolean, the answer is false.
     */
    public static boolean parseCheckData(JSONObject data) {

        boolean result = false;

        try {

            if (data.has("result")) {
                result = data.getBoolean("result");
            } else if (data.has("poll")) {
                result = data.getBoolean("poll");
            }

        } catch (JSONException e) {
            System.out.println("JSONException parseCheckData");
        }

        return result;
    }

    /**
     * Gives the server's "result" value only when the server's "version" differs from the caller's
     * version string. A missing "result" counts as false.
     */
    public static boolean parseCheckData(JSONObject data, String version) {

        String Version = Double.toString(Double.MIN_VALUE);
        boolean result = false;
        try {

            if (data.has("result")) {
                result = data.getBoolean("result");
            } else {
                result = false;
            }

            // When the key is missing, the version becomes the string form of Double.MIN_VALUE, so
            // it matches a caller version only if the caller passed that same text.
            if (data.has("version")) {
                Version = data.getString("version");
            } else {
                Version = Double.toString(Double.MIN_VALUE);
            }

            // 버전이 같으면 항상 false, 다르면 서버의 result 값을 따른다
            if (Version.equals(version)) {
                // Example: with {"result":true,"version":"3"}, a caller version of "3" gives false
                // and "2" gives true. A null caller version never equals, so the server's result
                // stands. If reading "result" throws, this check is skipped and false is returned.
                result = false;
            }

        } catch (JSONException e) {
            System.out.println("JSONException parseCheckData");
        }

        return result;
    }

    /**
     * Returns the server's "version" string, or the string form of Double.MIN_VALUE when the key
     * is absent or unreadable.
     */
    public static String parseCheckVersion(JSONObject data) {
        String version = Double.toString(Double.MIN_VALUE);
        try {

            if (data.has("version")) {
                version = data.getString("version");
            }

        } catch (JSONException e) {
            System.out.println("JSONException parseCheckData");
        }

        return version;
    }

    /**
     * A missing key gives "", the same value as a null URL, so callers cannot tell those cases
     * apart.
     */
    public static String parseCheckURL(JSONObject data) {
        String url = "";
        try {

            if (data.has("url")) {
                // Only a whole-value match is removed, so a JSON null or the literal "null"
                // becomes an empty URL.
                String value = data.getString("url");
                url = "null".equals(value) ? "" : value;
            }

        } catch (JSONException e) {
            System.out.println("JSONException parseCheckURL");
        }

        return url;
    }

    /**
     * Builds the whole story from the top-level object. Returns null if a head field has the wrong
     * type or either data array cannot be read. Fields that are absent keep their defaults: 0 for
     * the counts and null for the title.
     */
    public static Item_Story parseStoryData(JSONObject data) {

        // 헤드 정보
        String version = Double.toString(Double.MIN_VALUE);
        int total_page = 0;
        int total_count = 0;
        String[] title = null;

        // 레이어 / 스팟 정보
        ArrayList<Item_Layer> layer_data = new ArrayList<>();
        ArrayList<Item_Spot> spot_data = new ArrayList<>();

        try {
            // 헤드 정보
            if (data.has("version")) {
                version = data.getString("version");
            }

            if (data.has("title")) {
                // The helper catches its own JSONException, so a malformed title becomes null
                // without failing the story.
                title = getStringArrayOneDimensional(data, "title");
            }

            if (data.has("totalPage")) {
                total_page = data.getInt("totalPage");
            }

            if (data.has("totalCount")) {
                total_count = data.getInt("totalCount");
            }

            // 레이어 정보
            if (data.has("layer_Data")) {
                // parseItemLayer returns null on its own failure, and that null is added to the
                // list, so the list can hold null entries without the story failing.
                JSONArray array = data.getJSONArray("layer_Data");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject temp = array.getJSONObject(i);
                        layer_data.add(parseItemLayer(temp));
                    }
                }
            }

            // 스팟 정보
            if (data.has("spot_Data")) {
                JSONArray array = data.getJSONArray("spot_Data");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject temp = array.getJSONObject(i);
                        // Top-level spots get an empty parent code, unlike spots inside a layer,
                        // which receive the layer's code name.
                        spot_data.add(parseItemSpot(temp,""));
                    }
                }
            }

        } catch (JSONException e) {
            e.getLocalizedMessage();
            Log.e("YJ","JSONException parseMapData" );
            // Any entries already parsed into the layer and spot lists are dropped along with the
            // story.
            return null;
        }

        return new Item_Story(version, total_page, total_count, title, layer_data, spot_data);
    }

    /**
     * Builds one layer from its object, including its spots. Returns null when a scalar field, an
     * inline array or a bound has the wrong type.
     */
    private static Item_Layer parseItemLayer(JSONObject data) {
        // 레이어 정보
        int layer_Index = Integer.MIN_VALUE;
        String[] layer_Title = null;
        String layer_CodeName = "";
        int layer_Distance = 0;
        int layer_Time = 0;
        String[] layer_ContentFile = null;
        // Double.MIN_VALUE is kept when no content version is given.
        double layer_ContentVersion = Double.MIN_VALUE;
        String layer_Indicator = "";

        String[] layer_MapImage = null;
        String layer_RouteImage = "";
        int layer_RouteMapX= 0, layer_RouteMapY = 0;

        RectD layer_SpotBound = null;
        RectF layer_MapBound = null;

        // 스팟 정보
        ArrayList<Item_Spot> spot_data = new ArrayList<>();
        String[] audioFileUrls = null;
        String[] introduceTexts = null;

        try {
            if (data.has("layer_Index")) {
                layer_Index = data.getInt("layer_Index");
            }

            if (data.has("layer_Title")) {
                layer_Title = getStringArrayOneDimensional(data, "layer_Title");
            }

            if (data.has("layer_CodeName")) {
                layer_CodeName = data.getString("layer_CodeName");
            }

            if (data.has("layer_Distance")) {
                layer_Distance = data.getInt("layer_Distance");
            }

            if (data.has("layer_Time")) {
                layer_Time = data.getInt("layer_Time");
            }

            if (data.has("layer_ContentFile")) {
                layer_ContentFile = getStringArrayOneDimensional(data, "layer_ContentFile");
            }

            if (data.has("layer_ContentVersion")) {
                layer_ContentVersion = data.getDouble("layer_ContentVersion");
            }

            if (data.has("layer_Indicator")) {
                layer_Indicator = data.getString("layer_Indicator");
            }

            if (data.has("layer_MapImage")) {
                layer_MapImage = getStringArrayOneDimensional(data, "layer_MapImage");
            }

            if (data.has("layer_RouteImage")) {
                layer_RouteImage = data.getString("layer_RouteImage");
            }

            if (data.has("layer_RouteMapX")) {
                layer_RouteMapX = data.getInt("layer_RouteMapX");
            }

            if (data.has("layer_RouteMapY")) {
                layer_RouteMapY = data.getInt("layer_RouteMapY");
            }


            if (data.has("layer_AudioFileUrl")) {
                // Unlike the helper, this inline loop lets a JSONException reach the outer catch.
                // A bad audio or introduce array therefore makes the whole layer null, not just
                // this field.
                JSONArray array = data.getJSONArray("layer_AudioFileUrl");
                audioFileUrls = new String[array.length()];
                for (int i = 0 ; i < array.length(); i++) {
                    audioFileUrls[i] = array.getString(i);
                }
            }

            if (data.has("layer_IntroduceText")) {
                JSONArray array = data.getJSONArray("layer_IntroduceText");
                introduceTexts = new String[array.length()];
                for (int i = 0 ; i < array.length(); i++) {
                    introduceTexts[i] = array.getString(i);
                }
            }

            // 지도 경계 값이 모두 있을 때만 영역을 만든다
            if (data.has("layer_MapTop")
                    && data.has("layer_MapLeft")
                    && data.has("layer_MapBottom")
                    && data.has("layer_MapRight")
                    && data.has("layer_MapWidth")
                    && data.has("layer_MapHeight")) {

                // The spot bound takes all four edges from the JSON. The map bound always starts
                // at (0,0) and only takes its size from width and height. If any of the six keys
                // is missing, both bounds stay null.
                layer_SpotBound = new RectD();
                layer_MapBound = new RectF();

                layer_SpotBound.top = data.getDouble("layer_MapTop");
                layer_SpotBound.bottom = data.getDouble("layer_MapBottom");
                layer_SpotBound.left = data.getDouble("layer_MapLeft");
                layer_SpotBound.right = data.getDouble("layer_MapRight");

                layer_MapBound.top = 0;
                // getInt truncates fractional numbers, so a height of 768.9 becomes 768.
                layer_MapBound.bottom = data.getInt("layer_MapHeight");
                layer_MapBound.left = 0;
                layer_MapBound.right = data.getInt("layer_MapWidth");
            }


            // 스팟 정보
            if (data.has("spot_Data")) {
                JSONArray array = data.getJSONArray("spot_Data");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject temp = array.getJSONObject(i);
                        // The layer's code name is stored on each of its spots as the parent code,
                        // which is why the code name has to be read before this loop.
                        spot_data.add(parseItemSpot(temp, layer_CodeName));
                    }
                }
            }

        } catch (JSONException e) {
            e.getLocalizedMessage();
            Log.e("YJ","JSONException parseItemMapGroupa" );
            // One bad layer returns null here. parseStoryData then stores that null and keeps
            // going.
            return null;
        }

        return new Item_Layer(layer_Index, layer_Title, layer_CodeName, layer_Distance, layer_Time, layer_ContentFile, layer_ContentVersion, layer_Indicator, layer_MapImage, layer_RouteImage, layer_RouteMapX, layer_RouteMapY, spot_data, layer_SpotBound, layer_MapBound, audioFileUrls, introduceTexts);
    }

    /**
     * Builds one spot, together with any nested sub spots, from its object. Returns null if any
     * field read outside the coordinate guards has the wrong type.
     */
    private static Item_Spot parseItemSpot(JSONObject data, String layer_CodeName) {
        String spot_Type = "";
        int spot_Index =  Integer.MIN_VALUE;
        String[] spot_Title = null;
        // The parent code comes only from the argument, never from the JSON.
        String spot_CodeName = "", spot_StoryName = "", spot_parentCode = layer_CodeName;
        String[] spot_Area = null, spot_SubArea = null, spot_Address = null;
        String spot_Thumbnail = "", spot_Thumbnail_Small ="", spot_Image = "";
        String[] spot_Images = null;
        String[] spot_ImagesFile = null;
        String spot_ImageCopyright = "";
        String[] spot_ImagesCopyright = null;
        String[] spot_AudioFile = null;
        String[] spot_AudioFileUrl = null;
        String[] spot_AudioText = null;
        String[] spot_StorytellingTitle = null;
        String[] spot_StorytellingText = null;
        String[] spot_CultureText = null;
        String[] spot_IntroduceTitle = null;
        String[] spot_IntroduceText = null;
        double spot_Latitude = 0;
        double spot_Longitude = 0;
        int spot_Range = 0;

        String[] spot_BeaconMac = null;
        String[] spot_BeaconMajorMinor = null;

        ArrayList<Item_Spot> sub_data = new ArrayList<>();
        int spot_ArPhoto = 0;
        int spot_ViewList = 0;

        try {

            if (data.has("spot_Index")) {
                spot_Index = data.getInt("spot_Index");
            }

            if (data.has("spot_Type")) {
                spot_Type = data.getString("spot_Type");
            }

            if (data.has("spot_Title")) {
                spot_Title = getStringArrayOneDimensional(data, "spot_Title");
            }

            if (data.has("spot_CodeName")) {
                spot_CodeName = data.getString("spot_CodeName");
            }

            if (data.has("spot_StoryName")) {
                spot_StoryName = data.getString("spot_StoryName");
            }

            if (data.has("spot_Area")) {
                spot_Area = getStringArrayOneDimensional(data, "spot_Area");
            }

            if (data.has("spot_SubArea")) {
                spot_SubArea = getStringArrayOneDimensional(data, "spot_SubArea");
            }

            if (data.has("spot_Address")) {
                spot_Address = getStringArrayOneDimensional(data, "spot_Address");
            }

            if (data.has("spot_Thumbnail")) {
                spot_Thumbnail = data.getString("spot_Thumbnail");
            }

            if (data.has("spot_Thumbnail_Small")) {
                spot_Thumbnail_Small = data.getString("spot_Thumbnail_Small");
            }

            if (data.has("spot_Image")) {
                spot_Image = data.getString("spot_Image");
            }

            if (data.has("spot_Images")) {
                spot_Images = getStringArrayOneDimensional(data, "spot_Images");
            }

            if (data.has("spot_ImagesFile")) {
                spot_ImagesFile = getStringArrayOneDimensional(data, "spot_ImagesFile");
            }

            if (data.has("spot_ImageCopyright")) {
                spot_ImageCopyright = data.getString("spot_ImageCopyright");
            }

            if (data.has("spot_ImagesCopyright")) {
                spot_ImagesCopyright = getStringArrayOneDimensional(data, "spot_ImagesCopyright");
            }

            if (data.has("spot_AudioFile")) {
                spot_AudioFile = getStringArrayOneDimensional(data, "spot_AudioFile");
            }

            if (data.has("spot_AudioFileUrl")) {
                spot_AudioFileUrl = getStringArrayOneDimensional(data, "spot_AudioFileUrl");
            }

            if (data.has("spot_AudioText")) {
                spot_AudioText = getStringArrayOneDimensional(data, "spot_AudioText");
            }

            if (data.has("spot_StorytellingTitle")) {
                spot_StorytellingTitle = getStringArrayOneDimensional(data, "spot_StorytellingTitle");
            }

            if (data.has("spot_StorytellingText")) {
                spot_StorytellingText = getStringArrayOneDimensional(data, "spot_StorytellingText");
            }

            if (data.has("spot_CultureText")) {
                spot_CultureText = getStringArrayOneDimensional(data, "spot_CultureText");
            }

            if (data.has("spot_IntroduceTitle")) {
                spot_IntroduceTitle = getStringArrayOneDimensional(data, "spot_IntroduceTitle");
            }

            if (data.has("spot_IntroduceText")) {
                spot_IntroduceText = getStringArrayOneDimensional(data, "spot_IntroduceText");
            }

            if (data.has("spot_ArPhoto")) {
                spot_ArPhoto = data.getInt("spot_ArPhoto");
            }

            if (data.has("spot_Latitude")) {
                // Coordinates have their own catch, so a non-numeric latitude or longitude becomes
                // 0 instead of making the whole spot null.
                try {
                    spot_Latitude = data.getDouble("spot_Latitude");
                } catch (JSONException e) {
                    spot_Latitude = 0;
                }
            }

            if (data.has("spot_Longitude")) {
                try {
                    spot_Longitude = data.getDouble("spot_Longitude");
                } catch (JSONException e) {
                    spot_Longitude = 0;
                }
            }

            // This key is read with a lowercase "v", unlike the other spot keys.
            if (data.has("spot_viewList")) {
                spot_ViewList = data.getInt("spot_viewList");
            }

            if (data.has("spot_Range")) {
                spot_Range = data.getInt("spot_Range");
            }

            if (data.has("spot_BeaconMac")){
                spot_BeaconMac = getStringArrayOneDimensional(data, "spot_BeaconMac");
            }

            if (data.has("spot_BeaconMajorMinor")){
                spot_BeaconMajorMinor = getStringArrayOneDimensional(data, "spot_BeaconMajorMinor");
            }

            if (data.has("sub_Data")) {
                JSONArray array = data.getJSONArray("sub_Data");
                int length = array.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        JSONObject temp = array.getJSONObject(i);
                        // Sub spots are parsed by the same method and get an empty parent code,
                        // not this spot's code. A sub spot that fails is added as null.
                        sub_data.add(parseItemSpot(temp,""));
                    }
                }
            }

        } catch (JSONException e) {

            System.out.println("JSONException parseItemMapLayer");
            // A spot that fails here becomes null in its caller's list.
            return null;
        }

        return new Item_Spot(spot_Index, spot_Type, spot_Title, spot_CodeName, spot_StoryName, spot_parentCode, spot_Area, spot_SubArea, spot_Address, spot_Thumbnail, spot_Thumbnail_Small, spot_Image, spot_Images, spot_ImagesFile, spot_ImageCopyright, spot_ImagesCopyright, spot_AudioFile, spot_AudioFileUrl, spot_AudioText, spot_StorytellingTitle, spot_StorytellingText, spot_CultureText, spot_IntroduceTitle, spot_IntroduceText, spot_Latitude, spot_Longitude, spot_Range, spot_BeaconMac, spot_BeaconMajorMinor, sub_data, spot_ArPhoto, spot_ViewList);
    }

    /**
     * Returns the named array as strings. It returns null if the key is missing, is not an array,
     * or has an element that cannot be read as a string.
     */
    public static String[] getStringArrayOneDimensional(JSONObject data, String string) {

        String[] result = null;

        try {
            JSONArray array = data.getJSONArray(string);
            // An empty JSON array gives a zero-length array, not null.
            result = new String[array.length()];

            for(int i=0 ; i<result.length ; i++) {

                // getString turns non-string elements such as numbers into their text form, so [1,
                // "a"] becomes {"1", "a"}.
                result[i] = array.getString(i);
            }

        } catch (JSONException e) {
            System.out.println("JSONException GetStringArrayOneDimensional");
            return null;
        }

        return result;
    }

    /**
     * Builds a rectangular matrix whose width is set by the first row. Each row must have at least
     * that many elements or the result is null. Extra elements in longer rows are ignored.
     */
    public static String[][] getStringArrayTwoDimensional(JSONObject data, String string) {

        String[][] result = null;

        try {
            // An empty outer array makes getJSONArray(0) throw, so an empty matrix comes back as
            // null, not as zero-length.
            result = new String[data.getJSONArray(string).length()][data.getJSONArray(string).getJSONArray(0).length()];

            for(int i=0 ; i<result.length ; i++) {

                JSONArray tempJArray = data.getJSONArray(string).getJSONArray(i);

                for(int j=0 ; j<result[i].length ; j++) {

                    result[i][j] = tempJArray.getString(j);
                }
            }

        } catch (JSONException e) {
            System.out.println("JSONException GetStringArrayTwoDimensional");
            return null;
        }
        return result;
    }

    /**
     * Reads the named array as ints. getInt truncates fractional values, so 2.9 becomes 2. Any
     * unreadable element makes the result null.
     */
    public static int[] getIntegerArrayOneDimensional(JSONObject data, String string) {

        int[] result = null;

        try {
            JSONArray array = data.getJSONArray(string);
            result = new int[array.length()];

            for(int i=0 ; i<result.length ; i++) {

                result[i] = array.getInt(i);
            }

        } catch (JSONException e) {
            System.out.println("JSONException GetStringArrayOneDimensional");
            return null;
        }

        return result;
    }

    /**
     * Like the string matrix, the first row sets the column count. Shorter rows, non-array rows or
     * an empty outer array give null, and extra columns are dropped.
     */
    public static int[][] getIntegerArrayTwoDimensional(JSONObject data, String string) {

        int[][] result = null;

        try {
            result = new int[data.getJSONArray(string).length()][data.getJSONArray(string).getJSONArray(0).length()];

            for(int i=0 ; i<result.length ; i++) {

                JSONArray tempJArray = data.getJSONArray(string).getJSONArray(i);

                for(int j=0 ; j<result[i].length ; j++) {

                    result[i][j] = tempJArray.getInt(j);
                }
            }

        } catch (JSONException e) {
            System.out.println("JSONException GetStringArrayTwoDimensional");
            return null;
        }
        return result;
    }

    /**
     * Reads the named array as doubles. Any element that cannot be read as a number makes the
     * whole result null.
     */
    public static double[] getDoubleArrayOneDimensional(JSONObject data, String string) {

        double[] result = null;

        try {
            JSONArray array = data.getJSONArray(string);
            result = new double[array.length()];

            for(int i=0 ; i<result.length ; i++) {

                result[i] = array.getDouble(i);
            }

        } catch (JSONException e) {
            System.out.println("JSONException GetStringArrayOneDimensional");
            return null;
        }

        return result;
    }

    /**
     * The first row fixes the width here as well. Example: [[1,2],[3,4,5]] gives {{1,2},{3,4}},
     * and [[1,2],[3]] gives null.
     */
    public static double[][] getDoubleArrayTwoDimensional(JSONObject data, String string) {

        double[][] result = null;

        try {
            result = new double[data.getJSONArray(string).length()][data.getJSONArray(string).getJSONArray(0).length()];

            for(int i=0 ; i<result.length ; i++) {

                JSONArray tempJArray = data.getJSONArray(string).getJSONArray(i);

                for(int j=0 ; j<result[i].length ; j++) {

                    result[i][j] = tempJArray.getDouble(j);
                }
            }

        } catch (JSONException e) {
            System.out.println("JSONException GetStringArrayTwoDimensional");
            return null;
        }
        return result;
    }

    /**
     * Orders spots by title with the default locale's collation rules, so the order follows that
     * locale's conventions rather than raw character codes. The comparator is shared by every
     * caller.
     */
    private static Comparator<Item_Spot> mAscendingComparatorTitle = new Comparator<Item_Spot>() {
        private Collator collator = Collator.getInstance();

        @Override
        public int compare(Item_Spot lhs, Item_Spot rhs) {
            return collator.compare(lhs.getTitle(), rhs.getTitle());
        }
    };

    /**
     * Sorts the given list in place and returns that same list, so the caller's list is reordered
     * as well.
     */
    public static ArrayList<Item_Spot> getAscendingTitle(ArrayList<Item_Spot> currentSpot) {

        Collections.sort(currentSpot, mAscendingComparatorTitle);

        return currentSpot;
    }
}
