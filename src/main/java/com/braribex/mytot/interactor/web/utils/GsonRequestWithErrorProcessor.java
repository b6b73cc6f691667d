/*
 * Behaves exactly like GsonRequest: both constructors forward unchanged, so method choice, body
 * serialization and response parsing all come from the parent.
 */
package com.braribex.mytot.interactor.web.utils;

import com.android.volley.Response;

public class GsonRequestWithErrorProcessor<T> extends GsonRequest<T> {

    public GsonRequestWithErrorProcessor(String url, Class<T> clazz, Object request, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, clazz, request, listener, errorListener);
    }

    public GsonRequestWithErrorProcessor(String url, int method, Class<T> clazz, Object request, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, method, clazz, request, listener, errorListener);
    }
}
