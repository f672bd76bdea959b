/*
 * Drives the download manager end to end against an HTTP server on a loopback port, checking the
 * callbacks it reports, the bytes it writes and the byte ranges it requests. Each test starts a
 * download through download(), then polls its Events recorder until a named event shows up;
 * polling idles the Robolectric main looper so that posted callbacks get delivered. The shared mGo
 * latch makes every answer stall after 1024 bytes, so a test can pause or cancel while transfers
 * are still open; tests set the latch before starting and count it down only after acting.
 */
package com.zenlerel.core.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    /**
     * Body length in bytes; the split test expects it cut into five 40000-byte ranges.
     */
    private static final int SIZE = 200000;

    /** Serves DATA: /file honours Range, /plain ignores it, anything else is a 404. */
    private HttpServer mServer;
    private final byte[] mData = new byte[SIZE];
    /**
     * Synchronized because the server's cached thread pool runs handlers, and so adds entries,
     * concurrently; each entry is the path, a space, then the Range header or "null".
     */
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
    /** While set, each answer stops after its first 1024 bytes until mGo opens. */
    private volatile CountDownLatch mGo;
    private String mBase;
    private File mFolder;

    /** Keeps the callbacks in order, a run of progress calls as one. */
    static class Events implements CallBack {
        final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());

        private void add(String event) {
            // Only a repeat of the last event is dropped, so a run of progress calls becomes one
            // entry while "connected" lines, which carry their numbers, stay distinct.
            if (mEvents.isEmpty() || !event.equals(mEvents.get(mEvents.size() - 1))) {
                mEvents.add(event);
            }
        }

        public void onStarted() { add("started"); }
        public void onConnecting() { add("connecting"); }
        public void onConnected(long total, boolean isRangeSupport) { add("connected " + total + " " + isRangeSupport); }
        public void onProgress(long finished, long total, int progress) { add("progress"); }
        public void onCompleted() { add("completed"); }
        public void onDownloadPaused() { add("paused"); }
        public void onDownloadCanceled() { add("canceled"); }
        public void onFailed(DownloadException e) { add("failed " + e.getMessage()); }

        /** Idles the main looper until the event (or its start) has arrived. */
        Events await(String event) {
            // At most 1000 rounds of 10 ms, roughly ten seconds; startsWith lets "failed" match
            // "failed <message>".
            for (int i = 0; i < 1000 && !last().startsWith(event); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep();
            }
            assertTrue(mEvents + " has no " + event, last().startsWith(event));
            return this;
        }

        String last() {
            return mEvents.isEmpty() ? "" : mEvents.get(mEvents.size() - 1);
        }
    }

    @Before
    public void startServer() throws IOException {
        // A fixed seed gives the same body on every run, so expected contents and the MD5 are
        // reproducible.
        new Random(7).nextBytes(mData);
        mFolder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "downloads");
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String range = exchange.getRequestHeaders().getFirst("Range");
                int start = 0;
                int end = SIZE - 1;
                mRequests.add(path + " " + range);
                if (path.equals("/file") && range != null) {
                    // Only the "bytes=start-end" form is handled; for "bytes=0-" split drops the
                    // trailing empty piece, so bounds has one element and end stays SIZE - 1.
                    String[] bounds = range.substring("bytes=".length()).split("-");
                    start = Integer.parseInt(bounds[0]);
                    end = bounds.length > 1 ? Integer.parseInt(bounds[1]) : end;
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + SIZE);
                } else if (!path.equals("/plain")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // A 206 is sent only for /file with a Range header; /plain always answers 200 with
                // the whole body, so the client sees no range support.
                exchange.sendResponseHeaders(range != null && path.equals("/file") ? 206 : 200, end - start + 1);
                OutputStream out = exchange.getResponseBody();
                // With a latch set, the first min(1024, length) bytes go out and are flushed so
                // the client sees progress while the rest waits.
                int held = mGo == null ? 0 : Math.min(1024, end - start + 1);
                out.write(mData, start, held);
                out.flush();
                try {
                    if (mGo != null) {
                        // The wait is bounded at ten seconds and its result is ignored, so a latch
                        // never counted down still lets the answer finish.
                        mGo.await(10, TimeUnit.SECONDS);
                    }
                    out.write(mData, start + held, end - start + 1 - held);
                    out.close();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    private Events download(String path, String md5, String tag) {
        Events events = new Events();
        DownloadRequest request = new DownloadRequest.Builder().setUri(mBase + path).setFolder(mFolder)
                .setTitle(tag + ".bin").setMd5(md5).setScannable(true).build();
        DownloadManager.getInstance().download(request, tag, events);
        return events;
    }

    private byte[] file(String tag) throws IOException {
        return Files.readAllBytes(new File(mFolder, tag + ".bin").toPath());
    }

    @Test
    public void rangeDownloadIsSplitAcrossThreads() throws Exception {
        // BigInteger.toString(16) drops leading zeros, which is why the next line pads the digest
        // to 32 hex digits before upper-casing it.
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(mData)).toString(16);
        Events events = download("/file", String.format("%32s", md5).replace(' ', '0').toUpperCase(), "split").await("completed");
        assertEquals("[started, connecting, connected 200000 true, progress, completed]", events.mEvents.toString());
        assertArrayEquals(mData, file("split"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(mFolder, "split.bin").getAbsolutePath()));
        // The sort is on strings, so "bytes=120000-..." comes before "bytes=40000-..." in the
        // expected list.
        Collections.sort(mRequests);
        // The expected requests are one open-ended probe "bytes=0-" plus five closed ranges of
        // 40000 bytes covering 0 to 199999.
        assertEquals("[/file bytes=0-, /file bytes=0-39999, /file bytes=120000-159999, /file bytes=160000-199999, "
                + "/file bytes=40000-79999, /file bytes=80000-119999]", mRequests.toString());
    }

    @Test
    public void downloadWithoutRangesUsesOneThread() throws IOException {
        Events events = download("/plain", null, "plain").await("completed");
        assertEquals("[started, connecting, connected 200000 false, progress, completed]", events.mEvents.toString());
        assertArrayEquals(mData, file("plain"));
        // /plain gets one probe with a Range header and then one plain request, sent without a
        // Range header.
        assertEquals("[/plain bytes=0-, /plain null]", mRequests.toString());
    }

    @Test
    public void wrongMd5AndMissingFileFail() {
        // The given hash can't match the random body, so completion must turn into a failure whose
        // message mentions MD5.
        assertTrue(download("/file", "00112233445566778899aabbccddeeff", "md5").await("failed").last().contains("MD5"));
        assertTrue(download("/missing", null, "missing").await("failed").last().contains("HTTP 404"));
    }

    @Test
    public void pausedDownloadGoesOnWithTheRest() throws IOException {
        mGo = new CountDownLatch(1);
        Events events = download("/file", null, "pause").await("progress");
        DownloadManager.getInstance().pause("pause");
        mGo.countDown();
        events.await("paused");
        // Pausing while every answer was held after 1024 bytes leaves a file shorter than SIZE.
        assertTrue(file("pause").length < SIZE);

        mGo = null;
        mRequests.clear();
        // The same tag and title restart the paused download, now without stalling.
        download("/file", null, "pause").await("completed");
        assertArrayEquals(mData, file("pause"));
        long fetched = 0;
        for (String request : mRequests) {
            String[] bounds = request.substring("/file bytes=".length()).split("-");
            // Closed ranges count their length, for example "40000-79999" counts 40000, and the
            // open-ended probe counts zero; a total below SIZE shows that bytes already saved were
            // not fetched again.
            fetched += bounds.length > 1 ? Long.parseLong(bounds[1]) - Long.parseLong(bounds[0]) + 1 : 0;
        }
        assertTrue(fetched + " bytes fetched again", fetched > 0 && fetched < SIZE);
    }

    @Test
    public void cancelDeletesTheFileRunningOrPaused() {
        mGo = new CountDownLatch(1);
        Events running = download("/file", null, "running").await("progress");
        // Cancel is issued while data is held, and the latch is opened only afterwards so the
        // workers can notice it.
        DownloadManager.getInstance().cancel("running");
        mGo.countDown();
        running.await("canceled");
        assertFalse(new File(mFolder, "running.bin").exists());

        mGo = new CountDownLatch(1);
        Events paused = download("/file", null, "paused").await("progress");
        DownloadManager.getInstance().pause("paused");
        mGo.countDown();
        paused.await("paused");
        // Cancel on an already paused download must still report canceled and remove the partial
        // file.
        DownloadManager.getInstance().cancel("paused");
        paused.await("canceled");
        assertFalse(new File(mFolder, "paused.bin").exists());
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
