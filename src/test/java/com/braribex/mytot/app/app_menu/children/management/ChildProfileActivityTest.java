/*
 * Tests ChildProfileActivity, the child editor reached from the chooser, against the stub server.
 * It reuses createChild and shown from MainActivityTest, and pickBirthday and pickAvatar from
 * CreateChildActivityTest. The first test follows the real path: the chooser starts the editor for
 * a result, the test builds that activity from the captured intent, edits and applies, and then
 * hands RESULT_OK back to MainActivity so the chooser's cached children pick up the change. The
 * second test starts the editor directly, with the child in the child_key extra, and checks the
 * name rule. The file-decoding shadow is registered because the avatar flow shows a picked file.
 */
package com.braribex.mytot.app.app_menu.children.management;

import static com.braribex.mytot.app.MainActivityTest.createChild;
import static com.braribex.mytot.app.MainActivityTest.shown;
import static com.braribex.mytot.app.app_menu.children.create.CreateChildActivityTest.pickAvatar;
import static com.braribex.mytot.app.app_menu.children.create.CreateChildActivityTest.pickBirthday;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.braribex.mytot.app.app_menu.children.create.CreateChildActivityTest;
import com.braribex.mytot.app.child_chooser.ChildChooserFragment;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.model.ChildListModel;
import com.braribex.mytot.model.ChildModel;
import com.google.android.material.textfield.TextInputLayout;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Editing a child's profile from the chooser's settings menu. */
@Config(shadows = CreateChildActivityTest.FileImageDecoder.class)
public class ChildProfileActivityTest extends AppTestBase {

    /**
     * Takes the first child the server lists; each test here creates exactly one.
     */
    private static ChildModel onServer() {
        return ((ChildListModel) await(l -> new ChildInteractor().getUserChildren(
                org.robolectric.RuntimeEnvironment.getApplication(), l))).getChildModels().get(0);
    }

    @Test
    public void nameBirthdayAndAvatarAreSavedAndTheChooserShowsThem() throws Exception {
        signUp("edit-child@example.com", "secret1");
        ChildModel child = createChild(app, "Old", "MOM");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChildChooserFragment chooser = (ChildChooserFragment) shown(main);
        // The chooser fills the app's children cache asynchronously, and the edit call below reads
        // entry 0 from it, so the test waits for that entry to exist.
        idleUntil(() -> app.getChildrenData().size() == 1);

        chooser.onEditChildProfileClick(app.getChildrenData().get(0));
        // Captures the intent the chooser started, so the editor runs with the same extras and the
        // result can later be routed back to that same request.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ChildProfileActivity screen = Robolectric.buildActivity(ChildProfileActivity.class, started.intent)
                .setup().get();
        ((EditText) screen.findViewById(R.id.input_name)).setText("New");
        pickBirthday(screen, 2019, 12, 1);
        pickAvatar(screen);
        // The assertion also checks that the apply item was found and that the activity handled
        // the click.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_apply));
        idleUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        ChildModel saved = onServer();
        assertEquals("New", saved.getName());
        assertEquals(new LocalDate(2019, 12, 1), saved.getBirthday());
        // Comparing with the avatar URL that createChild returned shows that a new upload replaced
        // it, not merely that some URL is present.
        assertNotEquals(child.getAvatarUrl(), saved.getAvatarUrl());
        // Robolectric does not deliver the result by itself, so the test passes RESULT_OK back;
        // only after that does the chooser's cache show the new name, which the wait below polls
        // for.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        idleUntil(() -> "New".equals(app.getChildrenData().get(0).getName()));
        assertEquals(saved.getAvatarUrl(), app.getChildrenData().get(0).getAvatarUrl());
    }

    @Test
    public void anEmptyNameIsRefusedAndANameAloneIsSaved() {
        signUp("edit-name@example.com", "secret1");
        ChildModel child = createChild(app, "Old", "MOM");
        Intent intent = new Intent(app, ChildProfileActivity.class).putExtra("child_key", child);
        ChildProfileActivity screen = Robolectric.buildActivity(ChildProfileActivity.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.input_name);

        name.setText("");
        shadowOf(screen).clickMenuItem(R.id.action_apply);
        // An empty name puts its error on the TextInputLayout, and the screen stays open.
        assertEquals(screen.getString(R.string.input_name_empty_error),
                ((TextInputLayout) screen.findViewById(R.id.name_layout_field)).getError().toString());
        assertFalse(screen.isFinishing());

        name.setText("Renamed");
        // The error is already cleared once the text changes, before apply is pressed again.
        assertNull(((TextInputLayout) screen.findViewById(R.id.name_layout_field)).getError());
        shadowOf(screen).clickMenuItem(R.id.action_apply);
        idleUntil(screen::isFinishing);
        assertEquals("Renamed", onServer().getName());
        // A save that changes only the name leaves the birthday on the server as it was when the
        // child was created.
        assertEquals(child.getBirthday(), onServer().getBirthday());
    }
}
