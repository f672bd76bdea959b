/*
 * Holds the form fields and charset for a Volley string request so that callers can set them after
 * construction; Volley reads them through the two overrides when it builds the request body.
 */
package com.zenlerel.core.http;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * StringRequest whose params and their encoding, set by BaseRequest, are sent by Volley as the
 * form body of methods that have one.
 */
public class TvStringRequest extends StringRequest {

    private Map<String, String> mParams;
    private String mParamsEncoding;

    public TvStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    public TvStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }

    public void setParamsEncoding(String encoding) {
        mParamsEncoding = encoding;
    }

    @Override
    protected Map<String, String> getParams() {
        // Null when setParams was never called, and Volley then sends no form body.
        return mParams;
    }

    @Override
    protected String getParamsEncoding() {
        // Falls back to Volley's default charset while no encoding has been set.
        return mParamsEncoding != null ? mParamsEncoding : super.getParamsEncoding();
    }
}
