package com.quaneno.watchapp.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an image for the avatar and turns it back into JPEG bytes.
 */
public class ImageFactory {
    private static final int MAX_SIDE = 800;

    /**
     * Decodes the image at uri. With compress, it is read at a power-of-two scale whose longer
     * side is at most 800 px. Gives null when the image cannot be read.
     */
    public static Bitmap getBitmapFormUri(Context context, Uri uri, boolean compress) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            if (compress) {
                options.inJustDecodeBounds = true;
                InputStream bounds = context.getContentResolver().openInputStream(uri);
                BitmapFactory.decodeStream(bounds, null, options);
                bounds.close();
                int side = Math.max(options.outWidth, options.outHeight);
                options.inSampleSize = 1;
                while (side / options.inSampleSize > MAX_SIDE) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
            }
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap as JPEG bytes at quality 90.
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
