package com.quaneno.watchapp.Utils;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its files on external storage.
 */
public class FileManager {

    /**
     * The folder for images (the avatar), made if missing, ending with a separator.
     */
    public static String getSaveImagePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "watchapp" + File.separator + "image");
        dir.mkdirs();
        return dir.getPath() + File.separator;
    }
}
