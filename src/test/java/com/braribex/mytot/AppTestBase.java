package com.braribex.mytot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import com.braribex.mytot.interactor.web.AuthenticationInteractor;
import com.braribex.mytot.interactor.web.utils.MediaUploadListener;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.AuthenticationModel;
import com.android.volley.VolleyError;
import com.google.firebase.FirebaseApp;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Runs the app's screens under Robolectric against the stub server, which starts once on the port
 * that the app's base_url_release names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected MyTotApp app;

    @Before
    public void startAppServices() {
        // One server for the JVM, whichever Robolectric sandbox starts it; another run on this
        // machine may hold the port for a while: wait for it.
        for (int tries = 0; System.getProperties().get("stub.server") == null; tries++) {
            try {
                System.getProperties().put("stub.server", StubServer.start(StubServer.DEFAULT_PORT));
            } catch (UncheckedIOException e) {
                if (tries > 900) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
        app = (MyTotApp) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        FirebaseApp.initializeApp(app);
    }

    /** Idles the main looper until the condition holds, as the answers of the server come in. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity that the given one starts and brings it up from its intent. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, started[0]);
        return controller.setup().get();
    }

    /** Runs one request of the app's interactors and waits for its answer; an error answer fails the test. */
    @SuppressWarnings("unchecked")
    protected static <T> T await(Consumer<ResultObjectListener> request) {
        Object[] answer = new Object[1];
        boolean[] done = new boolean[1];
        request.accept(new ResultObjectListener() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result;
                done[0] = true;
            }

            @Override
            public void onFailure(VolleyError error) {
                throw new AssertionError(error);
            }
        });
        idleUntil(() -> done[0]);
        return (T) answer[0];
    }

    /** Runs one upload of the app's MediaInteractor and waits for it; an answer other than 200 fails the test. */
    protected static void awaitUpload(Consumer<MediaUploadListener> upload) {
        int[] status = new int[1];
        upload.accept(new MediaUploadListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                status[0] = statusCode;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                status[0] = statusCode == 0 ? -1 : statusCode;
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
            }
        });
        idleUntil(() -> status[0] != 0);
        assertEquals(200, status[0]);
    }

    /**
     * Sends a request to the stub server as the app would, with the given access token (a POST of
     * JSON when a body is given), and returns its answer.
     */
    protected static String server(String path, String token, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    RuntimeEnvironment.getApplication().getString(R.string.base_url_release) + path).openConnection();
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs a new user up on the server through the app's own interactor and saves the session. */
    protected AuthenticationModel signUp(String email, String password) {
        AuthenticationModel result = await(l -> new AuthenticationInteractor().signUpByEmail(app, email, password, null, l));
        app.setUserAccessPreferences(result);
        return result;
    }
}
