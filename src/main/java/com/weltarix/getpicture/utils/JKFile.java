/*
 * Reads and writes files by path, returning null or false on failure, and lets the user pick a
 * file or a picture through a system activity. ChoiceFilePath and ChoicePicture build an intent
 * and pass it to startForResult. startForResult adds a SupportResultFragment, which receives the
 * activity result and hands it on once to a ResultCallback. Copying a content Uri and cutting a
 * picture then run on a new thread, and finishOnMain posts the resulting path to the listener on
 * the main looper. The only shared state is the lazily created main Handler. Output goes under
 * GetPublicCachePath's JKCache folder; camera shots go to the internal cache's JKCache/camera
 * folder.
 */
package com.weltarix.getpicture.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.weltarix.getpicture.bean.JKCutPictureData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * File helpers, and picking a file or a picture. Picks collect their own activity result through a
 * headless fragment, so callers need not forward onActivityResult; listeners run on the main
 * thread.
 */
public class JKFile {

    private static final String TAG = "JKFile";
    private static final String FRAGMENT_TAG = "JKFile.result";
    /**
     * SupportResultFragment ignores results that carry any other request code.
     */
    private static final int REQUEST_CODE = 0x4A4B;

    /**
     * Created on first use by mainHandler() and kept for every later post.
     */
    private static Handler mainHandler;

    public interface JKChoiceListener {
        void FinishChoice(String path);
    }

    /**
     * One activity result, on the main thread.
     */
    interface ResultCallback {
        void onResult(int resultCode, Intent data);
    }

    /**
     * True only for the read-write mounted state; a read-only mount gives false.
     */
    public static boolean IsSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the folders up to the last '/': a file path gets its parent, "a/b/" gets "a/b".
     */
    public static boolean CreateDir(String path) {
        if (path == null) {
            return false;
        }
        // For "/a/b/c.txt" this cuts at the last slash and creates "/a/b".
        int end = path.lastIndexOf('/');
        // No slash gives -1 and a leading-only slash gives 0; "c.txt" and "/c" both return false
        // without creating anything.
        if (end <= 0) {
            return false;
        }
        File dir = new File(path.substring(0, end));
        // A folder that already exists counts as success; otherwise the result is whether mkdirs
        // created it.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean AppendFile(String path, String text) {
        if (text == null) {
            return false;
        }
        return AppendFile(path, text.getBytes(Charset.forName("UTF-8")));
    }

    /**
     * Appends data, creating the file and its folders if missing.
     */
    public static boolean AppendFile(String path, byte[] data) {
        return write(path, data, true);
    }

    /**
     * Replaces the file's content with data.
     */
    public static boolean WriteFile(String path, byte[] data) {
        return write(path, data, false);
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] ReadBytes(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the length reported when the file is opened.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // The stream ended before that length was reached, for example because the file
            // shrank, so only the bytes actually read are returned.
            if (read < data.length) {
                byte[] shorter = new byte[read];
                System.arraycopy(data, 0, shorter, 0, read);
                return shorter;
            }
            return data;
        } catch (IOException e) {
            Log.e(TAG, "ReadBytes " + path, e);
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean DeleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        // A missing path returns false rather than counting as deleted.
        return file.exists() && file.delete();
    }

