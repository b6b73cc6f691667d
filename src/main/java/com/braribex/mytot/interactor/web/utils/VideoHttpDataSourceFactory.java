/*
 * ExoPlayer factory that makes a new DefaultHttpDataSource on each call, each carrying the app's
 * authorization header. The header name and prefix are read from string resources through the
 * stored Context. The access token fixed at construction is appended to that prefix, so a changed
 * token needs a new factory.
 */
package com.braribex.mytot.interactor.web.utils;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.braribex.mytot.R;

public class VideoHttpDataSourceFactory extends HttpDataSource.BaseFactory {

    private final String userAgent;

    private final int connectTimeoutMillis;

    private final int readTimeoutMillis;

    private final boolean allowCrossProtocolRedirects;

    /**
     * Held only to read the two header strings each time a data source is made.
     */
    private Context context;

    private String accessToken;

    public VideoHttpDataSourceFactory(String userAgent, Context context, String accessToken) {
        // Defaults are DefaultHttpDataSource's own connect and read timeouts (8000 ms each), and
        // no redirects between http and https.
        this(userAgent, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, false, context, accessToken);
    }

    /**
     * Takes every setting the data sources get; the timeouts are in milliseconds, as
     * DefaultHttpDataSource expects.
     */
    public VideoHttpDataSourceFactory(String userAgent, int connectTimeoutMillis, int readTimeoutMillis,
                                      boolean allowCrossProtocolRedirects, Context context, String accessToken){
        this.userAgent = userAgent;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
        this.context=context;
        this.accessToken=accessToken;
    }

    @Override
    protected DefaultHttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaultRequestProperties) {
        // defaultRequestProperties is the factory's shared property set, so a property set on the
        // factory reaches every source made after that.
        DefaultHttpDataSource dataSource = new DefaultHttpDataSource(
                userAgent,
                connectTimeoutMillis,
                readTimeoutMillis,
                allowCrossProtocolRedirects,
                defaultRequestProperties
        );
        // Set after construction so it applies to every request this source opens; the value is
        // the resource prefix followed directly by the token, with no separator added here.
        dataSource.setRequestProperty(context.getString(R.string.auth_token_header_key), context.getString(R.string.auth_token_header_value)+accessToken);
        return dataSource;
    }
}
