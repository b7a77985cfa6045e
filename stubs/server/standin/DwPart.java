/*
 * Stand-in for the map servers of the map SDK com.dw (a part of StandInServer): the JSON service
 * DWService?req= (TILE_MAP_INFOS, INDOOR_MAP, EXTENSION_SEARCH), its symbols (DWService?image=),
 * the tile servers (every tile url form the SDK asks; plain placeholder images) and the app's map
 * server mapsvr.do (getMapInfo, getTileMap). Answers are computed from stubs/data/dw and the request.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Routes each request by path, and for tiles also by a host starting with "tiles.", to one
 * responder. DWService requests are parsed from the req parameter with Gson and answered by
 * serviceName. Symbols and tiles are drawn with AWT and written as PNG. JSON data is read from the
 * data folder again on each request, so edits there show without a restart. handle returns false
 * for a path or parameter set it does not know, so StandInServer tries its next part and finally
 * answers 404. A malformed req throws a RuntimeException, which StandInServer's dispatch turns
 * into a 500 answer.
 */
public final class DwPart implements StandInServer.Part {
    private static final Pattern TILE = Pattern.compile("(?:(\\d+)_)?(\\d+)_(\\d+)\\.png$");

    /** Points SeoulMap's app server (setting seoulmap.appServer) at this server's mapsvr.do. */
    public DwPart() {
        System.setProperty("seoulmap.appServer", "http://127.0.0.1:" + StandInServer.PORT + "/smgis/apps/mapsvr.do?cmd=");
    }

    @Override
    public boolean handle(HttpExchange ex, String host, String path, Map<String, String> query) throws IOException {
        if (path.endsWith("/MapAppServer/DWService")) {
            if (query.containsKey("image")) png(ex, symbol(query.get("image"), 24));
            else if (query.containsKey("req")) json(ex, service(JsonParser.parseString(query.get("req")).getAsJsonObject()));
            else return false;
        } else if (path.endsWith("/mapsvr.do")) {
            JsonObject info = read("app_map_info.json");
            if ("getMapInfo".equals(query.get("cmd"))) json(ex, appMapInfo(info, query.get("key")));
            else if ("getTileMap".equals(query.get("cmd")) && TILE.matcher(query.getOrDefault("URL", "")).find())
                png(ex, tile(query.get("URL"), info.getAsJsonObject("tileMapInfo").get("imageSize").getAsInt()));
            else return false;
        } else if (TILE.matcher(path).find() && host != null && host.startsWith("tiles.")) {
            png(ex, tile(path, 400));
        } else {
            return false;
        }
        return true;
    }

