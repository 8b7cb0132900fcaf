/*
 * Stand-in for top.zibin.luban.Luban (Luban image compression library), written for this project
 * from the app's own calls (model/LuBanModelImp.kt). It really compresses: the image behind the Uri
 * is decoded, scaled down when its longer side is over MAX_SIDE pixels, and written as a JPEG with
 * a new name into the target directory. launch() calls onStart() at once, does the work, and posts
 * onSuccess(file) or onError(e) to the main looper.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private final Uri source;
    private final String targetDir;
    private final OnCompressListener listener;

    private Luban(Builder builder) {
        this.context = builder.context;
        this.source = builder.source;
        this.targetDir = builder.targetDir;
        this.listener = builder.listener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    private void launch() {
        if (listener != null) listener.onStart();
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // Compression runs on the calling thread before launch() returns, unlike Luban, which
            // does the work on a background executor; here only onSuccess and onError are posted
            // to the main looper, so a call from the main thread blocks it.
            final File result = compress();
            main.post(() -> {
                if (listener != null) listener.onSuccess(result);
            });
        } catch (final Throwable e) {
            main.post(() -> {
                if (listener != null) listener.onError(e);
            });
        }
    }

    private File compress() throws IOException {
        byte[] data = readSource();

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + source);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (longer / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) throw new IOException("cannot decode image: " + source);

        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > MAX_SIDE) {
            float scale = (float) MAX_SIDE / side;
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            if (scaled != bitmap) bitmap.recycle();
            bitmap = scaled;
        }

        // A targetDir that was never set makes this throw, and the failure reaches onError, unlike
        // Luban, which falls back to the app's cache directory when no target is given.
        File dir = new File(targetDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create directory " + dir);
        File out = new File(dir, System.currentTimeMillis() + "" + new Random().nextInt(1000) + ".jpg");
        OutputStream stream = new FileOutputStream(out);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("cannot write " + out);
            }
        } finally {
            stream.close();
            bitmap.recycle();
        }
        return out;
    }

    /** The image's bytes, read through the content resolver. */
    private byte[] readSource() throws IOException {
        InputStream in = context.getContentResolver().openInputStream(source);
        if (in == null) throw new IOException("cannot open " + source);
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    public static class Builder {
        private final Context context;
        private Uri source;
        private String targetDir;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(Uri uri) {
            this.source = uri;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            new Luban(this).launch();
        }
    }
}
