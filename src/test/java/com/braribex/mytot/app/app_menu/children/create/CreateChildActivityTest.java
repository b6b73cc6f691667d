/*
 * Tests creating a child in CreateChildActivity against the stub server, and provides two helpers
 * that ChildProfileActivityTest also uses. pickAvatar walks the whole avatar flow: the tap on the
 * avatar, the storage permission grant, a picker result carrying a freshly written PNG from the
 * cache directory, and the crop screen run as a real activity whose result is fed back.
 * pickBirthday opens the date picker and confirms a date. The FileImageDecoder shadow, registered
 * through @Config, lets the picked file be decoded when the screen shows it. Assertions compare
 * the child as the server returns it, the app's cached children, the hand-off to the gallery and
 * the toasts for missing input.
 */
package com.braribex.mytot.app.app_menu.children.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.braribex.mytot.AppTestBase;
import com.braribex.mytot.R;
import com.braribex.mytot.app.moment_feed.interactor.media_upload.phone_gallery.GalleryActivity;
import com.braribex.mytot.interactor.web.ChildInteractor;
import com.braribex.mytot.model.ChildListModel;
import com.braribex.mytot.model.ChildModel;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

/** Creating a child: its data, the cropped avatar, the first-media step and the input checks. */
@Config(shadows = CreateChildActivityTest.FileImageDecoder.class)
public class CreateChildActivityTest extends AppTestBase {

    /**
     * On SDK 35 an ImageView given a file Uri decodes it through a file descriptor, which
     * Robolectric's legacy graphics leave undone; this reads the file as a stream instead.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Only this native entry point is replaced. The length and the animation flag are ignored
         * and the source is passed on, so decoding reads the file from the descriptor's current
         * position through an input stream.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source source) {
            return ImageDecoder_nCreateInputStream(new FileInputStream(fd), null, source);
        }
    }

    /**
     * Allows the storage permission that a tap on the avatar asks for, answers the photo picker
     * that follows with a picture, and the cropper stand-in with its own answer, as the phone would.
     */
    public static void pickAvatar(Activity screen) throws IOException {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ShadowActivity shadow = shadowOf(screen);
        screen.findViewById(R.id.profile_image).performClick();
        // The tap on the avatar must have asked for the write-storage permission; the assertion
        // fails if the last request names a different one.
        assertEquals(storage[0], shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric shows no permission dialog, so the grant is made on the shadow application
        // and the screen's callback is called by hand with PERMISSION_GRANTED; the picker intent
        // checked next is expected to follow from that callback.
        shadowOf(screen.getApplication()).grantPermissions(storage);
        screen.onRequestPermissionsResult(23, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        File picture = new File(screen.getCacheDir(), "picked.png");
        // A 20 by 20 RGB image is written with ImageIO, so the picker result points at a real,
        // decodable file Uri.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop intent the screen started is run as a real CropImageActivity, and whatever
        // result code and data it sets on its own are delivered back to the screen, as if a user
        // had finished cropping.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Picks a date in the birthday field's date picker. */
    public static void pickBirthday(Activity screen, int year, int month, int day) {
        screen.findViewById(R.id.input_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based while callers pass 1 to 12, so March, given as 3, is
        // set as 2.
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ChildListModel children() {
        // Reads the signed-in user's children from the server and blocks through await, so
        // assertions see what was stored rather than what the form shows.
        return (ChildListModel) await(l -> new ChildInteractor().getUserChildren(
                org.robolectric.RuntimeEnvironment.getApplication(), l));
    }

    @Test
    public void aChildIsCreatedWithItsCroppedAvatarAndTheLastStepLeadsToTheGallery() throws IOException {
        signUp("create@example.com", "secret1");
        CreateChildActivity screen = Robolectric.buildActivity(CreateChildActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_name)).setText("Lea");
        pickBirthday(screen, 2022, 3, 14);
        screen.findViewById(R.id.radio_girl).performClick();
        screen.findViewById(R.id.radio_dad).performClick();
        pickAvatar(screen);

        screen.findViewById(R.id.create_child_btn).performClick();
        // The test waits for UploadFirstMediaFragment to fill fragment_place before it reads
        // anything from the server.
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
                instanceof UploadFirstMediaFragment);
        // The new user has only this one child, so index 0 is the child just created.
        ChildModel created = children().getChildModels().get(0);
        assertEquals("Lea", created.getName());
        assertEquals(new LocalDate(2022, 3, 14), created.getBirthday());
        // Gender and relation are enums on the model; their names are compared with the radio
        // buttons chosen above, girl and dad.
        assertEquals("FEMALE", created.getGender().name());
        assertEquals("DAD", created.getUserFamilyRelation().name());
        assertNotNull(created.getAvatarUrl());
        // The server's avatar URL has to match the one in the app's cached children list, so the
        // upload reached both.
        assertEquals(created.getAvatarUrl(), app.getChildrenData().get(0).getAvatarUrl());

        screen.findViewById(R.id.upload_media_btn).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the child under the child_key extra, and comparing ids ties it to
        // the child the server created.
        assertEquals(created.getId(), ((ChildModel) gallery.getSerializableExtra("child_key")).getId());
    }

    @Test
    public void anAvatarSetOnceTheChildExistsIsUploadedForThatChild() throws IOException {
        signUp("create-avatar@example.com", "secret1");
        CreateChildActivity screen = Robolectric.buildActivity(CreateChildActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.input_name)).setText("Max");
        pickBirthday(screen, 2022, 5, 2);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.create_child_btn).performClick();
        idleUntil(() -> screen.getSupportFragmentManager().findFragmentById(R.id.fragment_place)
                instanceof UploadFirstMediaFragment);

        File picture = new File(screen.getCacheDir(), "avatar.png");
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", picture);
        // No avatar was picked before creation here, so setting one afterwards must upload it for
        // the existing child; the count of one below shows that no second child was made.
        screen.setChildAvatar(picture.getPath());
        idleUntil(() -> app.getChildrenData().stream().anyMatch(c -> c.getAvatarUrl() != null));
        assertEquals(1, children().getChildModels().size());
        assertNotNull(children().getChildModels().get(0).getAvatarUrl());
    }

    /**
     * The first screen has a birthday but no name and the second has a name but no birthday; each
     * shows its own toast, and the final server read shows that neither press created a child.
     */
    @Test
    public void anEmptyNameOrBirthdayIsRefusedBeforeAnyRequest() {
        signUp("create-checks@example.com", "secret1");
        CreateChildActivity screen = Robolectric.buildActivity(CreateChildActivity.class).setup().get();
        pickBirthday(screen, 2022, 3, 14);
        screen.findViewById(R.id.create_child_btn).performClick();
        assertEquals(screen.getString(R.string.input_child_name_empty_error), ShadowToast.getTextOfLatestToast());

        CreateChildActivity other = Robolectric.buildActivity(CreateChildActivity.class).setup().get();
        ((EditText) other.findViewById(R.id.input_name)).setText("Lea");
        other.findViewById(R.id.create_child_btn).performClick();
        assertEquals(other.getString(R.string.input_birthday_field_empty_error), ShadowToast.getTextOfLatestToast());
        assertTrue(children().getChildModels().isEmpty());
    }
}
