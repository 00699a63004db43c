/*
 * Test helper shared by the screen tests. It writes small blank JPEGs into the app's files folder
 * and inserts matching imagePath rows through SqliteHelper. It reads back an image's size without
 * decoding its pixels, and it polls a condition while running the main looper. Each insert opens
 * its own helper on the test application's context.
 */
package com.talmefen.oldphoto.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.talmefen.oldphoto.sqlite.SqliteHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Stored photos for the screens' tests, as the rest of the app would leave them. */
class Photos {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes a JPEG of the given size and stores a row with it as full and as clip image. */
    static File store(int modelNum, String folder, int width, int height) throws Exception {
        // The name depends only on the model number, so storing the same number twice overwrites
        // the file but adds a second row.
        File file = new File(context().getFilesDir(), "photo" + modelNum + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Only the size matters to the tests; the bitmap is blank.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        insert(modelNum, folder, file.getPath(), file.getPath());
        return file;
    }

    static void insert(int modelNum, String folder, String full, String clip) {
        ContentValues values = new ContentValues();
        values.put("ModelNum", modelNum);
        values.put("FoldersName", folder);
        values.put("FullImage", full);
        values.put("ClipImage", clip);
        new SqliteHelper(context()).getWritableDatabase().insert("imagePath", null, values);
    }

    static int[] size(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, which are -1 for a missing or unreadable file.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /** Runs the main looper, as worker threads and Glide post to it, until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 25 ms, about 5 seconds, so a condition that never holds fails the
        // test instead of hanging it.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Checked once more, so a condition that turned true during the last round still passes.
        assertTrue(condition.call());
    }
}
