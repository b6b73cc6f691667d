/*
 * Callback for an asynchronous web call: one method takes a Volley error, the other an untyped
 * result.
 */
package com.braribex.mytot.interactor.web.utils;

import com.android.volley.VolleyError;

public interface ResultObjectListener {
    public void onFailure(VolleyError error);
    public void onSuccess(Object result);
}