    static JsonObject read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(StandInServer.data("dw/" + name).toPath())).getAsJsonObject();
    }

    static String service(JsonObject req) throws IOException {
        JsonObject header = req.getAsJsonObject("header"), body = req.getAsJsonObject("body");
        String service = header.get("serviceName").getAsString();
        JsonElement answer;
        if (service.equals("TILE_MAP_INFOS")) answer = tileMapInfos(body, str(header, "key"));
        else if (service.equals("INDOOR_MAP")) answer = indoorMap(body);
        else if (service.equals("EXTENSION_SEARCH")) answer = search(body);
        else answer = null;
        JsonObject out = new JsonObject();
        JsonObject h = new JsonObject();
        h.addProperty("format", "JSON");
        h.addProperty("serviceName", service);
        out.add("header", h);
        out.add("body", answer);
        return out.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The tile maps named in the request; none for a missing key (refused). */
    static JsonObject tileMapInfos(JsonObject body, String key) throws IOException {
        JsonArray names = body.getAsJsonArray("tileMapInfoName"), list = new JsonArray();
        for (JsonElement info : read("tile_map_infos.json").getAsJsonArray("tileMapInfo")) {
            if (!key.isEmpty() && (names == null || names.contains(info.getAsJsonObject().get("name")))) list.add(info);
        }
        JsonObject out = new JsonObject();
        out.add("tileMapInfo", list);
        return out;
    }

    /** The app map server's tile maps, one per language; none for a missing key. */
    static String appMapInfo(JsonObject data, String key) {
        JsonArray list = new JsonArray();
        for (JsonElement lang : data.getAsJsonArray("languages")) {
            if (key == null || key.isEmpty()) break;
            JsonObject info = data.getAsJsonObject("tileMapInfo").deepCopy();
            info.addProperty("name", "emap_" + lang.getAsString() + "_normal");
            info.addProperty("url", "/emap/" + lang.getAsString() + "/");
            list.add(info);
        }
        JsonObject infos = new JsonObject(), out = new JsonObject();
        infos.add("tileMapInfo", list);
        out.add("tileMapInfos", infos);
        return out.toString();
    }

    /** A building; the parts whose version the client already holds are left out (null). */
    static JsonObject indoorMap(JsonObject body) throws IOException {
        File file = StandInServer.data("dw/indoor_" + str(body, "indoorMapId") + ".json");
        if (!file.isFile()) return null;
        JsonObject b = read(file.getName()), out = new JsonObject();
        for (String k : new String[] {"id", "name", "desc", "imageUrl", "mbr", "underfloor", "upfloor"}) out.add(k, b.get(k));
        if (!str(b.getAsJsonObject("tileMapInfo"), "update").equals(str(body, "tileMapInfoUpdate"))) out.add("tileMapInfo", b.get("tileMapInfo"));
        if (!str(b.getAsJsonObject("mapInfo"), "update").equals(str(body, "mapInfoUpdate"))) out.add("mapInfo", b.get("mapInfo"));
        JsonObject styles = b.getAsJsonObject("styles");
        if (!str(styles, "update").equals(str(body, "styleUpdate"))) {
            JsonArray symbols = new JsonArray();
            for (JsonElement name : styles.remove("symbols").getAsJsonArray()) {
                JsonObject f = new JsonObject();
                f.add("name", name);
                f.addProperty("binary", Base64.getEncoder().encodeToString(symbol(name.getAsString(), 24)));
                symbols.add(f);
            }
            JsonObject resource = new JsonObject();
            resource.add("symbols", symbols);
            styles.add("resource", resource);
            out.add("styles", styles);
        }
        JsonObject held = new JsonObject();
        if (body.has("vectorLayer")) for (JsonElement v : body.getAsJsonArray("vectorLayer")) held.add(str(v.getAsJsonObject(), "name"), v.getAsJsonObject().get("update"));
        JsonArray layers = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("layers")) {
            JsonObject layer = e.getAsJsonObject(), l = new JsonObject();
            l.add("name", layer.get("name"));
            l.add("update", layer.get("update"));
            if (!layer.get("update").equals(held.get(layer.get("name").getAsString()))) l.addProperty("geojson", Base64.getEncoder().encodeToString(binaryLayer(layer)));
            layers.add(l);
        }
        out.add("layer", layers);
        return out;
    }

    /**
     * The SDK's binary layer format (big-endian): int floor count, (int floor, int offset) pairs with
     * offsets counted from the end of this header, then one block per floor: byte attribute count,
     * (name, type) strings, int feature count, features (geometry type string, coordinates, values).
     */
    public static byte[] binaryLayer(JsonObject layer) throws IOException {
        TreeMap<Integer, List<JsonObject>> floors = new TreeMap<>();
        for (JsonElement f : layer.getAsJsonArray("features")) floors.computeIfAbsent(f.getAsJsonObject().get("floor").getAsInt(), k -> new ArrayList<>()).add(f.getAsJsonObject());
        JsonArray attrs = layer.getAsJsonArray("attrs");
        ByteArrayOutputStream blocks = new ByteArrayOutputStream(), all = new ByteArrayOutputStream();
        DataOutputStream head = new DataOutputStream(all), out = new DataOutputStream(blocks);
        head.writeInt(floors.size());
        for (Map.Entry<Integer, List<JsonObject>> floor : floors.entrySet()) {
            head.writeInt(floor.getKey());
            head.writeInt(out.size());
            out.writeByte(attrs.size());
            for (JsonElement a : attrs) {
                text(out, a.getAsJsonArray().get(0).getAsString());
                text(out, a.getAsJsonArray().get(1).getAsString());
            }
            out.writeInt(floor.getValue().size());
            for (JsonObject f : floor.getValue()) {
                String type = f.get("type").getAsString();
                text(out, type);
                JsonArray c = f.getAsJsonArray("coords");
                if (type.equals("Point")) points(out, c, false);
                else if (type.equals("LineString")) points(out, c, true);
                else {
                    out.writeInt(c.size());
                    for (JsonElement ring : c) points(out, ring.getAsJsonArray(), true);
                }
                JsonArray values = f.getAsJsonArray("attr");
                for (int i = 0; i < attrs.size(); i++) {
                    String t = attrs.get(i).getAsJsonArray().get(1).getAsString();
                    if (t.equals("STRING")) text(out, values.get(i).getAsString());
                    else if (t.equals("DOUBLE")) out.writeDouble(values.get(i).getAsDouble());
                    else if (t.equals("INTEGER")) out.writeInt(values.get(i).getAsInt());
                    else out.writeShort(values.get(i).getAsShort());
                }
            }
        }
        blocks.writeTo(all);
        return all.toByteArray();
    }

    private static void points(DataOutputStream out, JsonArray c, boolean counted) throws IOException {
        if (!counted) {
            out.writeDouble(c.get(0).getAsDouble());
            out.writeDouble(c.get(1).getAsDouble());
            return;
        }
        out.writeInt(c.size());
        for (JsonElement p : c) points(out, p.getAsJsonArray(), false);
    }

    private static void text(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeByte(b.length);
        out.write(b);
    }

    /** POIs of a building's floor ("F1", "B1", "F1.5"), from its indoor_annotation layer. */
    static JsonObject search(JsonObject body) throws IOException {
        String id = "", floor = "";
        for (JsonElement e : body.getAsJsonObject("conditions").getAsJsonArray("field")) {
            JsonObject f = e.getAsJsonObject();
            if (str(f, "name").equals("CONTENT_ID")) id = str(f, "value");
            if (str(f, "name").equals("floor")) floor = str(f, "value");
        }
        JsonArray features = new JsonArray();
        File file = StandInServer.data("dw/indoor_" + id + ".json");
        if (file.isFile() && floor.length() > 1) {
            double wanted = Double.parseDouble(floor.substring(1)) * (floor.charAt(0) == 'B' ? -1 : 1);
            for (JsonElement l : read(file.getName()).getAsJsonArray("layers")) {
                JsonObject layer = l.getAsJsonObject();
                if (!str(layer, "name").equals("indoor_annotation")) continue;
                List<String> names = new ArrayList<>();
                for (JsonElement a : layer.getAsJsonArray("attrs")) names.add(a.getAsJsonArray().get(0).getAsString());
                for (JsonElement e : layer.getAsJsonArray("features")) {
                    JsonObject f = e.getAsJsonObject();
                    if (f.get("floor").getAsDouble() != wanted) continue;
                    JsonArray v = f.getAsJsonArray("attr");
                    StringBuilder attr = new StringBuilder();
                    for (String k : new String[] {"name_full", "name_dp", "name_dp_1", "name_dp_2", "dp_angle", "dp_code", "dp_lv12", "dp_lv13", "dp_lv14", "dp_lv15", "dp_lv16", "", "symbol", "floor", "ncode"}) {
                        attr.append(k.isEmpty() ? id : v.get(names.indexOf(k)).getAsString()).append('|');
                    }
                    attr.append("||||||").append(v.get(names.indexOf("mid")).getAsString());
                    JsonObject geometry = new JsonObject(), properties = new JsonObject(), feature = new JsonObject();
                    geometry.add("coordinates", f.get("coords"));
                    properties.addProperty("attr", attr.toString());
                    feature.add("geometry", geometry);
                    feature.add("properties", properties);
                    features.add(feature);
                }
            }
        }
        JsonObject geojson = new JsonObject(), out = new JsonObject();
        geojson.add("features", features);
        out.add("geojson", geojson);
        return out;
    }

    /** A plain tile: a flat colour per tile set with its grid lines, so panning and zooming show. */
    static byte[] tile(String path, int size) throws IOException {
        Matcher m = TILE.matcher(path);
        m.find();
        String set = path.substring(0, Math.max(0, m.start() - 1));
        int hue = Math.floorMod(set.replaceAll("/\\d+(/\\d+)*$", "").hashCode(), 360);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(hue / 360f, 0.15f, 0.97f));
        g.fillRect(0, 0, size, size);
        g.setColor(Color.getHSBColor(hue / 360f, 0.4f, 0.75f));
        for (int i = 0; i < size; i += size / 4) {
            g.drawLine(i, 0, i, size);
            g.drawLine(0, i, size, i);
        }
        g.drawRect(1, 1, size - 3, size - 3);
        g.dispose();
        return encode(img);
    }

    /** A plain symbol: a filled circle in a colour of its name. */
    static byte[] symbol(String name, int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, 0.8f, 0.8f));
        g.fillOval(1, 1, size - 2, size - 2);
        g.dispose();
        return encode(img);
    }

    private static byte[] encode(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        StandInServer.send(ex, 200, "application/json; charset=utf-8", body);
    }

    private static void png(HttpExchange ex, byte[] body) throws IOException {
        StandInServer.send(ex, 200, "image/png", body);
    }
}
