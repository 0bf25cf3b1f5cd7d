/*
 * Shrinks a picture given by URI in two passes and writes it as JPEG to destFile. The first pass
 * reads only its size, and the second decodes at a power-of-two sample size before an exact scale.
 * compressFromUri drives both passes through decode, which picks file or content access by the
 * URI's scheme. Every failure returns false rather than throwing.
 */
package com.dalvaren.as.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dalvaren.as.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩: scales a photo down to fit Config.UpLoadImageWidth x UpLoadImageHeight (turned to
 * match a landscape photo) and writes it as JPEG. The source and the destination may be the same
 * file.
 */
public class ImageCompress {

    /**
     * Input for compressFromUri: uri is read, destFile is overwritten, and quality goes to
     * Bitmap.compress.
     */
    public static class CompressOptions {
        public Uri uri;
        public File destFile;
        public int quality = 80;
    }

    public boolean compressFromUri(Context context, CompressOptions options) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(context, options.uri, bounds);
            // A bounds pass that read nothing leaves the sizes unset, so any size that isn't
            // positive means the picture can't be read.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return false;
            }
            int maxWidth = Config.UpLoadImageWidth;
            int maxHeight = Config.UpLoadImageHeight;
            if (bounds.outWidth > bounds.outHeight) {
                maxWidth = Config.UpLoadImageHeight;
                maxHeight = Config.UpLoadImageWidth;
            }
            // A power of two keeps the decoded bitmap at most twice the wanted size.
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = 1;
            // Example with a 1000 by 750 box and a 4000 by 3000 photo: halves of 2000 by 1500 fit,
            // then quarters of 1000 by 750 fit, but eighths of 500 wide don't, so the sample size
            // stops at 4.
            while (bounds.outWidth / (decodeOptions.inSampleSize * 2) >= maxWidth
                    && bounds.outHeight / (decodeOptions.inSampleSize * 2) >= maxHeight) {
                decodeOptions.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(context, options.uri, decodeOptions);
            if (bitmap == null) {
                return false;
            }
            // The smaller ratio makes both sides fit; a bitmap already inside the box gives 1 or
            // more and is left as decoded.
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (scale < 1) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap can return the same object, which must not be recycled before
                // it is written.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            // The destination is opened only after both decodes, so a file compressed onto itself
            // is read whole before it is truncated.
            FileOutputStream out = new FileOutputStream(options.destFile);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, options.quality, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        // A null stream gives null, which the caller treats as failure.
        if ("file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath(), options);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
