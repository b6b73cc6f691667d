/*
 * Starts the app from its launcher activity and follows it screen by screen. Each pass of the loop
 * looks for an activity that the current one has started, builds it from that intent and makes it
 * the current one. The loop ends once three seconds pass with no new start, and the last activity
 * built is the one described. activityClass turns a started intent's component name into the class
 * Robolectric needs.
 */
package com.braribex.mytot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test): launches the launcher activity with the launcher's
 * intent against the stub server, follows the activities that get started, then prints the screen
 * it ends on with its visible texts and saves a screenshot to target/app-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws IOException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashScreenActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // End of the quiet window: each new start pushes it three seconds on, so a splash that
        // starts another screen after 1.2 s keeps the loop running until at least 4.2 s.
        long quiet = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quiet) {
            idleUntil(() -> true);
            // Only starts made by the current activity are looked at; a taken intent leaves the
            // shadow's queue, so each start is followed once.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                System.out.println("started " + started.getComponent().getClassName());
                activity = Robolectric.buildActivity(activityClass(started), started).setup().get();
                quiet = System.currentTimeMillis() + 3000;
            }
            try {
                // The pause gives the stub server's answers time to come in between checks.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // Sized from the laid-out decor view; with 360 by 640 dp at xhdpi's factor of two, a
        // full-screen one is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a whole hidden subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
