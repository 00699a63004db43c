/*
 * Lets the user crop a stored photo and write the crop back to disk. initData reads a model number
 * from the launching intent, looks up the matching row through SqliteOperation to get a full-image
 * path and a clip-image path, and loads the full image with Glide into the CropImageView. The save
 * button shows a loading dialog, then crops and writes a JPEG on a new thread. Success finishes
 * the activity; failure posts to the handler, which shows a toast on the main thread. The back
 * button asks for confirmation before finishing.
 */
package com.talmefen.oldphoto.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.tu.loadingdialog.LoadingDailog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talmefen.oldphoto.R;
import com.talmefen.oldphoto.sqlite.PhotoPathModel;
import com.talmefen.oldphoto.sqlite.SqliteOperation;
import com.lafonapps.common.base.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

public class CroppActivity extends BaseActivity {
    private FrameLayout bannerViewContainer;
    /**
     * Destination of the cropped JPEG, read from the database row; saveImage overwrites this file.
     */
    private String clipImagePath;
    private Bitmap cropBitmap;
    private CropImageView cropImageView;
    private LoadingDailog dialog;
    /**
     * Source image path that Glide loads into the crop view.
     */
    private String fullImagePath;
    /**
     * Row key passed as the "model_number" extra; it is 0 when the extra is absent.
     */
    private int modelNum;
    private SqliteOperation sqliteOperation;
    /**
     * Created on the main thread, so messages sent from the save thread are handled there; every
     * message, whatever its content, shows the same failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Toast.makeText(CroppActivity.this, CroppActivity.this.getString(R.string.cropped_picture_failed), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropp);
        // With false, the translucent status flag is kept and system UI visibility is reset to 0.
        translucentStatusBar(this, false);
        // initView must run first because the Glide callback started in initData writes into
        // cropImageView.
        initView();
        initData();
    }

    private void initView() {
        this.cropImageView = (CropImageView) findViewById(R.id.cropp_image);
        // Not cancelable, so the user cannot dismiss it while the save thread is still working.
        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this).setCancelable(false).setCancelOutside(false).setShowMessage(true).setMessage(getString(R.string.waitMinute));
        this.dialog = loadBuilder.create();
    }

    private void initData() {
        this.sqliteOperation = new SqliteOperation(this);
        this.modelNum = getIntent().getIntExtra("model_number", 0);
        // Only the first matching row is used; if no row has this ModelNum, get(0) throws.
        List<PhotoPathModel> modelList = this.sqliteOperation.getBorDataModel("imagePath", "ModelNum = ?", new String[]{String.valueOf(this.modelNum)});
        this.fullImagePath = modelList.get(0).getFullImage();
        this.clipImagePath = modelList.get(0).getClipImage();
        try {
            // With both caches off, each load decodes the file from disk again.
            Glide.with(this).load(this.fullImagePath).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The bitmap arrives asynchronously, so the crop view stays empty until this
                    // callback runs.
                    CroppActivity.this.cropImageView.setImageToCrop(resource);
                }
            });
        } catch (OutOfMemoryError e) {
            Toast.makeText(this, "内存不足", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_edit:
                // The null title means finishText shows only the message.
                finishText(null, getString(R.string.whether_give_up));
                return;
            case R.id.finish_keep:
                this.dialog.show();
                // Cropping and JPEG encoding run on a new thread so the main thread is not blocked
                // while they work.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean saveImgToSD = false;
                        try {
                            // saveImage returns false for a null crop result, which then takes the
                            // failure branch below.
                            saveImgToSD = CroppActivity.this.saveImage(CroppActivity.this.cropImageView.crop());
                        } catch (OutOfMemoryError e) {
                            CroppActivity.this.handler.sendMessage(new Message());
                        }
                        CroppActivity.this.dialog.dismiss();
                        CroppActivity.this.dialog.cancel();
                        // For example, an IOException inside saveImage leaves saveImgToSD false,
                        // so the activity stays open and the handler shows the failure toast.
                        if (saveImgToSD) {
                            CroppActivity.this.finish();
                        } else {
                            CroppActivity.this.handler.sendMessage(new Message());
                        }
                    }
                }).start();
                return;
            default:
                return;
        }
    }

    private void finishText(String title, String message) {
        // The negative button has a null listener, so it only closes the dialog and the user stays
        // on this screen.
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CroppActivity.this.finish();
            }
        }).setNegativeButton(getString(R.string.cancle), null).show();
        // getButton returns the buttons only after show(), so the recoloring has to follow the
        // show() call above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.themeColor));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
    }

    public boolean saveImage(Bitmap bmp) {
        boolean isSaveOK = false;
        // The file at the clip path is overwritten, and this method does not create its parent
        // directory.
        File file = new File(this.clipImagePath);
        if (bmp != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 100 is the highest JPEG setting, but the output is still lossy.
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // The flag is set only after close succeeds, so any caught exception leaves the
                // result false.
                isSaveOK = true;
            } catch (OutOfMemoryError e) {
                e.getLocalizedMessage();
                // saveImage runs on the save thread, so the toast is shown on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CroppActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isSaveOK;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        if (this.bannerViewContainer == null) {
            this.bannerViewContainer = (FrameLayout) findViewById(R.id.banner_view_container);
        }
        return this.bannerViewContainer;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check keeps recycle from being called on a bitmap that was already
        // recycled.
        if (this.cropBitmap != null && !this.cropBitmap.isRecycled()) {
            this.cropBitmap.recycle();
            this.cropBitmap = null;
            this.cropImageView = null;
        }
    }

    // Draws the status bar background and toggles the translucent status flag
    static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        // This flag is required for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (hideStatusBarBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Window.setStatusBarColor exists only from API 21 (LOLLIPOP).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            // Lets the layout extend under the status bar while insets stay stable.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // 0 clears any layout flags set by an earlier call with true.
            window.getDecorView().setSystemUiVisibility(0);
        }
        ViewGroup mContentView = (ViewGroup) window.findViewById(android.R.id.content);
        // The first child of the content frame is the inflated layout root; it exists only after
        // setContentView, which is why onCreate calls this afterwards.
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            // Turning off fitsSystemWindows stops the root from padding itself for the status bar,
            // and requestApplyInsets makes the change take effect.
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }
}
