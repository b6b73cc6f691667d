/*
 * Callback pair for an avatar upload: a result object on success, or the status, headers and error
 * on failure.
 */
package com.braribex.mytot.interactor.web.utils;

import cz.msebera.android.httpclient.Header;

public interface AvatarUploadListener {
    void onSuccess(int statusCode, Header[] headers, Object object);

    void onFailure(int statusCode, Header[] headers, Throwable error);
}
