/*
 * Feeds JSON straight to GsonRequest.parseNetworkResponse, with no request queue, and checks the
 * typed models that come back. Media, notification and free-space items are each built as the
 * subclass named by a type field in the item. Joda DateTime and LocalDate values are written as
 * ISO text and read back to the same instant or day. Cut-off JSON must come back as an error
 * response, not a thrown exception.
 */
package com.braribex.mytot.interactor.web.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.media.NoteModel;
import com.braribex.mytot.model.media.PhotoModel;
import com.braribex.mytot.model.media.VideoModel;
import com.braribex.mytot.model.notifications.NotificationListModel;
import com.braribex.mytot.model.notifications.app_to_user.child_milestone.MilestoneCompleteNotificationModel;
import com.braribex.mytot.model.notifications.user_to_user.CommentNotificationModel;
import com.braribex.mytot.model.storage.StorageModel;
import com.braribex.mytot.model.storage.storage_space.free_space.GiftStorageSpaceModel;
import com.braribex.mytot.model.storage.storage_space.free_space.InitialStorageSpaceModel;

import java.nio.charset.StandardCharsets;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The JSON rules of GsonRequest: polymorphic types by their type field, Joda dates both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GsonRequestJsonTest {

    /**
     * The null argument and empty listeners are enough because only parsing runs; the body is
     * UTF-8 bytes with no headers.
     */
    private static <T> Response<T> parse(Class<T> clazz, String json) {
        GsonRequest<T> request = new GsonRequest<>("http://localhost/", clazz, null, r -> { }, e -> { });
        return request.parseNetworkResponse(new NetworkResponse(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void mediaItemsAreBuiltByTheirMediaType() {
        // Each item carries only its own type's fields, and the array order is kept in the result.
        MomentModel moment = parse(MomentModel.class, "{\"id\":5,\"mediaModels\":["
                + "{\"id\":1,\"mediaType\":\"PHOTO\",\"creationDate\":\"2024-05-01T10:00:00.000Z\"},"
                + "{\"id\":2,\"mediaType\":\"VIDEO\",\"videoDuration\":3725000},"
                + "{\"id\":3,\"mediaType\":\"NOTE\",\"noteText\":\"first steps\"}]}").result;
        assertTrue(moment.getMediaModels().get(0) instanceof PhotoModel);
        // 3725000 is read unchanged into a Long video duration.
        assertEquals(Long.valueOf(3725000), ((VideoModel) moment.getMediaModels().get(1)).getVideoDuration());
        assertEquals("first steps", ((NoteModel) moment.getMediaModels().get(2)).getNoteText());
        DateTime date = moment.getMediaModels().get(0).getCreationDate();
        // The Z suffix marks UTC, so the parsed value must equal 10:00 UTC in millis, whatever the
        // device's zone.
        assertEquals(new DateTime(2024, 5, 1, 10, 0, DateTimeZone.UTC).getMillis(), date.getMillis());
    }

    @Test
    public void notificationsAreBuiltByTheirNotificationType() {
        // COMMENT and CHILD_MILESTONE_COMPLETE select different subclasses within one list.
        NotificationListModel list = parse(NotificationListModel.class, "{\"notificationModels\":["
                + "{\"id\":1,\"notificationType\":\"COMMENT\",\"viewedState\":false},"
                + "{\"id\":2,\"notificationType\":\"CHILD_MILESTONE_COMPLETE\",\"viewedState\":true}],"
                + "\"loadComplete\":true}").result;
        assertTrue(list.getNotificationModels().get(0) instanceof CommentNotificationModel);
        assertTrue(list.getNotificationModels().get(1) instanceof MilestoneCompleteNotificationModel);
    }

    @Test
    public void freeSpaceIsBuiltByItsFreeSpaceType() {
        // The free-space items sit two levels down; INITIAL and GIFT pick the subclass.
        StorageModel storage = parse(StorageModel.class, "{\"currentPhotoStorageSize\":10,"
                + "\"currentVideoStorageSize\":20,\"userStorageSpaceModel\":{\"freeStorageSpaceModels\":["
                + "{\"id\":1,\"freeSpaceType\":\"INITIAL\",\"storageSize\":1000},"
                + "{\"id\":2,\"freeSpaceType\":\"GIFT\",\"storageSize\":500}]}}").result;
        assertTrue(storage.getUserStorageSpaceModel().getFreeStorageSpaceModels().get(0) instanceof InitialStorageSpaceModel);
        assertTrue(storage.getUserStorageSpaceModel().getFreeStorageSpaceModels().get(1) instanceof GiftStorageSpaceModel);
    }

    @Test
    public void jodaDatesAreWrittenAsIsoTextAndReadBack() {
        MomentModel moment = new MomentModel();
        DateTime time = new DateTime(2023, 12, 31, 23, 59, DateTimeZone.UTC);
        moment.setFirstListServerResponseTime(time);
        // The shared GSON instance is used directly, without a request.
        String json = GsonRequest.GSON.toJson(moment);
        // A UTC DateTime is written with milliseconds and a Z; the JSON text is the failure
        // message.
        assertTrue(json, json.contains("\"2023-12-31T23:59:00.000Z\""));
        assertEquals(time.getMillis(), GsonRequest.GSON.fromJson(json, MomentModel.class)
                .getFirstListServerResponseTime().getMillis());
        // LocalDate is written as a plain date string; 29 February 2020 checks the round trip on a
        // day found only in leap years.
        assertEquals("\"2020-02-29\"", GsonRequest.GSON.toJson(new LocalDate(2020, 2, 29)));
        assertEquals(new LocalDate(2020, 2, 29), GsonRequest.GSON.fromJson("\"2020-02-29\"", LocalDate.class));
    }

    @Test
    public void malformedAnswerIsAParseError() {
        // The text stops after "id":, so parsing fails and the Response carries a ParseError in
        // its error field.
        assertTrue(parse(MomentModel.class, "{\"id\":").error instanceof ParseError);
    }
}
