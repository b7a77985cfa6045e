/*
 * Stand-in server, content part: a small working replacement for the app's content server
 * (version, data files, story and beacon statistics, culture search, history sections, layer
 * content zips, the images zip, audio and thumbnails), the nearby places API (list, detail and
 * detail-more XML), the Seoul Wi-Fi open data (XML), the poll and the two weather answers.
 * The data files are the ones the app ships (src/main/assets) and stubs/data/content/*.json.
 * Pictures are plain solid placeholders and audio is a short silent MP3, all made on request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public final class ContentPart implements StandInServer.Part {
    /** Statistics the app reported, one line each ("story infoId=… device=…", "beacon mac=… …"). */
    public static final List<String> STATISTICS = Collections.synchronizedList(new ArrayList<>());

    private static final String JSON = "application/json; charset=utf-8";
    private static final String XML = "text/xml; charset=utf-8";
    private static final int CULTURE_PAGE_SIZE = 3;
    /** Nearby content types by tab (food, lodging, shopping, tour): foreign and Korean service codes. */
    private static final List<List<String>> TYPES = Arrays.asList(
            Arrays.asList("82", "39"), Arrays.asList("80", "32"), Arrays.asList("79", "38"), Arrays.asList("76", "12"));

    @Override
    public boolean handle(HttpExchange exchange, String host, String path, Map<String, String> query) throws IOException {
        if ("appdata.example".equals(host) && path.equals("/2015/talvetix/poll/poll.json")) {
            StandInServer.sendFile(exchange, JSON, StandInServer.data("content/poll.json"));
        } else if ("weather.example".equals(host) && path.startsWith("/dagreen/jsonOut/envInfo/")) {
            weather(exchange, path.substring(path.lastIndexOf('/') + 1), query.get("dong"));
        } else if (path.startsWith("/content/")) {
            return content(exchange, path.substring("/content/".length()), query);
        } else if (path.startsWith("/nearby/")) {
            nearby(exchange, path.substring("/nearby/".length()), query);
        } else if (path.startsWith("/wifi/")) {
            wifi(exchange, path.substring("/wifi/".length()).split("/"));
        } else {
            return false;
        }
        return true;
    }

    private boolean content(HttpExchange exchange, String route, Map<String, String> query) throws IOException {
        if (route.equals("version")) {
            JsonElement version = read(StandInServer.data("content/version.json")).getAsJsonObject().get(String.valueOf(query.get("device")));
            JsonObject answer = new JsonObject();
            answer.addProperty("result", version != null);
            if (version != null) answer.add("version", version);
            StandInServer.send(exchange, 200, JSON, answer.toString());
        } else if (route.startsWith("data/") && plainName(route.substring(5))) {
            StandInServer.sendFile(exchange, JSON, asset(route.substring(5)));
        } else if (route.equals("statistics/story")) {
            statistics(exchange, "story", query, !blank(query.get("infoId")) && !blank(query.get("device")));
        } else if (route.equals("statistics/beacon")) {
            statistics(exchange, "beacon", query, String.valueOf(query.get("mac")).matches("[0-9a-f]{12}")
                    && String.valueOf(query.get("major")).matches("\\d+") && String.valueOf(query.get("minor")).matches("\\d+")
                    && !blank(query.get("battery")) && !blank(query.get("device")));
        } else if (route.equals("culture")) {
            culture(exchange, query.get("pageIndex"), query.get("searchKeyword"));
        } else if (route.equals("history/section")) {
            StandInServer.sendFile(exchange, JSON, StandInServer.data("content/sections.json"));
        } else if (route.startsWith("zip/")) {
            layerZip(exchange, route.substring(4));
        } else if (route.equals("images.zip")) {
            imagesZip(exchange);
        } else if (route.startsWith("audio/") && plainName(route.substring(6))) {
            audio(exchange);
        } else if (route.startsWith("image/") && plainName(route.substring(6))) {
            StandInServer.send(exchange, 200, "image/png", png(320, 240, route.substring(6), false));
        } else {
            return false;
        }
        return true;
    }

    private static void statistics(HttpExchange exchange, String kind, Map<String, String> query, boolean valid) throws IOException {
        if (valid) {
            StringBuilder line = new StringBuilder(kind);
            query.forEach((key, value) -> line.append(' ').append(key).append('=').append(value));
            STATISTICS.add(line.toString());
        }
        StandInServer.send(exchange, 200, JSON, "{\"result\":" + valid + "}");
    }

    /** Culture items whose title, area or address holds the keyword, one page of them. */
    private static void culture(HttpExchange exchange, String pageIndex, String keyword) throws IOException {
        JsonObject all = read(StandInServer.data("content/culture.json")).getAsJsonObject();
        String key = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        List<JsonElement> hits = new ArrayList<>();
        for (JsonElement spot : all.getAsJsonArray("spot_Data")) {
            JsonObject item = spot.getAsJsonObject();
            if (key.isEmpty() || holds(item, "spot_Title", key) || holds(item, "spot_Area", key) || holds(item, "spot_Address", key)) {
                hits.add(spot);
            }
        }
        int page = Math.max(1, number(pageIndex, 1));
        JsonArray spots = new JsonArray();
        for (int i = (page - 1) * CULTURE_PAGE_SIZE; i < Math.min(hits.size(), page * CULTURE_PAGE_SIZE); i++) {
            spots.add(hits.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", true);
        answer.add("version", all.get("version"));
        answer.add("title", all.get("title"));
        answer.addProperty("totalPage", (hits.size() + CULTURE_PAGE_SIZE - 1) / CULTURE_PAGE_SIZE);
        answer.addProperty("totalCount", hits.size());
        answer.add("spot_Data", spots);
        StandInServer.send(exchange, 200, JSON, answer.toString());
    }

    private static boolean holds(JsonObject item, String field, String key) {
        if (!item.has(field)) return false;
        for (JsonElement text : item.getAsJsonArray(field)) {
            if (text.getAsString().toLowerCase(Locale.ROOT).contains(key)) return true;
        }
        return false;
    }

    /** zip/<language>/<layer code>.zip: the layer's map image for that language, its route image and its spots' audio. */
    private static void layerZip(HttpExchange exchange, String route) throws IOException {
        String[] parts = route.split("/");
        int lang = parts.length == 2 && parts[1].endsWith(".zip") ? number(parts[0], -1) : -1;
        String code = parts.length == 2 ? parts[1].replaceAll("\\.zip$", "") : "";
        JsonObject layer = null;
        for (JsonElement element : read(asset("story.json")).getAsJsonObject().getAsJsonArray("layer_Data")) {
            if (element.getAsJsonObject().get("layer_CodeName").getAsString().equals(code)) layer = element.getAsJsonObject();
        }
        if (layer == null || lang < 0 || lang > 4) {
            StandInServer.send(exchange, 404, "text/plain", "no layer " + route);
            return;
        }
        int width = layer.get("layer_MapWidth").getAsInt();
        int height = layer.get("layer_MapHeight").getAsInt();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String map = layer.getAsJsonArray("layer_MapImage").get(lang).getAsString();
            add(zip, map, png(width, height, code + map, false));
            add(zip, layer.get("layer_RouteImage").getAsString(), png(width, height, code + "route", true));
            for (JsonElement spot : layer.getAsJsonArray("spot_Data")) {
                add(zip, spot.getAsJsonObject().getAsJsonArray("spot_AudioFile").get(lang).getAsString(), silentMp3());
            }
        }
        StandInServer.send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    /** images.zip: a placeholder for every spot_ImagesFile name in the data. */
    private static void imagesZip(HttpExchange exchange) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (File file : Arrays.asList(asset("story.json"), asset("photo.json"), asset("hotplace.json"), StandInServer.data("content/culture.json"))) {
            collectImageFiles(read(file), names);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) add(zip, name, png(320, 240, name, false));
        }
        StandInServer.send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static void collectImageFiles(JsonElement element, Set<String> names) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray()) collectImageFiles(child, names);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("spot_ImagesFile")) {
                    for (JsonElement name : entry.getValue().getAsJsonArray()) names.add(name.getAsString());
                } else {
                    collectImageFiles(entry.getValue(), names);
                }
            }
        }
    }

    /** The silent audio; a "Range: bytes=N-" request gets the rest from N. */
    private static void audio(HttpExchange exchange) throws IOException {
        byte[] audio = silentMp3();
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? number(range.substring(6, range.length() - 1), 0) : 0;
        if (from == 0 || from >= audio.length) {
            StandInServer.send(exchange, 200, "audio/mpeg", audio);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (audio.length - 1) + "/" + audio.length);
        StandInServer.send(exchange, 206, "audio/mpeg", Arrays.copyOfRange(audio, from, audio.length));
    }

    /** About one minute of MPEG-1 Layer III silence: 2297 mono 64 kbit/s 44.1 kHz frames with no coded data. */
    private static byte[] silentMp3() {
        int frame = 144 * 64000 / 44100;
        byte[] audio = new byte[2297 * frame];
        for (int i = 0; i < audio.length; i += frame) {
            audio[i] = (byte) 0xFF;
            audio[i + 1] = (byte) 0xFB;
            audio[i + 2] = (byte) 0x50;
            audio[i + 3] = (byte) 0xC4;
        }
        return audio;
    }

    /** A solid placeholder whose colour follows the name; a route is one thick line on a clear ground. */
    private static byte[] png(int width, int height, String name, boolean route) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.45f, 0.85f));
        if (route) {
            graphics.setStroke(new BasicStroke(12));
            graphics.drawLine(width / 8, height * 7 / 8, width * 7 / 8, height / 8);
        } else {
            graphics.fillRect(0, 0, width, height);
        }
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** locationBasedList, detailCommon and detailIntro of the nearby places API. */
    private static void nearby(HttpExchange exchange, String operation, Map<String, String> query) throws IOException {
        JsonArray places = read(StandInServer.data("content/nearby.json")).getAsJsonArray();
        // No serviceKey parameter is read, so a request with any key or none is answered, while
        // the public nearby places API refuses calls without a registered key.
        String typeId = query.get("contentTypeId");
        StringBuilder items = new StringBuilder();
        int total = 0;
        if (operation.equals("locationBasedList")) {
            double mapX, mapY, radius;
            try {
                mapX = Double.parseDouble(query.get("mapX"));
                mapY = Double.parseDouble(query.get("mapY"));
                radius = Double.parseDouble(query.get("radius"));
            } catch (RuntimeException e) {
                error(exchange, "INVALID_REQUEST_PARAMETER_ERROR(mapX, mapY, radius)");
                return;
            }
            List<JsonObject> hits = new ArrayList<>();
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                if ((typeId == null || TYPES.get(place.get("type").getAsInt()).contains(typeId))
                        && distance(mapY, mapX, place) <= radius) {
                    hits.add(place);
                }
            }
            hits.sort(Comparator.comparingDouble(place -> distance(mapY, mapX, place)));
            int rows = Math.max(1, number(query.get("numOfRows"), 10));
            int page = Math.max(1, number(query.get("pageNo"), 1));
            for (int i = (page - 1) * rows; i < Math.min(hits.size(), page * rows); i++) {
                JsonObject place = hits.get(i);
                items.append("<item>");
                for (String field : Arrays.asList("addr1", "contentid", "firstimage", "firstimage2", "mapx", "mapy", "title")) {
                    tag(items, field, place.get(field).getAsString());
                }
                tag(items, "contenttypeid", typeId != null ? typeId : TYPES.get(place.get("type").getAsInt()).get(0));
                tag(items, "dist", String.valueOf(Math.round(distance(mapY, mapX, place))));
                items.append("</item>");
            }
            total = hits.size();
        } else if (operation.equals("detailCommon") || operation.equals("detailIntro")) {
            boolean intro = operation.equals("detailIntro");
            if (blank(query.get("contentId")) || (intro && blank(typeId))) {
                error(exchange, "INVALID_REQUEST_PARAMETER_ERROR(contentId, contentTypeId)");
                return;
            }
            for (JsonElement element : places) {
                JsonObject place = element.getAsJsonObject();
                List<String> codes = TYPES.get(place.get("type").getAsInt());
                if (!place.get("contentid").getAsString().equals(query.get("contentId")) || (typeId != null && !codes.contains(typeId))) continue;
                items.append("<item>");
                tag(items, "contentid", place.get("contentid").getAsString());
                tag(items, "contenttypeid", typeId != null ? typeId : codes.get(0));
                for (Map.Entry<String, JsonElement> field : (intro ? place.getAsJsonObject("intro") : place).entrySet()) {
                    if (!field.getValue().isJsonPrimitive() || Arrays.asList("contentid", "type").contains(field.getKey())) continue;
                    tag(items, field.getKey(), field.getValue().getAsString());
                }
                items.append("</item>");
                total = 1;
            }
        } else {
            error(exchange, "NO_OPENAPI_SERVICE_ERROR");
            return;
        }
        StandInServer.send(exchange, 200, XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><header><resultCode>0000</resultCode>"
                + "<resultMsg>OK</resultMsg></header><body><items>" + items + "</items><numOfRows>" + number(query.get("numOfRows"), 10)
                + "</numOfRows><pageNo>" + number(query.get("pageNo"), 1) + "</pageNo><totalCount>" + total + "</totalCount></body></response>");
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        StandInServer.send(exchange, 500, XML, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><errorResponse><errorCode>10</errorCode><errorMsg>"
                + message + "</errorMsg></errorResponse>");
    }

    /** <key>/xml/PublicWiFiPlaceInfo/<start>/<end>/<district>: the district's rows start..end (from 1). */
    private static void wifi(HttpExchange exchange, String[] parts) throws IOException {
        // The key in the first path segment is never checked here, so any key gets rows, while the
        // Seoul open data service answers an unregistered key with an error.
        String district = parts.length > 5 ? parts[5] : null;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement row : read(StandInServer.data("content/wifi.json")).getAsJsonArray()) {
            if (district == null || row.getAsJsonObject().get("GU_NM").getAsString().equals(district)) hits.add(row.getAsJsonObject());
        }
        int start = parts.length > 3 ? Math.max(1, number(parts[3], 1)) : 1;
        // A span of more than 1000 rows is served in full here, while the Seoul open data service
        // refuses any request for more than 1000 rows at a time.
        int end = parts.length > 4 ? number(parts[4], 1000) : 1000;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><PublicWiFiPlaceInfo>");
        if (hits.isEmpty()) {
            xml.append("<RESULT><CODE>INFO-200</CODE><MESSAGE>해당하는 데이터가 없습니다.</MESSAGE></RESULT>");
        } else {
            xml.append("<list_total_count>").append(hits.size()).append("</list_total_count>");
            xml.append("<RESULT><CODE>INFO-000</CODE><MESSAGE>정상 처리되었습니다</MESSAGE></RESULT>");
            for (int i = start - 1; i < Math.min(hits.size(), end); i++) {
                xml.append("<row>");
                for (Map.Entry<String, JsonElement> field : hits.get(i).entrySet()) tag(xml, field.getKey(), field.getValue().getAsString());
                xml.append("</row>");
            }
        }
        StandInServer.send(exchange, 200, XML, xml.append("</PublicWiFiPlaceInfo>").toString());
    }

    /** kma1: the district's forecast, one entry per category value, dated from today; kmaToday: its current readings. */
    private static void weather(HttpExchange exchange, String kind, String dong) throws IOException {
        JsonElement place = dong == null ? null : read(StandInServer.data("content/weather.json")).getAsJsonObject().get(dong);
        JsonObject response = new JsonObject();
        response.addProperty("error", place == null);
        response.addProperty("message", place == null ? "no data for " + dong : "OK");
        if (place != null) {
            JsonArray contents = new JsonArray();
            if (kind.equals("kmaToday")) {
                for (Map.Entry<String, JsonElement> reading : place.getAsJsonObject().getAsJsonObject("now").entrySet()) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("category", reading.getKey());
                    entry.add("obsrValue", reading.getValue());
                    contents.add(entry);
                }
            } else {
                JsonArray days = place.getAsJsonObject().getAsJsonArray("forecast");
                for (int day = 0; day < days.size(); day++) {
                    String date = LocalDate.now().plusDays(day).format(DateTimeFormatter.BASIC_ISO_DATE);
                    for (Map.Entry<String, JsonElement> category : days.get(day).getAsJsonObject().entrySet()) {
                        for (JsonElement value : category.getValue().isJsonArray() ? category.getValue().getAsJsonArray() : single(category.getValue())) {
                            JsonObject entry = new JsonObject();
                            entry.addProperty("fcstDate", date);
                            entry.addProperty("category", category.getKey());
                            entry.add("fcstValue", value);
                            contents.add(entry);
                        }
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("contents", contents);
            response.add("data", data);
        }
        JsonObject answer = new JsonObject();
        answer.add("response", response);
        StandInServer.send(exchange, 200, JSON, answer.toString());
    }

    private static JsonArray single(JsonElement value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private static void tag(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                .append("</").append(name).append('>');
    }

    /** Metres from a point to a place of nearby.json. */
    private static double distance(double lat, double lon, JsonObject place) {
        return distance(lat, lon, place.get("mapy").getAsDouble(), place.get("mapx").getAsDouble());
    }

    /** Metres between two points on the earth. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** A data file the app ships in its assets. */
    private static File asset(String name) {
        return StandInServer.data("../../src/main/assets/" + name);
    }

    private static JsonElement read(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static boolean plainName(String name) {
        return name.matches("[\\w.-]+") && !name.contains("..");
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
