package com.braribex.mytot.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Helpers shared by the account screens' tests: unique users, form input and plain server calls. */
public abstract class AccountTestBase extends AppTestBase {
    private static final AtomicInteger COUNT = new AtomicInteger();

    /** An e-mail that no other test has used. */
    protected static String uniqueEmail(String name) {
        return name + COUNT.incrementAndGet() + "." + System.nanoTime() + "@example.com";
    }

    /** Types the text into the EditText with the given id. */
    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** The error that the TextInputLayout with the given id shows, or null. */
    protected static String error(View root, int id) {
        CharSequence error = ((com.google.android.material.textfield.TextInputLayout) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Idles until the activity has started another one and returns its intent. */
    protected static Intent started(Activity from) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Asserts that the intent targets the given activity class. */
    protected static void assertTarget(Class<?> expected, Intent intent) {
        assertNotNull(intent.getComponent());
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Every text that a view tree shows. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The temporary password that the stub server last "mailed" to the user. The server is the one
     * object for the JVM that AppTestBase keeps, whichever Robolectric sandbox (class loader) made it.
     */
    protected static String lastMail(String username) {
        Object server = System.getProperties().get("stub.server");
        try {
            return (String) server.getClass().getMethod("lastMail", String.class).invoke(server, username);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The access token that the app has saved. */
    protected String savedToken() {
        return app.getSharedPreferences(app.getString(R.string.shared_preferences_filekey), 0)
                .getString(app.getString(R.string.preferences_access_token), null);
    }

    /**
     * Posts a JSON body to the stub server as the app would, with the given access token.
     * Returns the answer's JSON, or throws with the status code.
     */
    protected static JsonObject post(String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080" + path).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Authorization", "Bearer " + token);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                throw new HttpStatus(c.getResponseCode());
            }
            String text = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A status other than 200 from the stub server. */
    protected static final class HttpStatus extends RuntimeException {
        public final int code;

        HttpStatus(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
