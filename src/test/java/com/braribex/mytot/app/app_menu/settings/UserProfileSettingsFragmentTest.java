/*
 * Drives the profile editor through the app menu and checks its two ways of reaching the photo
 * picker. In the first test the storage permission is granted up front, so a tap on the avatar
 * starts the picker directly. The picked PNG then goes through the real crop screen, and the edits
 * are applied. The test checks the server record, the user cache and the menu panel, which is
 * refreshed only when the editor's result is passed back to the main screen. The second test
 * starts without the permission and passes the grant through the permission callback.
 */
package com.braribex.mytot.app.app_menu.settings;

import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.openMenu;
import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.serverGet;
import static com.braribex.mytot.app.app_menu.AppMenuFragmentTest.text;
import static com.braribex.mytot.app.app_menu.settings.SettingsActivityTest.apply;
import static com.braribex.mytot.app.app_menu.settings.SettingsActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.MainActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The profile editor opened from the app menu's panel. The avatar preview decodes the cropped
 * file, which needs native graphics and so a Robolectric sandbox of its own.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserProfileSettingsFragmentTest extends AppTestBase {
    @Test
    public void editedNamesAndCroppedAvatarReachTheServerAndThePanel() throws IOException {
        signUp("profile-edit@example.com", "secret1");
        MainActivity main = openMenu();
        main.findViewById(R.id.profile_settings_btn).performClick();
        // Peeking leaves the started intent in place for next to consume, and keeps it so the
        // editor's result can be delivered back to the main screen at the end.
        Intent opened = shadowOf(main).peekNextStartedActivity();
        SettingsActivity settings = next(main, SettingsActivity.class);
        type(settings, R.id.input_first_name, "Ann");
        type(settings, R.id.input_last_name, "Lee");

        // The file sits in the app's cache dir, so the picker result can name it with a plain file
        // URI.
        File picked = new File(app.getCacheDir(), "picked.png");
        // A real PNG file, which the preview decodes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picked);
        // With the permission already held, the avatar tap starts the picker at once instead of
        // requesting the permission, which is the path the second test covers.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.profile_image).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the picker with the file's URI makes the editor launch the crop screen, which
        // is read back as the next activity started for a result.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        // The crop activity really runs on the forwarded intent, and its own result code and
        // intent are handed back, so the preview decodes a genuinely cropped file.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(settings).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // The menu prepared again, as a shown menu may be, keeps apply on for the pending changes.
        Menu menu = settings.getToolbar().getMenu();
        // The apply item appears and is enabled only after the menu is built and the edits are
        // registered, so the test waits on both.
        idleUntil(() -> menu.findItem(R.id.action_apply) != null && menu.findItem(R.id.action_apply).isEnabled());
        settings.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.action_apply).isEnabled());
        apply(settings);
        // The editor finishes only after the save completes, so the server and the cache are read
        // after that point.
        idleUntil(settings::isFinishing);
        String user = serverGet(app, "/user");
        assertTrue(user, user.contains("\"fullName\":\"Ann Lee\"") && user.contains("\"avatarUrl\""));
        assertEquals("Ann Lee", app.getUserCacheData().getFullName());

        // The panel on the main screen is refreshed only through this result, so the result code
        // is checked before it is forwarded with the peeked intent.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals("Ann Lee", text(main, R.id.name));
        assertEquals("profile-edit@example.com", text(main, R.id.email));
        assertEquals(View.VISIBLE, main.findViewById(R.id.email).getVisibility());
    }

    @Test
    public void grantingTheStoragePermissionOpensThePhotoPicker() {
        signUp("profile-permission@example.com", "secret1");
        MainActivity main = openMenu();
        main.findViewById(R.id.profile_settings_btn).performClick();
        SettingsActivity settings = next(main, SettingsActivity.class);
        settings.findViewById(R.id.profile_image).performClick();
        // Without a prior grant the tap asks for the permission instead of starting the picker.
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED. The shadow grant comes first,
        // so a re-check of the permission inside the callback also passes.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        assertEquals(Intent.ACTION_PICK, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
    }
}
