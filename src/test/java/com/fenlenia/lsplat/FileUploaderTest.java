/*
 * A Robolectric test of FileUploader's log recording against a local AccountServer. Before each
 * test, setUp points HttpAPI.ROOT_API and the HsCmd host at the server and initialises AppCoreIml
 * with a Base64 JSON config; tearDown stops the server after it. The test opens logging and waits
 * for the recorder's file to appear, then writes a line, closes the file and exits. It then polls
 * the server until an upload under "log_files" arrives and checks that the upload holds the line.
 * Finally, a fresh init must read the logging flag as off.
 */
package com.fenlenia.lsplat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.stub.server.AccountServer;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The log recorder's rules: switching it on is remembered, lines go to its file, and switching it
 * off uploads the file to the log endpoint.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUploaderTest {

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(0).start();
        // Both roots take the server URL with a trailing slash, so request paths are appended to
        // it.
        HttpAPI.ROOT_API = server.url() + "/";
        HsCmd.getInstance().setBvHost(server.url() + "/");
        Application app = RuntimeEnvironment.getApplication();
        // The config is a JSON object with an empty btv head list, Base64-encoded without line
        // wraps.
        AppCoreIml.getInstance().init(app, Base64.encodeToString("{\"btv\":{\"head\":[]}}".getBytes(), Base64.NO_WRAP));
        // Lets any main-looper work queued by init finish before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aClosedLogIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileUploader uploader = FileUploader.getInstance();
        uploader.init(app);
        // Right after init, with nothing switched on in this run, logging reads as off.
        assertFalse(uploader.isLogStatus());

        uploader.openLog();
        assertTrue(uploader.isLogStatus());
        // The recorder starts its file on its own thread.
        File dir = new File(app.getExternalFilesDir(null), "hsLogCache");
        long start = System.currentTimeMillis();
        // Polls for up to 5 seconds until hsLogCache holds a file; list() returns null while the
        // directory does not exist yet.
        while ((dir.list() == null || dir.list().length == 0) && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(20);
        }
        // A short extra pause after the file appears, before the line is written to it.
        Thread.sleep(100);
        uploader.writeLogIml("recorded line");
        uploader.closeFile();
        uploader.cancelAndExit();
        // Checked after cancelAndExit, so exiting is what clears the flag.
        assertFalse(uploader.isLogStatus());

        long end = System.currentTimeMillis() + 15000;
        List<byte[]> uploads = server.uploads("log_files");
        // Waits up to 15 seconds; each pass idles the main looper, so anything the upload posts to
        // the main thread gets to run, then re-reads the server's uploads.
        while (uploads.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            uploads = server.uploads("log_files");
        }
        assertFalse("no upload", uploads.isEmpty());
        // The first upload, decoded as UTF-8, must contain the written line.
        assertTrue(new String(uploads.get(0), StandardCharsets.UTF_8).contains("recorded line"));

        // The switch is remembered: a new start reads it off.
        uploader.init(app);
        assertFalse(uploader.isLogStatus());
    }
}
