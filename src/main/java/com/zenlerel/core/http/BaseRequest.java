/*
 * Base for Volley string requests whose JSON reply becomes beans of a given class. A subclass
 * supplies the URL through QueryUrl and may add a tag, a retry policy, a parser, body params and
 * an encoding. A startQuery overload stores the callback and class in shared fields, builds a
 * TvStringRequest and adds it to the application's RequestQueue. When Volley answers, mListener
 * parses the body into one bean or a list, depending on the stored callback type, and
 * mErrorListener reports a status code with a null result.
 */
package com.zenlerel.core.http;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.zenlerel.core.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public abstract class BaseRequest<E extends BaseBean> {

    /**
     * Fetched lazily from BaseApplication by the first startQuery or cancelAll that finds it null.
     */
    protected RequestQueue mQueue;
    protected Class<E> mClazz;
    /**
     * Holds only the latest callback, and both listeners read it when Volley answers. A second
     * startQuery before the first reply arrives therefore sends that earlier reply to the newer
     * callback.
     */
    protected QueryResult mCall;
    /**
     * When set, it replaces fastjson for both single and array parsing.
     */
    protected BaseParser mParser;
    protected Map<String, String> mParams;
    protected String mEncoding = DEFAULT_ENCODING_FORMAT;
    /**
     * Used both for body params and for the query string that initGetQuestParams builds.
     */
    public static final String DEFAULT_ENCODING_FORMAT = "utf-8";

    // 封装query 判断是否单个解析结果
    public boolean startQuery(QueryResultCallBack<E> call, Class<E> clazz) {
        // Null arguments return false before any field changes; an empty URL returns false after
        // mCall and mClazz are already stored.
        if (call == null || clazz == null) {
            return false;
        } else {
            if (mQueue == null) {
                mQueue = BaseApplication.getRequestQueue();
            }

            mCall = call;
            mClazz = clazz;

            String url = QueryUrl();
            Log.i("BaseRequest", "url == " + url);
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            // Unlike the array overload, this one never attaches mParams.
            TvStringRequest stringRequest = new TvStringRequest(url, mListener, mErrorListener);

            if (!TextUtils.isEmpty(requestTag())) {
                stringRequest.setTag(requestTag());
            }

            // createRetryPolicy is called twice, and the policy set is the second call's result;
            // the default applies only when the first call returns null.
            if (createRetryPolicy() != null) {
                stringRequest.setRetryPolicy(createRetryPolicy());
            } else {
                stringRequest.setRetryPolicy(createDefaultRetryPolicy());
            }
            mQueue.add(stringRequest);
            return true;
        }
    }
    
    /**
     * The params map goes into the URL as a query string; mParams is not attached to the body.
     */
    public boolean startQuery(QueryResultCallBack<E> call, Class<E> clazz,Map<String, String> params) {
        if (call == null || clazz == null) {
            return false;
        } else {
            if (mQueue == null) {
                mQueue = BaseApplication.getRequestQueue();
            }

            mCall = call;
            mClazz = clazz;

            String url = QueryUrl();
            // A null or empty URL comes back unchanged from initGetQuestParams, so the check below
            // catches it.
            url = initGetQuestParams(url, params);
            Log.i("BaseRequest", "url == " + url);
            if (TextUtils.isEmpty(url)) {
                return false;
            }

            TvStringRequest stringRequest = new TvStringRequest(url, mListener, mErrorListener);

            if (!TextUtils.isEmpty(requestTag())) {
                stringRequest.setTag(requestTag());
            }

            if (createRetryPolicy() != null) {
                stringRequest.setRetryPolicy(createRetryPolicy());
            } else {
                stringRequest.setRetryPolicy(createDefaultRetryPolicy());
            }
            mQueue.add(stringRequest);
            return true;
        }

    }

    public boolean startQuery(int method, QueryResultCallBack<E> call, Class<E> clazz) {
        // Rejects method codes outside Volley's Method constants from DEPRECATED_GET_OR_POST to
        // PATCH, so an unknown code never reaches the request.
        if (call == null || clazz == null || method < Request.Method.DEPRECATED_GET_OR_POST || method > Request.Method.PATCH) {
            return false;
        } else {
            if (mQueue == null) {
                mQueue = BaseApplication.getRequestQueue();
            }
            mCall = call;
            mClazz = clazz;
            String url = QueryUrl();
            Log.i("BaseRequest", "url == " + url);
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            TvStringRequest stringRequest = new TvStringRequest(method, url, mListener, mErrorListener);

            // Attaches mParams, if set, together with the chosen method.
            encodingParams(stringRequest);

            if (!TextUtils.isEmpty(requestTag())) {
                stringRequest.setTag(requestTag());
            }

            if (createRetryPolicy() != null) {
                stringRequest.setRetryPolicy(createRetryPolicy());
            } else {
                stringRequest.setRetryPolicy(createDefaultRetryPolicy());
            }
            mQueue.add(stringRequest);

            return true;
        }

    }

    // 数组解析接口
    public boolean startQuery(QueryArrayResultCallBack<E> call, Class<E> clazz) {
        if (call == null || clazz == null) {
            return false;
        } else {
            if (mQueue == null) {
                mQueue = BaseApplication.getRequestQueue();
            }
            mCall = call;
            mClazz = clazz;
            String url = QueryUrl();
            Log.i("BaseRequest", "url == " + url);

            if (TextUtils.isEmpty(url)) {
                return false;
            }
            TvStringRequest stringRequest = new TvStringRequest(url, mListener, mErrorListener);
            // This overload uses the URL-only constructor yet still attaches mParams.
            encodingParams(stringRequest);
            if (!TextUtils.isEmpty(requestTag())) {
                stringRequest.setTag(requestTag());
            }
            if (createRetryPolicy() != null) {
                stringRequest.setRetryPolicy(createRetryPolicy());
            } else {
                stringRequest.setRetryPolicy(createDefaultRetryPolicy());
            }
            mQueue.add(stringRequest);
            return true;
        }

    }
    
    /**
     * Like the overload above, but the params map is also appended to the URL, mParams is still
     * attached, and the URL is not logged.
     */
    public boolean startQuery(QueryArrayResultCallBack<E> call, Class<E> clazz,Map<String, String> params) {
        if (call == null || clazz == null) {
            return false;
        } else {
            if (mQueue == null) {
                mQueue = BaseApplication.getRequestQueue();
            }
            mCall = call;
            mClazz = clazz;
            String url = QueryUrl();
            url = initGetQuestParams(url, params);
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            TvStringRequest stringRequest = new TvStringRequest(url, mListener, mErrorListener);
            encodingParams(stringRequest);
            if (!TextUtils.isEmpty(requestTag())) {
                stringRequest.setTag(requestTag());
            }
            if (createRetryPolicy() != null) {
                stringRequest.setRetryPolicy(createRetryPolicy());
            } else {
                stringRequest.setRetryPolicy(createDefaultRetryPolicy());
            }
            mQueue.add(stringRequest);
            return true;
        }
    }

    public boolean startQuery(int method, QueryArrayResultCallBack<E> call, Class<E> clazz) {
        if (call == null || clazz == null || method < Request.Method.DEPRECATED_GET_OR_POST || method > Request.Method.PATCH) {
            return false;
        } else {
            if (mQueue == null) {
                mQueue = BaseApplication.getRequestQueue();
            }
            mCall = call;
            mClazz = clazz;
            String url = QueryUrl();
            Log.i("BaseRequest", "url == " + url);
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            TvStringRequest stringRequest = new TvStringRequest(method, url, mListener, mErrorListener);
            encodingParams(stringRequest);
            if (!TextUtils.isEmpty(requestTag())) {
                stringRequest.setTag(requestTag());
            }
            if (createRetryPolicy() != null) {
                stringRequest.setRetryPolicy(createRetryPolicy());
            } else {
                stringRequest.setRetryPolicy(createDefaultRetryPolicy());
            }
            mQueue.add(stringRequest);
            return true;
        }
    }

    /**
     * Null or an empty string makes every startQuery return false without queuing anything.
     */
    protected abstract String QueryUrl();

    protected RetryPolicy createRetryPolicy() {
        return null;
    }

    /**
     * With DefaultRetryPolicy the first attempt times out after 3000 ms, and one retry gets 3000 +
     * 3000 × 1 = 6000 ms.
     */
    private static final int TIMEOUT_MS = 3000;
    private static final int MAX_RETRIES = 1;
    private static final float BACKOFF_MULT = 1f;

    private RetryPolicy createDefaultRetryPolicy() {
        return new DefaultRetryPolicy(TIMEOUT_MS, MAX_RETRIES, BACKOFF_MULT);
    }

    /**
     * Null or empty leaves requests untagged and makes cancelAll do nothing.
     */
    protected String requestTag() {
        return null;
    }

    /**
     * Cancels every request in the shared queue carrying this tag, including those started by
     * other instances that return the same tag.
     */
    public void cancelAll() {
        if (!TextUtils.isEmpty(requestTag())) {
            if (mQueue == null) {
                mQueue = BaseApplication.getRequestQueue();
            }
            mQueue.cancelAll(requestTag());
        }
    }

    /**
     * The raw return type means chained calls lose E.
     */
    public BaseRequest setParser(BaseParser parser) {
        mParser = parser;
        return this;
    }

    public BaseRequest setParams(Map<String, String> params) {
        mParams = params;
        return this;
    }

    public BaseRequest setEncodingFormat(String format) {
        mEncoding = format;
        return this;
    }

    @SuppressWarnings("unchecked")
    private E parseData(String data) {
        Log.i("json", "data==" + data);
        E respBean = null;
        // Exceptions from a custom parser are not caught here and leave onResponse; only fastjson
        // failures become null.
        if (mParser != null) {
            respBean = (E) mParser.parseData(data);
        } else {
            try {
                respBean = JSON.parseObject(data, mClazz);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return respBean;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<E> parseArrayData(String data) {
        ArrayList<E> respArray = null;
        if (mParser != null) {
            respArray = mParser.parseArrayData(data);
        } else {
            try {
                respArray = (ArrayList<E>) JSON.parseArray(data, mClazz);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return respArray;
    }

    public interface QueryResultCallBack<E extends BaseBean> extends QueryResult {
        public void result(int errorCode, E respBean);
    }

    public interface QueryArrayResultCallBack<E extends BaseBean> extends QueryResult {
        public void result(int errorCode, ArrayList<E> respArray);
    }

    /**
     * A successful reply is always reported as 200, whatever the real status, and a parse failure
     * reaches the callback as 200 with null.
     */
    protected Response.Listener<String> mListener = new Response.Listener<String>() {
        @SuppressWarnings("unchecked")
        public void onResponse(String response) {
            if (mCall != null) {
                // A callback that implements neither subinterface gets no call.
                if (mCall instanceof QueryResultCallBack) {
                    QueryResultCallBack<E> call = (QueryResultCallBack<E>) mCall;
                    E bean = parseData(response);
                    call.result(200, bean);
                } else if (mCall instanceof QueryArrayResultCallBack) {
                    QueryArrayResultCallBack<E> call = (QueryArrayResultCallBack<E>) mCall;
                    ArrayList<E> array = parseArrayData(response);
                    call.result(200, array);
                }
            }
        }
    };

    protected Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @SuppressWarnings("unchecked")
        public void onErrorResponse(VolleyError error) {
            // networkResponse is null when no HTTP reply arrived, for example after a timeout, and
            // the callback then gets -1; a 404 reply gives (404, null).
            NetworkResponse networkResponse = error.networkResponse;
            if (mCall instanceof QueryResultCallBack) {
                QueryResultCallBack<E> call = (QueryResultCallBack<E>) mCall;
                if (networkResponse != null) {
                    call.result(networkResponse.statusCode, null);
                } else {
                    call.result(-1, null);
                }
            } else if (mCall instanceof QueryArrayResultCallBack) {
                QueryArrayResultCallBack<E> call = (QueryArrayResultCallBack<E>) mCall;
                if (networkResponse != null) {
                    call.result(networkResponse.statusCode, null);
                } else {
                    call.result(-1, null);
                }
            }
        }
    };

    /**
     * Volley URL-encodes the values of mParams with mEncoding when it builds the body. Its own
     * default, UTF-8, is kept when mEncoding is empty.
     */
    private void encodingParams(TvStringRequest request) {
        if (mParams != null) {
            if (!TextUtils.isEmpty(mEncoding)) {
                request.setParamsEncoding(mEncoding);
            }
            request.setParams(mParams);
        }
    }

    private String initGetQuestParams(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        // Adds "?" when the URL has no query, "&" when it has one, and nothing when it already
        // ends in "?".
        if (!url.contains("?")) {
            url += "?";
        } else {
            if (!url.endsWith("?")) {
                url += "&";
            }
        }

        sb.append(url);
        try {
            if (params != null) {
                for (String key : params.keySet()) {
                    sb.append(key).append("=");
                    sb.append(URLEncoder.encode(params.get(key), mEncoding));
                    sb.append("&");
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (sb.lastIndexOf("&") == sb.length() - 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
