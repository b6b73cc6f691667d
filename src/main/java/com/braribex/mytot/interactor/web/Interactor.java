package com.braribex.mytot.interactor.web;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.braribex.mytot.R;
import com.braribex.mytot.authentication.welcome.WelcomeActivity;
import com.braribex.mytot.interactor.web.utils.GsonRequestWithErrorProcessor;
import com.braribex.mytot.interactor.web.utils.InputStreamVolleyRequest;
import com.braribex.mytot.interactor.web.utils.MyTotHttpResponseCodes;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.interactor.web.utils.StringRequestWithHeaders;

import java.util.HashMap;

/**
 * Base of the web interactors. Every request goes through one Volley queue for the whole app and
 * carries the auth header made from the access token stored in the shared preferences.
 */
public class Interactor {

    /**
     * Built on the application context at the first request, so it outlives every screen.
     */
    private static RequestQueue requestQueue;

    /**
     * Send a JSON request: GET when body is null, POST with the body serialized by Gson otherwise.
     * The response is parsed into responseClass and handed to listener.onSuccess.
     * @param context any context, only its application context is kept
     * @param url the full url of the request
     * @param body the request object, or null for a GET
     * @param responseClass the class the response body is parsed into
     * @param listener the listener to notify when we have the response from the server
     */
    protected <T> void jsonRequest(Context context, String url, Object body, Class<T> responseClass,
                                   final ResultObjectListener listener) {
        GsonRequestWithErrorProcessor<T> request = new GsonRequestWithErrorProcessor<>(url, responseClass, body,
                new Response.Listener<T>() {
                    @Override
                    public void onResponse(T response) {
                        listener.onSuccess(response);
                    }
                }, getErrorListener(context, listener));
        request.setHeader(context.getString(R.string.auth_token_header_key), getAuthHeaderValue(context));
        addToRequestQueue(context, request);
    }

    /**
     * Send a GET request without body. The raw response text is handed to listener.onSuccess.
     * @param context any context, only its application context is kept
     * @param url the full url of the request
     * @param listener the listener to notify when we have the response from the server
     */
    protected void simpleRequest(Context context, String url, final ResultObjectListener listener) {
        StringRequestWithHeaders request = new StringRequestWithHeaders(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccess(response);
                    }
                }, getErrorListener(context, listener));
        request.setHeader(context.getString(R.string.auth_token_header_key), getAuthHeaderValue(context));
        addToRequestQueue(context, request);
    }

    /**
     * Download a file with a GET request. The raw bytes of the response are handed to
     * listener.onSuccess as a byte[].
     * @param context any context, only its application context is kept
     * @param url the full url of the file
     * @param listener the listener to notify when we have the response from the server
     */
    protected void downloadFileRequest(Context context, String url, final ResultObjectListener listener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put(context.getString(R.string.auth_token_header_key), getAuthHeaderValue(context));
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        listener.onSuccess(response);
                    }
                }, getErrorListener(context, listener), headers);
        addToRequestQueue(context, request);
    }

    /**
     * Open the welcome screen in a new task, clearing every other screen. The welcome screen wipes
     * the stored session. This is where a request answered with 401 leads.
     * @param context any context
     */
    public void startWelcomeActivity(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * A 401 sends the user to the welcome screen and is not passed to the listener. Any other
     * error reaches listener.onFailure, after a toast for a missing network or a timeout.
     */
    private Response.ErrorListener getErrorListener(Context context, final ResultObjectListener listener) {
        final Context appContext = context.getApplicationContext();
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null
                        && error.networkResponse.statusCode == MyTotHttpResponseCodes.UNAUTHORIZED) {
                    startWelcomeActivity(appContext);
                    return;
                }

                if (error instanceof NoConnectionError) {
                    Toast.makeText(appContext, appContext.getString(R.string.no_network_connection_error), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(appContext, appContext.getString(R.string.request_timeout_error), Toast.LENGTH_LONG).show();
                }
                listener.onFailure(error);
            }
        };
    }

    /**
     * The header value is the configured prefix followed by the stored access token.
     */
    private String getAuthHeaderValue(Context context) {
        String accessToken = context.getSharedPreferences(context.getString(R.string.shared_preferences_filekey),
                Context.MODE_PRIVATE).getString(context.getString(R.string.preferences_access_token), null);
        return context.getString(R.string.auth_token_header_value) + accessToken;
    }

    private static synchronized void addToRequestQueue(Context context, Request<?> request) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        requestQueue.add(request);
    }
}
