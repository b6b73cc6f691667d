package com.braribex.mytot.interactor.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.braribex.mytot.R;
import com.braribex.mytot.authentication.login.LoginActivity;
import com.braribex.mytot.custom_view.CircleTransform;
import com.braribex.mytot.interactor.web.utils.AvatarUploadListener;
import com.braribex.mytot.interactor.web.utils.GsonRequest;
import com.braribex.mytot.interactor.web.utils.MediaUploadListener;
import com.braribex.mytot.interactor.web.utils.MyTotHttpResponseCodes;
import com.braribex.mytot.interactor.web.utils.ResultObjectListener;
import com.braribex.mytot.model.ChildChallengeMediaModel;
import com.braribex.mytot.model.ChildChallengeModel;
import com.braribex.mytot.model.ChildModel;
import com.braribex.mytot.model.MediaListModel;
import com.braribex.mytot.model.MomentModel;
import com.braribex.mytot.model.UserModel;
import com.braribex.mytot.model.media.MediaModel;
import com.braribex.mytot.model.media.NoteModel;
import com.braribex.mytot.model.storage.StorageModel;
import com.braribex.mytot.model.utils.MediaType;
import com.braribex.mytot.model.utils.Profile;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Interactor for the actions that involve any sort of media, including any file transfers
 */

public class MediaInteractor<T> extends Interactor {

    private Context context;
    private AsyncHttpClient asyncHttpClient;
    /**
     * Holds the same single auth header the client gets. It is exposed through getAuthHeaders()
     * and is not read again inside this class.
     */
    private  Map<String, String> authHeaders = new HashMap();
    private String authTokenHeaderKey;
    private String authTokenHeaderValue;
    private RequestListener<GlideUrl, GlideDrawable> glideRequestListener;

    public MediaInteractor(Context context) {
        this(context, null);
    }

