/*
 * Checks BaseRequest's query paths against an HTTP server on a loopback port: parsing an object or
 * an array, error codes, where parameters are sent, refusing unusable queries, a replacement
 * parser and cancelling by tag. ItemRequest supplies the URL and tag that BaseRequest asks for,
 * and a Collected subclass records each callback. Collected.await idles the Robolectric main
 * looper until a result arrives, then asserts that exactly one arrived. The server logs each
 * request's method, raw query and body into mRequests, which the parameter test reads back in
 * order.
 */
package com.zenlerel.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenlerel.core.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    public static class Item extends BaseBean {
        public String name;
        public int count;
    }

    static class ItemRequest extends BaseRequest<Item> {
        String mUrl;
        String mTag;

        ItemRequest(String url) {
            mUrl = url;
        }

        @Override
        protected String QueryUrl() {
            return mUrl;
        }

        @Override
        protected String requestTag() {
            return mTag;
        }
    }

    /** Keeps every result it is given. */
    static class Collected {
        final List<Object[]> mResults = new ArrayList<Object[]>();

        Object[] await() {
            // Polls at most 1000 times with a 10 ms sleep, about ten seconds, before the size
            // assertion reports the failure.
            for (int i = 0; i < 1000 && mResults.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep();
            }
            assertEquals(1, mResults.size());
            return mResults.get(0);
        }
    }

    static class Results extends Collected implements BaseRequest.QueryResultCallBack<Item> {
        @Override
        public void result(int errorCode, Item respBean) {
            mResults.add(new Object[]{errorCode, respBean});
        }
    }

    static class ArrayResults extends Collected implements BaseRequest.QueryArrayResultCallBack<Item> {
        @Override
        public void result(int errorCode, ArrayList<Item> respArray) {
            mResults.add(new Object[]{errorCode, respArray});
        }
    }

    private HttpServer mServer;
    private final List<String> mRequests = new ArrayList<String>();
    private String mBase;

    @Before
    public void startServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No executor is set, so handlers run on the server's own dispatcher thread; mRequests is
        // therefore a plain list.
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                        + " " + new String(readAll(exchange.getRequestBody()), "UTF-8"));
                // /list answers a two-element JSON array and every other path one object; /missing
                // still sends the object body, but with status 404.
                byte[] body = (path.equals("/list") ? "[{\"name\":\"a\",\"count\":1},{\"name\":\"b\",\"count\":2}]"
                        : "{\"name\":\"a\",\"count\":1}").getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    @Test
    public void objectQueryParsesTheBeanOrGivesTheError() throws IOException {
        Results results = new Results();
        assertTrue(new ItemRequest(mBase + "/item").startQuery(results, Item.class));
        Object[] result = results.await();
        assertEquals(200, result[0]);
        assertEquals("a", ((Item) result[1]).name);
        assertEquals(1, ((Item) result[1]).count);

        Results missing = new Results();
        new ItemRequest(mBase + "/missing").startQuery(missing, Item.class);
        assertEquals(404, missing.await()[0]);
        // A second await returns at once because a result is already recorded, and it still checks
        // there is exactly one.
        assertNull(missing.await()[1]);

        // Binding to port 0 and closing again yields a port with no listener, so the connection is
        // refused and the error code must be -1.
        ServerSocket free = new ServerSocket(0);
        free.close();
        Results refused = new Results();
        new ItemRequest("http://127.0.0.1:" + free.getLocalPort() + "/item")
                .startQuery(refused, Item.class);
        assertEquals(-1, refused.await()[0]);
    }

    @Test
    public void arrayQueryGivesEveryElement() {
        ArrayResults results = new ArrayResults();
        new ItemRequest(mBase + "/list").startQuery(results, Item.class);
        Object[] result = results.await();
        assertEquals(200, result[0]);
        List<?> items = (List<?>) result[1];
        assertEquals(2, items.size());
        assertEquals("b", ((Item) items.get(1)).name);
    }

    @Test
    public void paramsGoInTheQueryStringOrTheFormBody() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("q", "a b&c");
        Results get = new Results();
        new ItemRequest(mBase + "/item?x=1").startQuery(get, Item.class, params);
        get.await();
        // "a b&c" is form-encoded to "a+b%26c" and appended after the existing "x=1"; the trailing
        // space is the empty GET body.
        assertEquals("GET x=1&q=a+b%26c ", mRequests.get(0));

        ItemRequest post = new ItemRequest(mBase + "/item");
        post.setParams(params);
        // The same request object is started twice; both times the query is null and the body
        // carries the parameters, each pair followed by '&' as Volley encodes form bodies.
        for (int i = 1; i <= 2; i++) {
            Results posted = new Results();
            assertTrue(post.startQuery(Request.Method.POST, posted, Item.class));
            posted.await();
            assertEquals("POST null q=a+b%26c&", mRequests.get(i));
        }
    }

    @Test
    public void unusableQueriesSendNothing() {
        Results results = new Results();
        // Each case must return false without sending anything: a null callback, an empty URL, a
        // null URL, and a method number one above PATCH, the highest of Volley's method constants.
        assertFalse(new ItemRequest(mBase + "/item").startQuery((Results) null, Item.class));
        assertFalse(new ItemRequest("").startQuery(results, Item.class));
        assertFalse(new ItemRequest(null).startQuery(results, Item.class, new HashMap<String, String>()));
        assertFalse(new ItemRequest(mBase + "/item").startQuery(Request.Method.PATCH + 1,
                results, Item.class));
        // The sleep and idle give any stray request or callback time to appear before the
        // emptiness checks.
        sleep();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mRequests.isEmpty());
        assertTrue(results.mResults.isEmpty());
    }

    @Test
    public void parserReplacesFastjson() {
        BaseParser<Item> parser = new BaseParser<Item>() {
            @Override
            public Item parseData(String data) {
                Item item = new Item();
                item.name = "parsed " + data.length();
                return item;
            }

            @Override
            public ArrayList<Item> parseArrayData(String data) {
                ArrayList<Item> items = new ArrayList<Item>();
                items.add(parseData(data));
                return items;
            }
        };
        Results object = new Results();
        new ItemRequest(mBase + "/item").setParser(parser)
                .startQuery(object, Item.class);
        // The server's object body {"name":"a","count":1} is 22 characters long, which proves the
        // custom parser received the raw text.
        assertEquals("parsed 22", ((Item) object.await()[1]).name);

        ArrayResults array = new ArrayResults();
        new ItemRequest(mBase + "/list").setParser(parser)
                .startQuery(array, Item.class);
        // The custom array parser makes a single item from the whole text, so a size of 1 rather
        // than 2 shows the default parser was bypassed.
        assertEquals(1, ((List<?>) array.await()[1]).size());
    }

    @Test
    public void cancelAllDropsTheTaggedRequests() {
        final List<Request<?>> finished = new ArrayList<Request<?>>();
        // The listener fires when the queue finishes a request, including a canceled one, so it
        // shows cancellation ended the request even though the result callback never ran.
        BaseApplication.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                finished.add(request);
            }
        });
        ItemRequest request = new ItemRequest(mBase + "/item");
        request.mTag = "items";
        Results results = new Results();
        request.startQuery(results, Item.class);
        // A request with no URL but the same tag is enough to cancel, because the cancel is keyed
        // only on the tag.
        ItemRequest sameTag = new ItemRequest(null);
        sameTag.mTag = "items";
        sameTag.cancelAll();
        for (int i = 0; i < 1000 && finished.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertTrue(finished.get(0).isCanceled());
        assertTrue(results.mResults.isEmpty());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until the stream reports end with -1, copying only the count actually read each
        // time.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
