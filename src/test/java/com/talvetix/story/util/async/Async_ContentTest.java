/*
 * Runs the content tasks end to end. Layer zips, the images zip and single audio files come from
 * the content server started once for the class. Version checks and data-file checks go to a
 * loopback HttpServer whose status and body each test sets through serve. Every task runs through
 * run, which attaches a listener that writes "ok …" or "failed …" into result and loops until it
 * is set. Downloads land under a data folder in the working directory, which tearDown deletes
 * after stopping the loopback server.
 */
package com.talvetix.story.util.async;

import static com.talvetix.story.AppTesting.config;
import static com.talvetix.story.AppTesting.loopUntil;
import static com.talvetix.story.AppTesting.setConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.sun.net.httpserver.HttpServer;
import com.talvetix.story.AppTesting;
import com.talvetix.story.Application_TalveTix;
import com.talvetix.story.R;
import com.talvetix.story.data.Item_Layer;
import com.talvetix.story.data.Item_Spot;
import com.talvetix.story.data.Item_Story;
import com.talvetix.story.util.parser.JsonLoader;
import com.talvetix.utils.listener.OnTaskCompletedListener;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Content packs (layer zip, images zip, audio) and the popup check through the content server,
 * then the data download rules against a loopback server that answers what a test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class Async_ContentTest {
    private Application_TalveTix app;
    private Item_Story story;
    private HttpServer server;
    /**
     * Written by the test thread in serve and read on the server's handler thread, hence volatile.
     */
    private volatile int status;
    private volatile String body;
    /**
     * Stays null until the running task reports; listener() resets it before each run.
     */
    private String result;

    @BeforeClass
    public static void contentServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() throws Exception {
        app = (Application_TalveTix) RuntimeEnvironment.getApplication();
        story = AppTesting.story(app);
        app.setItem_Story(story);
        // The same parsed story backs both the application's story item and its story map.
        app.setMaps_Story(story);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) server.stop(0);
        File data = new File("data");
        if (data.exists()) {
            try (Stream<java.nio.file.Path> files = Files.walk(data.toPath())) {
                // Reverse order visits files before the folders that hold them, so each directory
                // is already empty when it is deleted.
                files.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    private OnTaskCompletedListener listener() {
        result = null;
        return new OnTaskCompletedListener() {
            @Override
            public void onTaskSucceeded(String results) {
                result = "ok " + results;
            }

            @Override
            public void onTaskFailed(String error) {
                result = "failed " + error;
            }
        };
    }

    private Boolean run(Async_Base task, String... params) throws Exception {
        task.setOnTaskCompletedListener(listener());
        task.executeAsync(params);
        loopUntil(() -> result != null);
        // Returns true only when onTaskSucceeded was called.
        return result.startsWith("ok");
    }

    private File contents(String folder, String name) {
        return new File("data/data/" + app.getPackageName() + "/contents/" + folder + "/" + name);
    }

    @Test
    public void layerZipImagesAndAudioAreDownloadedAndUnpacked() throws Exception {
        Item_Layer layer = story.getItems_Layer().get(0);
        Item_Spot spot = layer.getItems_Spot().get(0);
        // A contents folder is named by the language index, an underscore and the layer code name.
        String folder = app.getLanguage() + "_" + layer.getCodeName();

        assertTrue(run(new Async_FileDownloader(app), layer.getCodeName()));
        assertTrue(contents(folder, layer.getMapImage()[app.getLanguage()]).isFile());
        assertTrue(contents(folder, spot.getAudioFile()[app.getLanguage()]).isFile());
        // A finished layer download records its content version under "Data_" plus the folder
        // name.
        assertEquals(Double.toString(layer.getContentVersion()), config(app, "Data_" + folder));

        // "7" is passed as the image version and ends up stored under Data_Image.
        assertTrue(run(new Async_FileDownloaderImage(app), "7"));
        assertTrue(contents("images", spot.getImagesFile()[0]).isFile());
        assertEquals("7", config(app, "Data_Image"));

        // Deleting the audio file makes the audio task fetch that file again.
        contents(folder, spot.getAudioFile()[app.getLanguage()]).delete();
        assertTrue(run(new Async_FileDownloaderAudio(app), layer.getCodeName(), spot.getCodeName()));
        assertTrue(contents(folder, spot.getAudioFile()[app.getLanguage()]).length() > 0);
    }

    @Test
    public void failedLayerDownloadRecordsNoVersion() throws Exception {
        String json = JsonLoader.getInputString(app.getAssets().open(app.getString(R.string.file_story_data)));
        // Renaming every zip reference in the bundled JSON points the download at files the server
        // does not have, so the task fails.
        app.setItem_Story(JsonLoader.parseStoryData(new JSONObject(json.replace(".zip\"", ".zip.missing\""))));
        Item_Layer layer = app.getItem_Story().getItems_Layer().get(0);

        assertFalse(run(new Async_FileDownloader(app), layer.getCodeName()));
        assertNull(config(app, "Data_" + app.getLanguage() + "_" + layer.getCodeName()));
    }

    @Test
    public void popupCheckHandsOnThePollUrl() throws Exception {
        String poll = new String(Files.readAllBytes(StandInServer.data("content/poll.json").toPath()), StandardCharsets.UTF_8);

        assertTrue(run(new Async_PopupCheck(app)));
        // The popup task reports the url field of the server's poll.json.
        assertEquals("ok " + new JSONObject(poll).getString("url"), result);
    }

    private String serve(int code, String answer) throws Exception {
        status = code;
        body = answer;
        // The server is created once per test on a free loopback port. Later calls only change the
        // answer it gives.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // status and body are read on each request, so the latest serve call decides the
                // reply.
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Test
    public void versionCheckFailsOnUnchangedVersionOrBadJson() throws Exception {
        setConfig(app, "AppVersion", "3");
        // With stored version 3, served version 4 succeeds and reports "4". Served version 3, or a
        // body that is not JSON, fails.
        assertTrue(run(new Async_VersionCheck(app), serve(200, "{\"result\":true,\"version\":\"4\"}")));
        assertEquals("ok 4", result);
        assertFalse(run(new Async_VersionCheck(app), serve(200, "{\"result\":true,\"version\":\"3\"}")));
        assertFalse(run(new Async_VersionCheck(app), serve(200, "<html>")));
    }

    @Test
    public void dataFileIsWrittenOnlyForNewVersionAndNeverOnError() throws Exception {
        File file = new File(app.getFilesDir(), "photo.json");
        String url = serve(200, "{\"result\":true,\"version\":\"2\"}");

        assertTrue(run(new Async_WriteFile(app, "photo.json", false), url));
        assertTrue(file.isFile());
        assertEquals("2", config(app, "photo"));

        file.delete();
        // The second run with version 2 still succeeds, but it does not recreate the deleted file
        // because the stored version already matches.
        assertTrue(run(new Async_WriteFile(app, "photo.json", false), url));
        assertFalse("same version is not written again", file.exists());

        // A 404 and a truncated JSON body both fail. They leave no file behind and keep the stored
        // version at 2.
        serve(404, "");
        assertFalse(run(new Async_WriteFile(app, "photo.json", false), url));
        serve(200, "{\"result\":tru");
        assertFalse(run(new Async_WriteFile(app, "photo.json", false), url));
        assertFalse(file.exists());
        assertEquals("2", config(app, "photo"));
    }
}