    /**
     * The access token is read from shared preferences only once, here. A token stored later is
     * not seen by this instance, so a fresh MediaInteractor is needed to send it. The header value
     * is the string-resource prefix followed by the token.
     */
    public MediaInteractor(Context context, AsyncHttpClient asyncHttpClient) {
        this.context = context;
        String accessToken = context.getSharedPreferences(context.getString(R.string.shared_preferences_filekey),
                Context.MODE_PRIVATE).getString(context.getString(R.string.preferences_access_token), null);
        authTokenHeaderKey = context.getString(R.string.auth_token_header_key);
        authTokenHeaderValue = context.getString(R.string.auth_token_header_value) + accessToken;

        authHeaders.put(authTokenHeaderKey,
                authTokenHeaderValue);

        // Shared by every Glide load here. A 401 from an image request sends the user to the
        // welcome screen instead of just showing the error drawable.
        glideRequestListener = new RequestListener<GlideUrl, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
                if (e != null && e.getCause() != null) {
                    // The cause is read as a VolleyError to reach the HTTP status of the failed
                    // image request.
                    VolleyError volleyError = (VolleyError) e.getCause();
                    NetworkResponse response = volleyError.networkResponse;
                    if (response != null) {
                        if (response.statusCode == MyTotHttpResponseCodes.UNAUTHORIZED) {
                            startWelcomeActivity(context);
                        }
                    }
                }
                // Returning false lets Glide go on with its default failure handling, so the
                // .error() drawable is still shown.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                // Returning false lets Glide set the resource on the target as usual.
                return false;
            }
        };

        if (asyncHttpClient == null) {
            // Arguments are fixNoHttpResponseException = false, HTTP port 8080 and HTTPS port
            // 8443. The auth header is added to the client once, so every request it sends carries
            // it.
            this.asyncHttpClient = new AsyncHttpClient(false, 8080, 8443);
            this.asyncHttpClient.addHeader(authTokenHeaderKey,
                    authTokenHeaderValue);
        } else {
            // A client passed in is used as given. No auth header is added to it here.
            this.asyncHttpClient = asyncHttpClient;
        }
    }

    public AsyncHttpClient getAsyncHttpClient() {
        return asyncHttpClient;
    }

    public Map<String, String> getAuthHeaders() {
        return authHeaders;
    }

    /**
     * Return an AsyncHttpResponseHandler we created in order to intercept the native behavior
     * for onFailure
     */
    private AsyncHttpResponseHandler getAsyncHttpResponseHandler (final MediaUploadListener listener) {
        // Forwards progress and success unchanged. A 401 redirects to the welcome screen and the
        // listener is not told, so onFailure never sees a 401.
        return new AsyncHttpResponseHandler() {
            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                listener.onProgress(bytesWritten, totalSize);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listener.onSuccess(statusCode, headers, responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                if(statusCode == MyTotHttpResponseCodes.UNAUTHORIZED) {
                    startWelcomeActivity(context);
                } else {
                    listener.onFailure(statusCode, headers, responseBody, error);
                }
            }
        };
    }

    /**
     * Upload any media file to the server
     * @param mediaType the MediaType of the file we are going to upload
     * @param mediaServerSite the server site where we must upload the file
     * @param params file parameters in a RequestParams object
     * @param listener the listener to notify when we have the response from the server
     */
    public void uploadMediaFile(MediaType mediaType, String mediaServerSite, RequestParams params, MediaUploadListener listener) {

        String uploadUrl = null;

        // Only VIDEO gets its own endpoint; every other MediaType is posted to the photo upload
        // url. A null mediaType throws NullPointerException in the switch.
        switch (mediaType) {
            case VIDEO:
                uploadUrl = mediaServerSite.concat(context.getString(R.string.upload_video_url));
                break;

            default:
                uploadUrl = mediaServerSite.concat(context.getString(R.string.upload_photo_url));
                break;
        }

        if (asyncHttpClient != null) {
            // Passing the context ties the request to it in AsyncHttpClient, so it can be
            // cancelled per context.
            asyncHttpClient.post(context, uploadUrl, params, getAsyncHttpResponseHandler(listener));
        }
    }

    /**
     * Upload any note to the server
     * @param note the note to upload
     * @param mediaServerSite the server site where we must upload the file
     * @param listener the listener to notify when we have the response from the server
     */
    public void uploadNote(NoteModel note, String mediaServerSite, ResultObjectListener listener) {

        String url = mediaServerSite.concat(context.getString(R.string.upload_note_url));

        // The note goes as a JSON body, and the reply is parsed as a MediaModel, not a NoteModel.
        jsonRequest(context, url, note, MediaModel.class, listener);
    }

    /**
     * Upload the media content requested by a particular child challenge to the server
     * @param childChallengeId the child's challenge id
     * @param mediaServerSite the server site where we must upload the file
     * @param params file parameters in a RequestParams object
     * @param listener the listener to notify when we have the response from the server
     */
    public void uploadChildChallengeMediaFile(int childChallengeId, String mediaServerSite, RequestParams params, MediaUploadListener listener) {

        String uploadUrl = mediaServerSite.concat(context.getString(R.string.upload_media_to_child_challenge_url, childChallengeId));

        if (asyncHttpClient != null) {
            asyncHttpClient.post(context, uploadUrl, params, getAsyncHttpResponseHandler(listener));
        }
    }

    /**
     * Delete a particular media file
     * @param media the MediaModel we want to delete
     * @param mediaServerSite the server site for that media
     * @param listener the listener to notify when we have the response from the server
     */
    public void deleteMedia(MediaModel media, String mediaServerSite, ResultObjectListener listener) {
        String url = mediaServerSite.concat(context.getString(R.string.delete_media_url, media.getId()));

        simpleRequest(context, url, listener);
    }

    /**
     * Edit the media privacy
     * @param mediaId the id of the media we want to change the access privacy
     * @param privacy the new privacy value to set for that media file
     * @param mediaServerSite the server site for that media
     * @param listener the listener to notify when we have the response from the server
     */
    public void editMediaPrivacy(int mediaId, String privacy, String mediaServerSite, ResultObjectListener listener) {
        String url = mediaServerSite.concat(context.getString(R.string.edit_media_privacy_url));

        // Only the id and the new privacy are set on the body model.
        MediaModel media = new MediaModel(mediaId);
        media.setPrivacyAccess(privacy);

        jsonRequest(context, url, media, MediaModel.class, listener);
    }

    /**
     * Edit the creation date for a particular media file
     * @param mediaId the id of the media we want to change the creation date
     * @param date the new date we want to set
     * @param mediaServerSite the media server site
     * @param listener the listener to notify when we have the response from the server
     */
    public void editMediaDate(int mediaId, DateTime date, String mediaServerSite, ResultObjectListener listener) {
        String url = mediaServerSite.concat(context.getString(R.string.edit_media_date_url));

        MediaModel media = new MediaModel(mediaId);

        // Only the id and the new date are set on the body model.
        media.setCreationDate(date);

        jsonRequest(context, url, media, MediaModel.class, listener);
    }

    /**
     * Edit the text of a note
     * @param noteModel the note to edit
     * @param mediaServerSite the media server site
     * @param listener the listener to notify when we have the response from the server
     */
    public void editNoteText(NoteModel noteModel, String mediaServerSite, ResultObjectListener listener) {
        String url = mediaServerSite.concat(context.getString(R.string.edit_note_text_url));

        jsonRequest(context, url, noteModel, MediaModel.class, listener);
    }

    public void getPhoto(String mediaServerSite, int photoId, ImageView imageView) {
        String getPhotoUrl = mediaServerSite + context.getString(R.string.get_photo_url, photoId);
        getMediaImage(getPhotoUrl, imageView);
    }

    public void getMediaThumbnail(String mediaServerSite, MediaModel media, ImageView imageView) {
        String getPhotoUrl = mediaServerSite + context.getString(R.string.get_media_thumbnail_url, media.getId());
        getMediaImage(getPhotoUrl, imageView);
    }

    /**
     * The returned Uri carries no auth header. Whatever plays it has to supply the header itself.
     */
    public Uri getVideoUri(String mediaServerSite, MediaModel media) {
        String getVideoUrl = mediaServerSite + context.getString(R.string.get_video_url, media.getId());
        return Uri.parse(getVideoUrl);
    }

    public void getChildChallengeMedia(String mediaServerSite, ChildChallengeMediaModel challengeMedia, ImageView imageView) {
        String getPhotoUrl = mediaServerSite + context.getString(R.string.get_child_challenge_media_url, challengeMedia.getId());
        getMediaImage(getPhotoUrl, imageView);
    }

    public void deleteChildChallengeMedia(String mediaServerSite, ChildChallengeMediaModel media, ResultObjectListener listener) {
        String deleteMediaUrl = mediaServerSite.concat(context.getString(R.string.delete_child_challenge_media_url, media.getId()));

        simpleRequest(context, deleteMediaUrl, listener);
    }

    /**
     * Glide does not use asyncHttpClient, so the auth header is attached to each image request
     * through LazyHeaders. RESULT keeps only the decoded and transformed image on disk, not the
     * original download.
     */
    private void getMediaImage(String url, ImageView imageView) {
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader(authTokenHeaderKey, authTokenHeaderValue).build());

        Glide.with(context).load(glideUrl)
                .listener(glideRequestListener)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .error(R.drawable.pandas_media_error)
                .into(imageView);
    }

    public void editChildProfile(ChildModel model, String mediaServerSite, String profileImagePath, AvatarUploadListener listener) {
        String url = mediaServerSite.concat(context.getString(R.string.edit_child_profile_url));
        // The cast to Class<T> is unchecked. The reply is parsed into ChildModel whatever T is.
        editProfile(url, profileImagePath, model, (Class<T>) ChildModel.class, listener);
    }

    public void editUserProfile(UserModel userModel, String mediaServerSite, String profileImagePath, AvatarUploadListener listener) {
        String url = mediaServerSite.concat(context.getString(R.string.edit_user_profile_url));
        // The cast to Class<T> is unchecked. The reply is parsed into UserModel whatever T is.
        editProfile(url, profileImagePath, userModel, (Class<T>) UserModel.class, listener);
    }

    /**
     * Compress the image to be uploaded as the profile picture and edit the profile of the user/child
     * This request is made manually (not using the jsonRequest from the Interactor base class)
     * because it is sent as a multipart/form-data request
     * @param url the url we must connect to
     * @param profileImagePath the path in the device of the profile picture
     * @param profileObject the user or child profile
     * @param returnClazz the class the response is parsed into
     * @param listener the listener to notify when we have the response from the server
     */
    private void editProfile(String url, String profileImagePath, Object profileObject, final Class<T> returnClazz, final AvatarUploadListener listener) {

        if (asyncHttpClient != null) {
            RequestParams params = new RequestParams();
            File imageFile = new File(profileImagePath);

            Bitmap.CompressFormat compressFormat = null;

            String fileName = imageFile.getName();

            //Looking for the file extension
            String fileExtension = fileName.substring(fileName.lastIndexOf('.') + 1);

            switch (fileExtension) {
                case "jpg":
                    compressFormat = Bitmap.CompressFormat.JPEG;
                    break;
                case "png":
                    compressFormat = Bitmap.CompressFormat.PNG;
                    break;
                default:
                    compressFormat = Bitmap.CompressFormat.JPEG;
                    break;
            }

            try {
                // Output is bounded to 320x160 at quality 30 and written under the app cache
                // directory. On IOException nothing is posted and the listener gets the failure.
                File compressedImage = new Compressor(context)
                        .setMaxWidth(320)
                        .setMaxHeight(160)
                        .setQuality(30)
                        .setCompressFormat(compressFormat)
                        .setDestinationDirectoryPath(context.getCacheDir().getPath() +
                                context.getString(R.string.compress_media_cache_folder))
                        .compressToFile(imageFile);
                params.put(context.getString(R.string.media_file_header), compressedImage);
            } catch (IOException e) {
                e.printStackTrace();
                listener.onFailure(0, null, e);
                return;
            }

            // The same Gson instance serialises the profile here and parses the reply below.
            String profileObjectJson = GsonRequest.GSON.toJson(profileObject);
            params.put(context.getString(R.string.profile_object_header), profileObjectJson);

            // Sent as multipart form data with the image file and the profile JSON as separate
            // parts. No context is passed, so this request is not tied to one for cancellation.
            asyncHttpClient.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // JsonHttpResponseHandler calls this overload only when the body parses as a
                    // JSON object.
                    listener.onSuccess(statusCode, headers, GsonRequest.GSON.fromJson(response.toString(), returnClazz));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Failures whose body parses as a JSON object, or that have none, reach this
                    // overload. A text, HTML or JSON array body is passed on here by the two
                    // overloads below.
                    if(statusCode == MyTotHttpResponseCodes.UNAUTHORIZED) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        // NEW_TASK is needed when context is not an Activity. CLEAR_TASK drops the
                        // back stack, so Back cannot return to the screens that got the 401.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(intent);
                    } else {
                        listener.onFailure(statusCode, headers, throwable);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });
        }
    }

    public void getAvatarImage(Profile profile, ImageView imageView) {
        // Nothing is loaded when the context is finishing or null, or when the profile is null.
        // The ImageView keeps its current content.
        if (isValidContextForGlide(context)) {
            if (profile != null) {
                String url = profile.getAvatarUrl();
                if (url != null) {
                    GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader(authTokenHeaderKey, authTokenHeaderValue).build());
                    Glide.with(context).load(glideUrl)
                            .listener(glideRequestListener)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .error(R.drawable.pandas_avatar_error)
                            .into(imageView);
                } else {
                    // Without an avatar url the profile's local default image is shown and no
                    // request is made.
                    imageView.setImageResource(profile.getDefaultProfile());
                }
            }
        }
    }

    public void getChildChallengeResult(ChildChallengeModel childChallenge, ResultObjectListener listener) {
        String url = childChallenge.getMediaServerSite().concat(
                context.getString(R.string.get_child_challenge_result_url,
                        childChallenge.getId(), childChallenge.getResultUrl()));

        downloadFileRequest(context, url, listener);
    }

    public void clearImageView(ImageView imageView) {
        Glide.clear(imageView);
    }

    /**
     * Blocks until the load finishes, so it must run off the main thread, where Glide's get()
     * refuses to wait. Returns null when the context is not usable, the load fails or the wait is
     * interrupted. The result is a 100x100 px circular bitmap. No listener is set, so a 401 here
     * does not redirect.
     */
    public Bitmap getAvatarBitmap(String url) {
        Bitmap result = null;
        if (isValidContextForGlide(context)) {
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader(authTokenHeaderKey, authTokenHeaderValue).build());
            try {
                result = Glide.with(context).load(glideUrl)
                        .asBitmap()
                        .transform(new CircleTransform(context))
                        .into(100, 100).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void getNotificationSystemImage(String mediaServerSite, String imageName, ImageView imageView) {
        if (isValidContextForGlide(context)) {
            String systemImageBaseUrl = context.getString(R.string.get_notification_system_image_url, imageName);
            getNotificationImage(mediaServerSite, systemImageBaseUrl, imageView);
        }
    }

    public void getNotificationCustomImage(String mediaServerSite, String imageName, ImageView imageView) {
        if (isValidContextForGlide(context)) {
            String customImageBaseUrl = context.getString(R.string.get_notification_custom_image_url, imageName);
            getNotificationImage(mediaServerSite, customImageBaseUrl, imageView);
        }
    }

    public void getNotificationImage(String mediaServerSite, String imageBaseUrl, ImageView imageView) {

        // A null site falls back to the release base url.
        if (mediaServerSite == null) {
            mediaServerSite = context.getString(R.string.base_url_release);
        }

        String url = mediaServerSite.concat(imageBaseUrl);
        GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader(authTokenHeaderKey, authTokenHeaderValue).build());

        Glide.with(context).load(glideUrl)
                .listener(glideRequestListener)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.pandas_share_easily)
                .into(imageView);
    }

    /**
     * A null context gives false, and so does an Activity that is finishing. Any other context,
     * such as the application context, gives true.
     */
    private boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always targets the release base url, not a per-child media site.
     */
    public void getMediaListByMoment(int childId, ArrayList<Integer> momentList, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        String getMediaListUrl = context.getString(R.string.get_media_list_by_moment_url);
        String url = baseUrl.concat(getMediaListUrl);

        // Constructor overloads differ only by argument order. (childId, list) here and (list,
        // childId) in getMediaListByTag fill different fields, so swapping them changes the query.
        MomentModel momentsModel = new MomentModel(childId, momentList);

        jsonRequest(context, url, momentsModel, MomentModel.class, listener);
    }

    public void getMediaListByTag(ArrayList<Integer> tagList, int childId, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        String getMediaListUrl = context.getString(R.string.get_media_list_by_tag_url);
        String url = baseUrl.concat(getMediaListUrl);

        MomentModel momentsModel = new MomentModel(tagList, childId);

        jsonRequest(context, url, momentsModel, MomentModel.class, listener);
    }

    public void getStorageInfo(String mediaServerSite, ResultObjectListener listener) {
        String getStorageListUrl = context.getString(R.string.get_storage_info_url);
        String url = mediaServerSite.concat(getStorageListUrl);

        // No body object is passed; only the url selects the data.
        jsonRequest(context, url, null, StorageModel.class, listener);
    }

    public void getMediaDataByChild(int childId, int page, ResultObjectListener listener) {
        String baseUrl = context.getString(R.string.base_url_release);
        String getChildMediaData = context.getString(R.string.get_child_media_data_url);
        String url = baseUrl.concat(getChildMediaData);
        // The page number travels in the JSON body, not in the url.
        MediaListModel mediaData = new MediaListModel(childId, page);
        jsonRequest(context, url, mediaData, MediaListModel.class, listener);
    }

}
