/*
 * Robolectric tests of the crop screen. Each test stores rows, opens CroppActivity for one model
 * number, waits until the crop view shows an image, and then drives the keep and back buttons.
 * Rows 3 and 4 share photo2.jpg as their full image. Row 3's clip path has no file yet, in a
 * folder that exists; row 4's lies in a folder that is never made.
 */
package com.talmefen.oldphoto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.talmefen.oldphoto.R;

import me.pqpo.smartcropperlib.view.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CroppActivityTest {
    private File clip;
    private CroppActivity activity;

    @Before
    public void storePhotos() throws Exception {
        Photos.store(1, "trip", 40, 30);
        // Writes a 60 by 20 photo2.jpg and stores row 2; its file is reused as the full image of
        // rows 3 and 4.
        File full = Photos.store(2, "trip", 60, 20);
        clip = new File(Photos.context().getFilesDir(), "clip2.jpg");
        Photos.insert(3, "trip", full.getPath(), clip.getPath());
        Photos.insert(4, "trip", full.getPath(), new File(Photos.context().getFilesDir(), "missing/clip4.jpg").getPath());
    }

    private void open(int modelNum) throws Exception {
        Intent intent = new Intent(Photos.context(), CroppActivity.class).putExtra("model_number", modelNum);
        activity = Robolectric.buildActivity(CroppActivity.class, intent).setup().get();
        // Setup alone does not promise a drawable, so every test waits for one while running the
        // main looper.
        Photos.waitFor(() -> ((CropImageView) activity.findViewById(R.id.cropp_image)).getDrawable() != null);
    }

    @Test
    public void showsFullImageAndKeepWritesCrop() throws Exception {
        open(3);
        Drawable shown = ((CropImageView) activity.findViewById(R.id.cropp_image)).getDrawable();
        // The drawable has the full image's 60 by 20 size, since the clip file does not exist yet.
        assertEquals(60, shown.getIntrinsicWidth());
        assertEquals(20, shown.getIntrinsicHeight());

        activity.findViewById(R.id.finish_keep).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        ArrayList<View> message = new ArrayList<>();
        // Finds the waiting dialog's message by its text and requires it visible, so the dialog
        // must show its message.
        waiting.getWindow().getDecorView().findViewsWithText(message, activity.getString(R.string.waitMinute), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(View.VISIBLE, message.get(0).getVisibility());
        // Both the screen closing and the dialog going away are awaited; afterwards clip2.jpg must
        // exist with the full image's 60 by 20 size.
        Photos.waitFor(() -> activity.isFinishing() && !waiting.isShowing());
        assertArrayEquals(new int[]{60, 20}, Photos.size(clip));
    }

    @Test
    public void keepFailureShowsToastAndStays() throws Exception {
        open(4);
        activity.findViewById(R.id.finish_keep).performClick();
        // Writing into the folder that was never made fails, so the test waits for the failure
        // toast and the screen must stay open.
        Photos.waitFor(() -> activity.getString(R.string.cropped_picture_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeGivingUp() throws Exception {
        open(3);
        // First the negative button, which must leave the screen open for the second pass, then
        // the positive one, which must close it.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertFalse(activity.isFinishing());
            activity.findViewById(R.id.back_edit).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Runs what the button posted to the main looper before the next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        // Giving up leaves no clip file behind.
        assertFalse(clip.exists());
    }
}
