/*
 * Converts between a Bitmap and Base64 text: one method compresses to JPEG and encodes the bytes,
 * and the other decodes the text and builds a Bitmap from the resulting bytes.
 */
package com.allaren.wheelview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class bitmapToBase64 {
    // Bitmap to 64
    public static String bitmapToBase64(Bitmap bitmap) {
        // Stays null when bitmap is null or an IOException is caught, so callers must handle a
        // null return.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // JPEG at quality 90 is lossy and has no alpha channel, so transparency does not
                // survive a round trip.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so repeating flush and close here
            // after the try block does no harm.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    // base64 to Bitmap
    public static Bitmap base64ToBitmap(String base64Data) {
        // Uses the same DEFAULT flag as the encoder, so its output decodes back. Base64.decode
        // throws IllegalArgumentException on malformed text, and decodeByteArray returns null if
        // the bytes are not a decodable image.
        byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
