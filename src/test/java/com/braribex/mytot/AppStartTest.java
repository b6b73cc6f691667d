/*
 * Each case builds the splash screen from the launcher's intent and lets next wait for the
 * activity it starts, failing on any other class.
 */
package com.braribex.mytot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.child_chooser.ChildChooserFragment;
import com.braribex.mytot.authentication.welcome.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The app's start: the splash screen routes by the saved session. */
public class AppStartTest extends AppTestBase {

    private SplashScreenActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashScreenActivity.class.getName());
        return Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
    }

    @Test
    public void withoutASavedUserTheWelcomeScreenOpens() {
        next(launch(), WelcomeActivity.class);
    }

    @Test
    public void aSavedSessionIsRefreshedAndTheChildChooserOpens() {
        // signUp saves the new user's session in the app, so the splash screen finds it on start.
        signUp("start@example.com", "secret1");
        app.setNewNotificationsCount(0);
        MainActivity main = next(launch(), MainActivity.class);
        assertEquals("start@example.com", app.getCachedUsername());
        // The fragments may be added only after later looper work, so the looper is idled until a
        // chooser is among them; the next line then requires it to be the first.
        idleUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ChildChooserFragment));
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof ChildChooserFragment);
    }
}
