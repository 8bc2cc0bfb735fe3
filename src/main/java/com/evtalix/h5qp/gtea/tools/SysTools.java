/*
 * Loads a bitmap from a file path and encodes a bitmap as PNG bytes.
 */
package com.evtalix.h5qp.gtea.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SysTools {
    public static Bitmap getImageFromFile(String path) {
        // A missing file gives null before decoding; a file that cannot be decoded also gives
        // null, so callers must check.
        if (!new File(path).exists()) return null;
        return BitmapFactory.decodeFile(path);
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Recycled only after compress has filled out, so the bytes stay valid, but bmp is
        // unusable afterwards.
        if (needRecycle) bmp.recycle();
        return out.toByteArray();
    }
}
