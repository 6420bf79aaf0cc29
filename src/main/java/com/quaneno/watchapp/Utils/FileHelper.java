package com.quaneno.watchapp.Utils;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bytes to a file.
 */
public class FileHelper {

    /**
     * Replaces the file at path with data.
     */
    public static void writeFile(String path, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
