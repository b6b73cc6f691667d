/*
 * Volley request that sends its body as JSON and parses the UTF-8 reply into a given class using
 * one shared Gson instance. The constructor serializes the body up front. Without an explicit
 * method, a null body means GET and any other body means POST. The registered adapters read and
 * write Joda DateTime and LocalDate as ISO strings. They also pick a concrete subclass for media,
 * notification and free-storage models from a type field in the JSON. Headers set through
 * setHeader replace the defaults.
 */
package com.braribex.mytot.interactor.web.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.media.NoteModel;
import com.braribex.mytot.model.media.PhotoModel;
import com.braribex.mytot.model.media.VideoModel;
import com.braribex.mytot.model.notifications.NotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.InfoImageNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.InfoTextNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.InviteRelativeNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.MediaUploadReminderNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.NewAppVersionNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.PollingNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.child_challenge.ChallengeReminderNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.child_challenge.NewChallengeResultNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.child_milestone.MilestoneCompleteNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.child_milestone.NewMilestoneNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.storage.GiftStorageNotificationModel;
import com.braribex.mytot.model.notifications.app_to_user.storage.InvitationStorageNotificationModel;
import com.braribex.mytot.model.notifications.child_to_user.MediaFileUploadNotificationModel;
import com.braribex.mytot.model.notifications.child_to_user.MediaNoteUploadNotificationModel;
import com.braribex.mytot.model.notifications.user_to_user.CommentNotificationModel;
import com.braribex.mytot.model.notifications.user_to_user.RelationAcceptNotificationModel;
import com.braribex.mytot.model.notifications.user_to_user.RelationDeleteNotificationModel;
import com.braribex.mytot.model.notifications.user_to_user.RelationRequestNotificationModel;
import com.braribex.mytot.model.storage.storage_space.free_space.FreeStorageSpaceModel;
import com.braribex.mytot.model.storage.storage_space.free_space.GiftStorageSpaceModel;
import com.braribex.mytot.model.storage.storage_space.free_space.InitialStorageSpaceModel;
import com.braribex.mytot.model.storage.storage_space.free_space.InvitationStorageSpaceModel;
import com.braribex.mytot.model.utils.FreeStorageSpaceType;
import com.braribex.mytot.model.utils.MediaType;
import com.braribex.mytot.model.utils.NotificationType;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class GsonRequest<T> extends JsonRequest<T> {

    /**
     * Static and shared by every request and by the nested deserializers. Adapters are registered
     * for the exact base types, not hierarchies, so a deserializer's GSON.fromJson call with a
     * subclass maps fields reflectively instead of re-entering itself. setDateFormat affects only
     * java.util.Date fields; the Joda types go through their own adapters.
     */
    public static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss Z")
            .registerTypeAdapter(DateTime.class, new DateTimeSerializer())
            .registerTypeAdapter(LocalDate.class, new LocalDateSerializer())
            .registerTypeAdapter(DateTime.class, new DateTimeDeserializer())
            .registerTypeAdapter(LocalDate.class, new LocalDateDeserializer())
            .registerTypeAdapter(MediaModel.class, new MediaDeserializer())
            .registerTypeAdapter(NotificationModel.class, new NotificationDeserializer())
            .registerTypeAdapter(FreeStorageSpaceModel.class, new StorageFreeSpaceDeserializer())
            .create();
    /**
     * Stays null until setHeader is first called; while it is null, getHeaders falls back to the
     * parent's headers.
     */
    protected Map<String, String> headers;
    // Gson type
    private Class<T> clazz;

    public GsonRequest(String url, int method, Class<T> clazz, Object request, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        // Body rule: null stays null, and a String is sent unchanged as ready-made JSON. Anything
        // else is serialized with GSON. Example: the string {"a":1} goes out as is, whereas toJson
        // would have turned it into a quoted, escaped string literal.
        super(method, url, request == null ? null : request instanceof String ? (String) request : GSON.toJson(request), listener, errorListener);
        this.clazz = clazz;
    }

    public GsonRequest(String url, Class<T> clazz, Object request,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // A null request selects GET; any non-null request selects POST.
        this(url, request == null ? Method.GET : Method.POST, clazz, request, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Custom headers replace the parent's headers outright instead of merging with them, so
        // once setHeader is used, every header the call needs must be added through it.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Always decodes as UTF-8, whatever charset the response declares.
            String json = new String(
                    response.data, "UTF-8");
            // The parsed object is delivered together with a cache entry built from the response
            // headers.
            return Response.success(
                    GSON.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this branch exists only to satisfy the checked
            // exception.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Malformed or mismatched JSON becomes a ParseError, so Volley delivers it to the
            // error listener instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }

    /**
     * This override and the three below only delegate to the parent and change nothing.
     */
    @Override
    protected Map<String, String> getPostParams() throws AuthFailureError {
        return super.getPostParams();
    }

    @Override
    public byte[] getPostBody() {
        return super.getPostBody();
    }

    /**
     * JsonRequest returns the constructor's body string encoded as UTF-8, or null when there is no
     * body.
     */
    @Override
    public byte[] getBody() {
        return super.getBody();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return super.getParams();
    }

    public void setHeader(String key, String value) {
        // The map is created lazily on first use; setting an existing key again overwrites its
        // value.
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }

    private static class StorageFreeSpaceDeserializer implements JsonDeserializer<FreeStorageSpaceModel> {

        @Override
        public FreeStorageSpaceModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // The field must be present and hold an exact FreeStorageSpaceType constant name. A
            // missing field makes get return null, so getAsString throws; an unknown name makes
            // valueOf throw IllegalArgumentException. Example: freeSpaceType "GIFT" yields a
            // GiftStorageSpaceModel.
            String freeSpaceType = json.getAsJsonObject().get("freeSpaceType").getAsString();
            switch (FreeStorageSpaceType.valueOf(freeSpaceType)) {
                case INITIAL:
                    return GSON.fromJson(json, InitialStorageSpaceModel.class);
                case GIFT:
                    return GSON.fromJson(json, GiftStorageSpaceModel.class);
                case INVITATION:
                    return GSON.fromJson(json, InvitationStorageSpaceModel.class);
                default:
                    return GSON.fromJson(json, FreeStorageSpaceModel.class);
            }
        }
    }

    private static class NotificationDeserializer implements JsonDeserializer<NotificationModel> {

        @Override
        public NotificationModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // Dispatches like the storage deserializer, keyed on notificationType, with one
            // subclass per listed constant. A new notification subclass is only produced once it
            // has a case here.
            String notificationType = json.getAsJsonObject().get("notificationType").getAsString();
            switch (NotificationType.valueOf(notificationType)) {
                case COMMENT:
                    return GSON.fromJson(json, CommentNotificationModel.class);
                case RELATION_REQUEST:
                    return GSON.fromJson(json, RelationRequestNotificationModel.class);
                case RELATION_ACCEPT:
                    return GSON.fromJson(json, RelationAcceptNotificationModel.class);
                case RELATION_DELETE:
                    return GSON.fromJson(json, RelationDeleteNotificationModel.class);
                case NEW_MEDIA_FILE:
                    return GSON.fromJson(json, MediaFileUploadNotificationModel.class);
                case NEW_MEDIA_NOTE:
                    return GSON.fromJson(json, MediaNoteUploadNotificationModel.class);
                case INVITE_RELATIVE:
                    return GSON.fromJson(json, InviteRelativeNotificationModel.class);
                case MEDIA_UPLOAD_REMINDER:
                    return GSON.fromJson(json, MediaUploadReminderNotificationModel.class);
                case TEXT_INFORMATION:
                    return GSON.fromJson(json, InfoTextNotificationModel.class);
                case IMAGE_INFORMATION:
                    return GSON.fromJson(json, InfoImageNotificationModel.class);
                case NEW_APP_VERSION:
                    return GSON.fromJson(json, NewAppVersionNotificationModel.class);
                case POLLING:
                    return GSON.fromJson(json, PollingNotificationModel.class);
                case CHILD_MILESTONE_COMPLETE:
                    return GSON.fromJson(json, MilestoneCompleteNotificationModel.class);
                case NEW_CHILD_MILESTONE:
                    return GSON.fromJson(json, NewMilestoneNotificationModel.class);
                case CHILD_CHALLENGE_REMINDER:
                    return GSON.fromJson(json, ChallengeReminderNotificationModel.class);
                case NEW_CHILD_CHALLENGE_RESULT:
                    return GSON.fromJson(json, NewChallengeResultNotificationModel.class);
                case INVITATION_STORAGE:
                    return GSON.fromJson(json, InvitationStorageNotificationModel.class);
                case GIFT_STORAGE:
                    return GSON.fromJson(json, GiftStorageNotificationModel.class);
                default:
                    return GSON.fromJson(json, NotificationModel.class);
            }
        }
    }

    private static class MediaDeserializer implements JsonDeserializer<MediaModel> {

        @Override
        public MediaModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

            // Same presence and exact-name rules on mediaType; for example "VIDEO" yields a
            // VideoModel.
            String mediaType = json.getAsJsonObject().get("mediaType").getAsString();
            switch (MediaType.valueOf(mediaType)) {
                case PHOTO:
                    return GSON.fromJson(json, PhotoModel.class);
                case VIDEO:
                    return GSON.fromJson(json, VideoModel.class);
                case NOTE:
                    return GSON.fromJson(json, NoteModel.class);
                default:
                    return GSON.fromJson(json, MediaModel.class);
            }
        }
    }


    private static class LocalDateSerializer implements JsonSerializer<LocalDate> {
        @Override
        public JsonElement serialize(LocalDate src, Type typeOfSrc, JsonSerializationContext context) {
            // LocalDate.toString gives ISO yyyy-MM-dd, the same text the LocalDate constructor in
            // LocalDateDeserializer parses back.
            return new JsonPrimitive(src.toString());
        }
    }

    private static class LocalDateDeserializer implements JsonDeserializer<LocalDate> {
        @Override
        public LocalDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return new LocalDate(json.getAsJsonPrimitive().getAsString());
        }
    }

    private static class DateTimeSerializer implements JsonSerializer<DateTime> {
        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            // DateTime.toString writes full ISO-8601 with milliseconds and offset, which
            // DateTimeDeserializer reads back.
            return new JsonPrimitive(src.toString());
        }
    }

    private static class DateTimeDeserializer implements JsonDeserializer<DateTime> {
        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // The parsed instant is kept, but the resulting DateTime uses the default zone, not
            // the offset written in the text.
            return new DateTime(json.getAsJsonPrimitive().getAsString());
        }
    }
}
