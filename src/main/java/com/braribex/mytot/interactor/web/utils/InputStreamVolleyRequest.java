/*
 * Volley request that returns the response bytes unparsed and exposes the response headers.
 */
package com.braribex.mytot.interactor.web.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class InputStreamVolleyRequest extends Request<byte[]> {

    /**
     * Filled in parseNetworkResponse, which runs before delivery, so the listener can read it when
     * called.
     */
    public Map<String, String> responseHeaders;
    private final Response.Listener<byte[]> mListener;
    private Map<String, String> mHeaders;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> headers) {
        super(method, url, errorListener);
        // Caching is off, so every call goes to the network.
        setShouldCache(false);
        mListener = listener;
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the caller's map as given; no parent headers are added.
        return mHeaders;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        mListener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        this.responseHeaders = response.headers;
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
