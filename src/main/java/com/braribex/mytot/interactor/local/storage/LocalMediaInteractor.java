package com.braribex.mytot.interactor.local.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The Interactor for media kept on the device: phone gallery files, drawables and the downloaded
 * child challenge results.
 */
public class LocalMediaInteractor {

    private Context context;

    public LocalMediaInteractor(Context context) {
        this.context = context;
    }

    /**
     * Show a local photo, or the first frame of a local video, in an image view
     * @param localPath the path of the file on the device
     * @param imageView the view to show it in
     */
    public void setImage(String localPath, ImageView imageView) {
        Glide.with(context)
                .load(new File(localPath))
                .into(imageView);
    }

    /**
     * Return a thumbnail of a local video
     * @param videoPath the path of the video on the device
     * @return the thumbnail, or null when no frame could be read
     */
    public Bitmap getVideoThumbnailBitmap(String videoPath) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    /**
     * Show a drawable in an image view, animated when it is a GIF
     * @param drawableId the drawable resource
     * @param imageView the view to show it in
     */
    public void setMediaFromDrawable(int drawableId, ImageView imageView) {
        Glide.with(context)
                .load(drawableId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    /**
     * Tell whether the result of a child challenge is already saved on the device
     * @param resultUrl the result url of the challenge, the key of the saved file
     */
    public boolean isChildChallengeResultExist(String resultUrl) {
        return getChildChallengeResultFile(resultUrl).exists();
    }

    /**
     * Save the downloaded result of a child challenge on the device
     * @param gif the bytes of the result GIF
     * @param resultUrl the result url of the challenge, the key of the saved file
     */
    public void saveChildChallengeResultGif(byte[] gif, String resultUrl) {
        try (FileOutputStream outputStream = new FileOutputStream(getChildChallengeResultFile(resultUrl))) {
            outputStream.write(gif);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the saved result of a child challenge, animated, in an image view
     * @param resultUrl the result url of the challenge, the key of the saved file
     * @param imageView the view to show it in
     */
    public void setChildChallengeResultGIF(String resultUrl, ImageView imageView) {
        Glide.with(context)
                .load(getChildChallengeResultFile(resultUrl))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(imageView);
    }

    /**
     * Return the file the result of a child challenge is saved in. It lies in the cache
     * directory, which the FileProvider shares.
     * @param resultUrl the result url of the challenge, the key of the saved file
     */
    public File getChildChallengeResultFile(String resultUrl) {
        return new File(context.getCacheDir(), resultUrl.replaceAll("[^A-Za-z0-9._-]", "_"));
    }
}
