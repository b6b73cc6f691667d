package com.braribex.mytot.interactor.local.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps objects in files of the app's cache directory, written with Java serialization.
 */
public class CacheFileManagement {

    /**
     * Returns the object kept under fileName, or null when there is none or it cannot be read.
     */
    public static Object readObjectFromFile(Context context, String fileName) {
        File file = new File(context.getCacheDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(file))) {
            return inputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces the object kept under fileName. The object must be Serializable, or null, which is
     * read back as null.
     */
    public static void writeObjectToFile(Context context, String fileName, Object object) {
        File file = new File(context.getCacheDir(), fileName);
        file.getParentFile().mkdirs();
        try (ObjectOutputStream outputStream = new ObjectOutputStream(new FileOutputStream(file))) {
            outputStream.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the directory with everything in it.
     */
    public static void deleteCacheDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteCacheDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        directory.delete();
    }
}
