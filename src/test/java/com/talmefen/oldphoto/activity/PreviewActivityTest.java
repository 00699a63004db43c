/*
 * Robolectric tests of the preview screen. Setup stores three photos in folder trip, with model
 * numbers 30, 10 and 20 and sizes 40 by 30, 50 by 20 and 60 by 30. It also stores one photo in
 * folder alone. Each test opens the screen on a folder and start position and then drives its
 * buttons. The helpers lay out the list to read an item's rotation, answer the latest dialog and
 * run the main looper, and ask SqliteOperation whether a row remains. Positions follow storing
 * order, so position 1 is model 10.
 */
package com.talmefen.oldphoto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.Glide;
import com.talmefen.oldphoto.R;
import com.talmefen.oldphoto.sqlite.SqliteOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * The edit tools, shown only in edit mode.
     */
    private static final int[] TOOLS = {R.id.content, R.id.cut, R.id.filter, R.id.delete, R.id.share};
    private File[] files;
    private ActivityController<PreviewActivity> controller;
    private PreviewActivity activity;

    @Before
    public void storeFolder() throws Exception {
        // Stored out of number order so that rowid order, not the model number, decides positions:
        // 30, then 10, then 20.
        files = new File[]{Photos.store(30, "trip", 40, 30), Photos.store(10, "trip", 50, 20),
                Photos.store(20, "trip", 60, 30)};
        // Model 40 is alone in its folder, for the one-photo case.
        Photos.store(40, "alone", 40, 30);
    }

    private void open(String folder, int position) {
        Intent intent = new Intent(Photos.context(), PreviewActivity.class)
                .putExtra("folders_name", folder).putExtra("position", position);
        controller = Robolectric.buildActivity(PreviewActivity.class, intent);
        activity = controller.get();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // 0x20000 reads as OpenGL ES 2.0, with the major version in the upper 16 bits; it is set
        // between building and setup, so it is in place when onCreate runs.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        controller.setup();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        assertTrue(view(id).performClick());
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.preview_recycle);
    }

    private float itemRotation(int position) {
        RecyclerView list = list();
        // Measures and lays out the list at 480 by 800 so that holders exist; without a layout
        // pass the lookup below may find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.grid_image).getRotation();
    }

    private void assertArrows(float last, float next) {
        // Alpha 1 marks an arrow that can be used and 0.4 one with no photo that way; the delta of
        // 0 demands exact values.
        assertEquals(last, view(R.id.last_img).getAlpha(), 0f);
        assertEquals(next, view(R.id.next_img).getAlpha(), 0f);
    }

    private void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean stored(int modelNum) {
        return !new SqliteOperation(activity).getBorDataModel("imagePath", "ModelNum = ?", new String[]{"" + modelNum}).isEmpty();
    }

    @Test
    public void opensFolderAtPositionAndStepsThroughIt() {
        open("trip", 1);
        assertEquals(3, list().getAdapter().getItemCount());
        assertArrows(1f, 1f);
        click(R.id.next_img);
        assertArrows(1f, 0.4f);
        // A step past the last photo must keep position 2: the single step back then gives
        // position 1 with both arrows lit, and another reaches position 0.
        click(R.id.next_img);
        click(R.id.last_img);
        assertArrows(1f, 1f);
        click(R.id.last_img);
        assertArrows(0.4f, 1f);

        // With one photo both arrows are dimmed from the start.
        open("alone", 0);
        assertArrows(0.4f, 0.4f);
    }

    @Test
    public void editRotatesAndCompleteWritesTurnedClip() throws Exception {
        open("trip", 1);
        click(R.id.edit_imagePath);
        // Edit mode: the button reads complete, the back arrow hides and every tool shows.
        assertEquals(activity.getString(R.string.complete), ((Button) view(R.id.edit_imagePath)).getText().toString());
        assertEquals(View.GONE, view(R.id.last_img).getVisibility());
        for (int tool : TOOLS) {
            assertEquals(View.VISIBLE, view(tool).getVisibility());
        }
        // The content tool turns the current photo by 90 degrees, seen on its item.
        click(R.id.content);
        assertEquals(90f, itemRotation(1), 0f);

        click(R.id.edit_imagePath);
        assertEquals(activity.getString(R.string.edit), ((Button) view(R.id.edit_imagePath)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.next_img).getVisibility());
        for (int tool : TOOLS) {
            assertEquals(View.GONE, view(tool).getVisibility());
        }
        // Leaving edit mode writes the turned clip, so model 10's 50 by 20 file becomes 20 by 50.
        Photos.waitFor(() -> Arrays.equals(new int[]{20, 50}, Photos.size(files[1])));
        // Reloaded from the database: the written file is no longer turned on screen.
        Photos.waitFor(() -> itemRotation(1) == 0f);
        // A photo that was not turned keeps its file: model 30's stays 40 by 30.
        assertArrayEquals(new int[]{40, 30}, Photos.size(files[0]));
    }

    @Test
    public void cutOpensCropForCurrentPhotoAndResumeReloads() {
        open("trip", 1);
        click(R.id.edit_imagePath);
        click(R.id.cut);
        // Cut passes the current photo's model number, 10 at position 1, not the position.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CroppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(10, started.getIntExtra("model_number", 0));

        Photos.insert(50, "trip", files[0].getPath(), files[0].getPath());
        // A row added while the screen is paused appears after resume, so resuming reads the
        // folder again and 3 items become 4.
        controller.pause().resume();
        assertEquals(4, list().getAdapter().getItemCount());
    }

    @Test
    public void deleteAsksThenDeletesCurrentRow() {
        open("trip", 1);
        click(R.id.edit_imagePath);
        click(R.id.delete);
        // The negative answer keeps the row and the screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(stored(10));
        assertFalse(activity.isFinishing());

        click(R.id.delete);
        // The positive answer deletes only the current row, model 10, and closes the screen; model
        // 30 stays.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(stored(10));
        assertTrue(stored(30));
        assertTrue(activity.isFinishing());

        // A row that is already gone deletes nothing, and the screen stays.
        open("trip", 0);
        // The screen still lists model 30 at position 0 from when it opened, but this removes its
        // row first.
        new SqliteOperation(activity).accurateDeletOrder("imagePath", "ModelNum = ?", new String[]{"30"});
        click(R.id.edit_imagePath);
        click(R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareSendsClipFile() {
        open("trip", 2);
        click(R.id.edit_imagePath);
        click(R.id.share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("image/*", sent.getType());
        // The stream is a one-element list with a file URI of the clip path; position 2 is model
        // 20, whose clip is photo20.jpg.
        assertEquals(Arrays.asList(Uri.fromFile(files[2])), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backAsksOnlyInEditMode() {
        open("trip", 0);
        click(R.id.back_edit);
        // No dialog is answered here: outside edit mode one click closes the screen.
        assertTrue(activity.isFinishing());

        open("trip", 0);
        click(R.id.edit_imagePath);
        click(R.id.back_edit);
        // In edit mode back asks first: the negative answer keeps the screen, and the positive one
        // below closes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        click(R.id.back_edit);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filterStripAppliesPickedFilter() throws Exception {
        open("trip", 1);
        click(R.id.edit_imagePath);
        click(R.id.filter);
        GPUImageView gpu = (GPUImageView) view(R.id.gpu_image_view);
        // The filter tool swaps the photo list for the GPUImage view.
        assertEquals(View.GONE, list().getVisibility());
        assertEquals(View.VISIBLE, gpu.getVisibility());
        // The strip is reached by position: first child of list_tools, then its first child, whose
        // children are the filter items.
        ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) view(R.id.list_tools)).getChildAt(0)).getChildAt(0);
        // Four items, one per filter of EffectService; the wait lets the strip fill in after the
        // click.
        Photos.waitFor(() -> strip.getChildCount() == 4);
        // Before any pick the view uses exactly the plain filter class, not a subclass.
        assertSame(GPUImageFilter.class, gpu.getFilter().getClass());

        // Item 2 is Gray in EffectService's order, so a grayscale filter is applied and that item
        // gets the theme colour.
        strip.getChildAt(2).performClick();
        GPUImageFilter picked = gpu.getFilter();
        assertTrue(picked instanceof GPUImageGrayscaleFilter);
        assertEquals(activity.getResources().getColor(R.color.themeColor), ((android.graphics.drawable.ColorDrawable) strip.getChildAt(2).getBackground()).getColor());
        strip.getChildAt(2).performClick();
        // Picking the same item again keeps the very same filter object instead of building a new
        // one.
        assertSame(picked, gpu.getFilter());

        // Content ends filter mode: strip and GPUImage view hide and the list returns.
        click(R.id.content);
        assertEquals(View.GONE, view(R.id.list_tools).getVisibility());
        assertEquals(View.GONE, gpu.getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
    }

    @Test
    public void closingClearsGlideDiskCache() throws Exception {
        // Glide is one per test run; built again here, its disk cache lies in this test's cache folder.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        // invoke with a null receiver works because tearDown is static; setAccessible lets the
        // call through whatever its access.
        tearDown.invoke(null);
        open("trip", 0);
        // Glide's default disk cache folder inside the app's cache folder.
        File cache = new File(activity.getCacheDir(), "image_manager_disk_cache");
        // The clearing started with the screen leaves the cache folder empty; then the marker counts.
        Photos.waitFor(() -> cache.list() != null && cache.list().length == 0);
        File marker = new File(cache, "marker");
        // Glide did not write the marker, so only clearing the whole folder removes it.
        marker.createNewFile();
        controller.destroy();
        // Destroying the screen must clear the folder again, taking the marker with it.
        Photos.waitFor(() -> !marker.exists());
    }
}
