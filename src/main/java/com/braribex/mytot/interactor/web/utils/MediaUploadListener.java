/*
 * Receives a media upload's outcome as raw response bytes with status and headers, plus progress
 * as bytes written out of total size.
 */
package com.braribex.mytot.interactor.web.utils;

import cz.msebera.android.httpclient.Header;

public interface MediaUploadListener {
    void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    void onProgress(long bytesWritten, long totalSize);
}
