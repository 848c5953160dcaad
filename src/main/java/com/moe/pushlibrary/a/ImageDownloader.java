package com.moe.pushlibrary.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.moengage.core.Logger;
import com.moengage.core.MoEUtils;

import java.io.InputStream;
import java.net.URL;

public class ImageDownloader {

    private static final String TAG = "PushBase_4.3.00_ImageDownloader";

    /**
     * Downloads the image at the url. Returns null for an empty url or when the download or
     * decoding fails.
     */
    public static Bitmap downloadBitmap(String url) {
        if (MoEUtils.isEmptyString(url)) {
            return null;
        }
        try (InputStream inputStream = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            Logger.e(TAG + " downloadBitmap() : ", e);
        }
        return null;
    }
}