    /**
     * The app's external cache folder when there is one, else its internal cache; no trailing
     * slash.
     */
    public static String GetPublicCachePath(Context context) {
        File dir = null;
        if (IsSDCardAvailable()) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even while storage is mounted, so the internal cache
        // is the fallback.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Lets the user pick any file. A content Uri is copied into the cache, keeping its display
     * name (so "app.cfg" stays "app.cfg"); a file Uri gives its own path. Null when nothing is
     * picked or the copy fails.
     */
    public static void ChoiceFilePath(final Activity activity, final JKChoiceListener listener) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        final Context appContext = activity.getApplicationContext();
        startForResult(activity, intent, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                // A cancelled pick, or a result without data, reports null to the listener.
                final Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
                if (uri == null) {
                    finish(listener, null);
                    return;
                }
                // A file Uri already names a readable path, so it is handed back without a copy
                // and without a thread.
                if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                    finish(listener, uri.getPath());
                    return;
                }
                // The copy may be large, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // copyToCache runs on this worker thread; its path or null is posted back
                        // to the main thread.
                        finishOnMain(listener, copyToCache(appContext, uri));
                    }
                }, TAG).start();
            }
        });
    }

    /**
     * Takes a picture (type 1, camera) or picks one (type 0, album), centre-crops it to
     * nScaleX:nScaleY, scales it to nTargetWidth x nTargetHeight and hands back a .jpg path in the
     * cache, or null.
     */
    public static void ChoicePicture(Activity activity, int type, final JKCutPictureData cutData,
                                     final JKChoiceListener listener) {
        // Reports null to the listener at once, on the calling thread.
        if (activity == null) {
            finish(listener, null);
            return;
        }
        // The worker thread below uses the application context, not the activity.
        final Context appContext = activity.getApplicationContext();
        Intent intent;
        final File cameraFile;
        if (type == 1) {
            // The camera writes into a cache file shared through the FileProvider.
            cameraFile = new File(activity.getCacheDir(), "JKCache/camera/" + UUID.randomUUID().toString() + ".jpg");
            // The camera folder is created before the Uri is handed to the camera app.
            CreateDir(cameraFile.getAbsolutePath());
            Uri output;
            try {
                // getUriForFile throws IllegalArgumentException when the file is not under the
                // provider's configured paths; the pick then ends with null.
                output = FileProvider.getUriForFile(activity, ProviderUtil.getFileProviderName(activity), cameraFile);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "camera file is outside the FileProvider paths", e);
                finish(listener, null);
                return;
            }
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
            // These flags let the camera app write to the output Uri and read it back.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            cameraFile = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        startForResult(activity, intent, new ResultCallback() {
            @Override
            public void onResult(int resultCode, Intent data) {
                final Uri source;
                if (resultCode != Activity.RESULT_OK) {
                    source = null;
                } else if (cameraFile != null) {
                    // A camera shot is taken from cameraFile, not from data. A zero-length file
                    // counts as no picture.
                    source = cameraFile.length() > 0 ? Uri.fromFile(cameraFile) : null;
                } else {
                    source = data != null ? data.getData() : null;
                }
                if (source == null) {
                    // The unused camera file is removed on cancel as well as on an empty result.
                    if (cameraFile != null) {
                        cameraFile.delete();
                    }
                    finish(listener, null);
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // cutPicture writes a new file, so the camera file is deleted afterwards
                        // whether the cut succeeded or not.
                        String path = cutPicture(appContext, source, cutData);
                        if (cameraFile != null) {
                            cameraFile.delete();
                        }
                        finishOnMain(listener, path);
                    }
                }, TAG).start();
            }
        });
    }

    private static boolean write(String path, byte[] data, boolean append) {
        if (path == null || data == null) {
            return false;
        }
        // Parent folders are created first, so writing to a new nested path works.
        CreateDir(path);
        OutputStream out = null;
        try {
            // With append false the file is truncated and replaced; with append true the bytes are
            // added at the end.
            out = new FileOutputStream(path, append);
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "write " + path, e);
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void finish(JKChoiceListener listener, String path) {
        if (listener != null) {
            listener.FinishChoice(path);
        }
    }

    /**
     * Synchronized because finishOnMain calls this from worker threads, so two threads cannot both
     * create a Handler.
     */
    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void finishOnMain(final JKChoiceListener listener, final String path) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                finish(listener, path);
            }
        });
    }

    /**
     * Starts intent from a headless fragment added to activity, which receives the result and
     * removes itself. A missing handler for intent reports RESULT_CANCELED at once.
     */
    @SuppressWarnings("deprecation")
    private static void startForResult(Activity activity, Intent intent, ResultCallback callback) {
        // The cast requires the activity to be a FragmentActivity.
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SupportResultFragment fragment = new SupportResultFragment();
        fragment.callback = callback;
        // commitNow attaches the fragment synchronously, so it is attached when it starts the
        // intent on the next line.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        try {
            fragment.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no activity for " + intent, e);
            // With no app to handle the intent, the fragment is removed and the callback gets
            // RESULT_CANCELED at once, so the listener receives null.
            fm.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
            callback.onResult(Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * Headless support fragment holding one pending result. Retained, so a rotation while the
     * picker is open keeps the callback.
     */
    public static class SupportResultFragment extends android.support.v4.app.Fragment {
        ResultCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A retained instance survives the activity being recreated, so callback is still set
            // when the result arrives.
            setRetainInstance(true);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE) {
                return;
            }
            FragmentManager fm = getFragmentManager();
            if (fm != null) {
                fm.beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // The callback is cleared before it runs, so one fragment delivers at most one result.
            ResultCallback c = callback;
            callback = null;
            if (c != null) {
                c.onResult(resultCode, data);
            }
        }
    }

    /**
     * Copies uri into <cache>/JKCache/ChoiceFile/<display name>; the path, or null.
     */
    private static String copyToCache(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        String name = displayName(resolver, uri);
        // The name comes from the display name, so a later pick with the same name overwrites the
        // earlier copy.
        File dest = new File(GetPublicCachePath(context) + "/JKCache/ChoiceFile/" + name);
        CreateDir(dest.getAbsolutePath());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = resolver.openInputStream(uri);
            // openInputStream may return null; no file is written in that case.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until the stream ends.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return dest.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "copy " + uri, e);
            // The partly written copy is removed so a failed pick leaves no truncated file.
            dest.delete();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * The Uri's display name, else its last path part, made safe as a file name.
     */
    private static String displayName(ContentResolver resolver, Uri uri) {
        String name = null;
        Cursor cursor = null;
        try {
            // Asks the provider for its OpenableColumns.DISPLAY_NAME column. Failures only log a
            // warning and fall through to the Uri's own path.
            cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "no display name for " + uri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name != null) {
            // Keeps what follows the last '/' and turns ':' into '_'; "primary:Download/a.txt"
            // becomes "a.txt", and "doc:12" becomes "doc_12".
            name = name.substring(name.lastIndexOf('/') + 1).replace(':', '_');
        }
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
            // A timestamped name stands in when no usable name remains, so the copy never targets
            // the folder itself or its parent.
            name = "file_" + System.currentTimeMillis();
        }
        return name;
    }

    /**
     * Decodes source, centre-crops it to the cut aspect, scales it to the cut size and
     * writes a JPEG into the cache; the path, or null.
     */
    private static String cutPicture(Context context, Uri source, JKCutPictureData cut) {
        ContentResolver resolver = context.getContentResolver();
        InputStream in = null;
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size, without decoding any pixels.
            bounds.inJustDecodeBounds = true;
            in = resolver.openInputStream(source);
            BitmapFactory.decodeStream(in, null, bounds);
            // The bounds pass consumed the stream, so the source is opened again for the real
            // decode.
            close(in);
            // A source that is not a decodable image gives null.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }

            int targetW = cut != null ? cut.nTargetWidth : 0;
            int targetH = cut != null ? cut.nTargetHeight : 0;
            // Halve while the picture stays at least as big as the target either way round.
            int big = Math.max(bounds.outWidth, bounds.outHeight);
            int small = Math.min(bounds.outWidth, bounds.outHeight);
            int needBig = Math.max(targetW, targetH);
            int needSmall = Math.min(targetW, targetH);
            int sample = 1;
            // Example: a 4000x3000 picture with an 800x600 target gives needBig 800 and needSmall
            // 600. Sample 2 gives 2000/1500 and sample 4 gives 1000/750, both large enough. Sample
            // 8 gives 500, which is below 800, so the loop stops at 4. A target width of 0 leaves
            // sample at 1.
            while (needBig > 0 && big / (sample * 2) >= needBig && small / (sample * 2) >= needSmall) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = resolver.openInputStream(source);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            close(in);
            in = null;
            if (bitmap == null) {
                return null;
            }

            // Centre crop to nScaleX:nScaleY.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            Rect crop = new Rect(0, 0, w, h);
            if (cut != null && cut.nScaleX > 0 && cut.nScaleY > 0) {
                // The products are taken in long so that large sides times the scale values cannot
                // overflow int. A picture wider than the aspect is trimmed at the sides, a taller
                // one at the top and bottom.
                if ((long) w * cut.nScaleY > (long) h * cut.nScaleX) {
                    // Example: a 1000x750 bitmap at 1:1 is too wide, so cw = 750 and the crop runs
                    // from x 125 to 875.
                    int cw = (int) ((long) h * cut.nScaleX / cut.nScaleY);
                    crop.set((w - cw) / 2, 0, (w - cw) / 2 + cw, h);
                } else {
                    int ch = (int) ((long) w * cut.nScaleY / cut.nScaleX);
                    crop.set(0, (h - ch) / 2, w, (h - ch) / 2 + ch);
                }
            }
            // A target side of 0 keeps the cropped size on that side; otherwise the crop is
            // stretched to exactly outW by outH.
            int outW = targetW > 0 ? targetW : crop.width();
            int outH = targetH > 0 ? targetH : crop.height();
            Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // FILTER_BITMAP_FLAG smooths the scaling when the crop is drawn into the output size.
            canvas.drawBitmap(bitmap, crop, new Rect(0, 0, outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
            // Each bitmap is recycled once its pixels have been used.
            bitmap.recycle();

            // A new UUID name per cut, so results never overwrite each other.
            String path = GetPublicCachePath(context) + "/JKCache/picture/" + UUID.randomUUID().toString() + ".jpg";
            CreateDir(path);
            OutputStream os = new FileOutputStream(path);
            try {
                // JPEG quality 90 out of 100.
                out.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                close(os);
                out.recycle();
            }
            return path;
        } catch (Exception | OutOfMemoryError e) {
            Log.e(TAG, "cut " + source, e);
            return null;
        } finally {
            close(in);
        }
    }
}
