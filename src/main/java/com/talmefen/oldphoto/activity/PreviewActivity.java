/*
 * Shows the photos of one folder in a horizontal pager and lets the user rotate, crop, filter,
 * share or delete the current one. The folder name and starting index come from the launching
 * intent. The rows are read from the imagePath table into listData, and position tracks which
 * entry the actions work on. Clicks handled by onClick first close any open filter preview and
 * then dispatch by view id. Rotation and filter results are written back over the current photo's
 * clip file by saveImage from worker threads. A rotation save also posts message 0 to the handler,
 * so the list is reloaded on the UI thread.
 */
package com.talmefen.oldphoto.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.talmefen.oldphoto.R;
import com.talmefen.oldphoto.data.ClearGlideCache;
import com.talmefen.oldphoto.recycleView.FilterAdapter;
import com.talmefen.oldphoto.recycleView.GridAdapter;
import com.talmefen.oldphoto.service.EffectService;
import com.talmefen.oldphoto.sqlite.PhotoPathModel;
import com.talmefen.oldphoto.sqlite.SqliteOperation;
import com.talmefen.oldphoto.utils.FilterEffect;
import com.talmefen.oldphoto.utils.GPUImageFilterTools;
import com.lafonapps.common.base.BaseActivity;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class PreviewActivity extends BaseActivity {

    private RecyclerView listRecycleView;
    /**
     * Rows of the folder being shown; refreshOrderList refills this same object in place, and most
     * actions index it with position.
     */
    private List<PhotoPathModel> listData = new ArrayList<>();
    private String foldersName;
    /**
     * Index in listData of the photo the actions apply to; it starts from the intent's position
     * extra and only moves with the previous and next buttons.
     */
    private int position;
    private Button lastImg, nextImg;
    private GridAdapter listAdapter;
    private SqliteOperation sqliteOperation;
    private Button editBtn;
    private LinearLayout contentLinear, cutLinear, filterLinear, deleteLinear, shareLinear;
    /**
     * Scratch rotation in degrees for the current photo, read from and written back to its model;
     * repeated rotate clicks cycle it through 90, 180, 270, 360 and back to 90.
     */
    private int bitmapRoate;
    /**
     * True while edit mode is on, meaning the edit button reads complete and the tool rows are
     * visible.
     */
    private boolean showBottomSet;
    private HListView bottomToolBar;
    private GPUImageView dragImageView;
    /**
     * Bitmap loaded for the filter preview; it is recycled on the next click and in onDestroy, so
     * it is only valid while the filter bar is open.
     */
    private Bitmap smallImageBackgroud;
    private RecyclerView.LayoutManager listLayout;
    /**
     * Set once an out-of-memory error is caught; while it is true the crop screen is not opened.
     */
    private boolean isOOM;
    /**
     * Bound to the thread that creates the activity, so message 0 sent from the rotation worker
     * runs refreshOrderList on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                refreshOrderList();
            }
        }
    };

    /**
     * Filled lazily by getBannerViewContainer.
     */
    private FrameLayout bannerViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        translucentStatusBar(this, false);
        initView();
        initData();
        initRecycleData();
        // Glide's cache is cleared on a separate thread so that work stays off the UI thread while
        // the screen starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClearGlideCache clearGlideCache = new ClearGlideCache();
                clearGlideCache.clearImageAllCache(PreviewActivity.this);
            }
        }).start();

    }

    /**
     * True while the filter bar is open; onClick uses it to refresh the pager once when that bar
     * closes.
     */
    private boolean showBottomBar;

    private void initFilterToolBar() {
        // Reads the clip file with both Glide caches skipped, so an image just overwritten by
        // saveImage under the same path is loaded fresh rather than from a cached copy.
        Glide.with(this).load(listData.get(position).getClipImage())
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                smallImageBackgroud = resource;
                dragImageView.setImage(smallImageBackgroud);
                final List<FilterEffect> filters = EffectService.getInst().getLocalFilters();
                final FilterAdapter adapter = new FilterAdapter(PreviewActivity.this, filters, smallImageBackgroud);
                // The first filter in the list is applied before any selection, so the preview
                // starts in that state; an out-of-memory error here only shows a toast, and the
                // item click handler is still attached below.
                GPUImageFilter filter = GPUImageFilterTools.createFilterForType(PreviewActivity.this, filters.get(0).getType());
                try {
                    dragImageView.setFilter(filter);
                    bottomToolBar.setAdapter(adapter);
                } catch (OutOfMemoryError e) {
                    Toast.makeText(PreviewActivity.this, "内存不足", Toast.LENGTH_SHORT).show();
                }
                bottomToolBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int filterPosition, long id) {
                        // Taps on the filter that is already selected do nothing, which avoids a
                        // repeated capture and file write.
                        if (adapter.getSelectFilter() != filterPosition) {
                            // 只有选择了一个不同的滤镜后才执行下面操作。 // only change a diff
                            // effect can call the following code
                            adapter.setSelectFilter(filterPosition);
                            GPUImageFilter filter = GPUImageFilterTools.createFilterForType(PreviewActivity.this, filters.get(filterPosition).getType());
                            dragImageView.setFilter(filter);
                            GPUImageFilterTools.FilterAdjuster mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(filter);
                            if (mFilterAdjuster.canAdjust()) {
                            }
                            // capture renders the filtered view into a new bitmap and blocks until
                            // done, hence the worker thread; saveImage then overwrites the current
                            // photo's clip file, so the file holds the image with the last chosen
                            // filter.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        saveImage(dragImageView.capture());
                                    } catch (OutOfMemoryError e) {
                                        e.getLocalizedMessage();
                                    }catch (InterruptedException e) {
                                        e.getLocalizedMessage();
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }
        });
    }

    private void initView() {
        listRecycleView = (RecyclerView) findViewById(R.id.preview_recycle);
        editBtn = (Button) findViewById(R.id.edit_imagePath);
        lastImg = (Button) findViewById(R.id.last_img);
        nextImg = (Button) findViewById(R.id.next_img);
        contentLinear = (LinearLayout) findViewById(R.id.content);
        cutLinear = (LinearLayout) findViewById(R.id.cut);
        filterLinear = (LinearLayout) findViewById(R.id.filter);
        deleteLinear = (LinearLayout) findViewById(R.id.delete);
        shareLinear = (LinearLayout) findViewById(R.id.share);
        bottomToolBar = (HListView) findViewById(R.id.list_tools);
        dragImageView = (GPUImageView) findViewById(R.id.gpu_image_view);
        dragImageView.setVisibility(View.GONE);

    }

    private void initData() {
        foldersName = getIntent().getStringExtra("folders_name");
        // The index defaults to 0 when absent; the previous or next button is dimmed to 0.4 alpha
        // when the starting index is already at an end of the list.
        position = getIntent().getIntExtra("position", 0);
        sqliteOperation = new SqliteOperation(this);
        listData = sqliteOperation.getBorDataModel("imagePath", "FoldersName = ?", new String[]{foldersName});
        if (position == 0) {
            lastImg.setAlpha(0.4f);
        }
        if (position == listData.size() - 1) {
            nextImg.setAlpha(0.4f);
        }
    }

    private void initRecycleData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listRecycleView.setLayoutManager(linearLayoutManager);
        WindowManager wm = this.getWindowManager();
        // The adapter receives listData along with the full display width and height.
        listAdapter = new GridAdapter(this, listData, R.layout.grid_preview, wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
        listRecycleView.setAdapter(listAdapter);
        // Jumps to the starting photo without animation; the previous and next buttons later use
        // smoothScrollToPosition.
        listRecycleView.scrollToPosition(position);
        listAdapter.setOnItemClickListener(new GridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GridAdapter.ViewHolder view, int position) {

            }

            @Override

            public void onItemMoreImageBtton(int position) {

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    /**
     * Reloads the folder from the database into the existing list object and notifies the adapter;
     * if listData is null it falls back to initData, which assigns a newly loaded list.
     */
    private void refreshOrderList() {
        if (listData != null) {
            listData.clear();
            List<PhotoPathModel> list = sqliteOperation.getBorDataModel("imagePath", "FoldersName = ?", new String[]{foldersName});
            if (list != null) {
                listData.addAll(list);
            }
        } else {
            initData();
        }
        listAdapter.notifyDataSetChanged();
    }

    public void onClick(View view) {
        // Any click first closes the filter preview: the bar and GPU view hide and the pager
        // returns. The preview bitmap is also recycled, so initFilterToolBar must reload it each
        // time the filter bar opens.
        bottomToolBar.setVisibility(View.GONE);
        dragImageView.setVisibility(View.GONE);
        listRecycleView.setVisibility(View.VISIBLE);
        if (showBottomBar) {
            listAdapter.notifyDataSetChanged();
            showBottomBar = false;
        }
        if (smallImageBackgroud != null && !smallImageBackgroud.isRecycled()) {
            // Bitmap 对象在不使用时我们需要调用recycle()释放内存
            smallImageBackgroud.recycle();
            smallImageBackgroud = null;

        }
        switch (view.getId()) {
            case R.id.back_edit:
                // In edit mode, back asks for confirmation through a dialog that can't be
                // cancelled and finishes only on OK; outside edit mode it finishes at once.
                if (isShowBottomSet()) {
                    finishText(null, getString(R.string.whether_give_up));
                } else {
                    finish();
                }
                showBottomBar = false;

                break;
            case R.id.share:
                shareMultiplePictureToTimeLine(new File(listData.get(position).getClipImage()));
                showBottomBar = false;

                break;
            case R.id.delete:
                delelteText(getString(R.string.whether_delete));
                showBottomBar = false;
                break;
            case R.id.edit_imagePath:
                // Leaving edit mode applies the stored rotation to the file. For example, 270
                // becomes -90, the same orientation, before the decoded clip is rotated with a
                // matrix and saved, while a rotation of 0 skips all file work. The UI below
                // switches back at once without waiting for the thread.
                if (isShowBottomSet()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                bitmapRoate = listData.get(position).getRotate();
                                if (bitmapRoate != 0) {
                                    Bitmap dragBitmap = BitmapFactory.decodeFile(listData.get(position).getClipImage());
                                    Matrix matrix = new Matrix();
                                    if (bitmapRoate == 270) {
                                        bitmapRoate = -90;
                                    }
                                    matrix.setRotate(bitmapRoate);
                                    dragBitmap = Bitmap.createBitmap(dragBitmap, 0, 0, dragBitmap.getWidth(), dragBitmap.getHeight(), matrix, true);
                                    saveImage(dragBitmap);
                                    // Sent after the save so refreshOrderList rereads the rows on
                                    // the UI thread; saveImage has already recycled dragBitmap, so
                                    // the recycle check below does not fire for it.
                                    handler.sendEmptyMessage(0);
                                    if (dragBitmap != null && !dragBitmap.isRecycled()) {
                                        dragBitmap.recycle();
                                        dragBitmap = null;
                                    }
                                }

                            } catch (OutOfMemoryError e) {
                                // An out-of-memory error while decoding or rotating ends the
                                // activity.
                                finish();
                            }

                        }
                    }).start();
                    setShowBottomSet(false);
                    editBtn.setText(getString(R.string.edit));
                    lastImg.setVisibility(View.VISIBLE);
                    nextImg.setVisibility(View.VISIBLE);
                    contentLinear.setVisibility(View.GONE);
                    cutLinear.setVisibility(View.GONE);
                    filterLinear.setVisibility(View.GONE);
                    deleteLinear.setVisibility(View.GONE);
                    shareLinear.setVisibility(View.GONE);
                } else {
                    setShowBottomSet(true);
                    editBtn.setText(getString(R.string.complete));
                    lastImg.setVisibility(View.GONE);
                    nextImg.setVisibility(View.GONE);
                    contentLinear.setVisibility(View.VISIBLE);
                    cutLinear.setVisibility(View.VISIBLE);
                    filterLinear.setVisibility(View.VISIBLE);
                    deleteLinear.setVisibility(View.VISIBLE);
                    shareLinear.setVisibility(View.VISIBLE);
                }
                showBottomBar = false;

                break;
            case R.id.last_img:
                // Bounded at 0; stepping back re-enables next and dims previous on reaching the
                // first photo.
                if (position > 0) {
                    position--;
                    listRecycleView.smoothScrollToPosition(position);
                    nextImg.setAlpha(1f);
                    if (position == 0) {
                        lastImg.setAlpha(0.4f);
                    }
                }
                break;
            case R.id.next_img:
                // For example, with five photos at index 3, next moves to 4, restores the previous
                // button, and dims next because 4 equals size minus 1.
                if (position < listData.size() - 1) {
                    position++;
                    listRecycleView.smoothScrollToPosition(position);
                    lastImg.setAlpha(1f);
                    if (position == listData.size() - 1) {
                        nextImg.setAlpha(0.4f);
                    }
                }
                break;
            case R.id.content:
                try {
                    // The rotation is set on the model and the adapter redraws; the file itself is
                    // only rewritten when edit mode ends. Trace: 0 to 90, 90 to 180, 180 to 270,
                    // 270 to 360, and 360 plus 90 exceeds 360, so it becomes 90.
                    bitmapRoate = listData.get(position).getRotate();
                    bitmapRoate += 90;
                    if (bitmapRoate > 360) {
                        bitmapRoate = 90;
                    }
                    listData.get(position).setRotate(bitmapRoate);
                    bitmapRoate = listData.get(position).getRotate();

                    listAdapter.notifyDataSetChanged();
                } catch (OutOfMemoryError e) {
                    isOOM = true;
                    Toast.makeText(this, "内存占用过高", Toast.LENGTH_SHORT).show();
                    finish();
                }

                showBottomBar = false;

                break;
            case R.id.cut:
                showBottomBar = false;
                // Cropping is skipped after an out-of-memory error; the crop screen receives only
                // the photo's model number.
                if (!isOOM) {
                    Intent intent = new Intent(this, CroppActivity.class);
                    intent.putExtra("model_number", listData.get(position).getModelNum());
                    startActivity(intent);
                }

                break;
            case R.id.filter:
                // Shows the filter preview in place of the pager and sets showBottomBar so the
                // next click refreshes the pager.
                bottomToolBar.setVisibility(View.VISIBLE);
                listRecycleView.setVisibility(View.GONE);
                dragImageView.setVisibility(View.VISIBLE);
                initFilterToolBar();
                showBottomBar = true;

                break;
            default:
                break;
        }
    }

    /**
     * 将bitmap保存到当前图片的文件中
     * Synchronized, so the filter and rotate threads write the clip file one at a time.
     */
    public synchronized boolean saveImage(Bitmap bmp) {
        // Writes to the clip path of the entry at position at the moment of the call, as JPEG at
        // quality 100. The bitmap is recycled in finally whether or not the write succeeds, so
        // callers must not use it afterwards. The method returns true only when flush and close
        // complete without an I/O exception.
        File file = new File(listData.get(position).getClipImage());
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bmp != null && !bmp.isRecycled()) {
                // Bitmap 对象在不使用时我们需要调用recycle()释放内存
                bmp.recycle();
                bmp = null;
            }
        }
        return false;
    }

    /**
     * 分享图片
     */
    private void shareMultiplePictureToTimeLine(File files) {
        // The single file is sent as a one-item list under ACTION_SEND_MULTIPLE, with a file Uri
        // built from the path.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        imageUris.add(Uri.fromFile(files));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        startActivity(intent);
    }


    private void delelteText(String text) {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(text).
                setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SqliteOperation sqliteOperation = new SqliteOperation(PreviewActivity.this);
                        // The row is deleted by the current photo's model number; the screen
                        // closes only when the delete reports success and stays open otherwise.
                        boolean isdelete = sqliteOperation.accurateDeletOrder("imagePath", "ModelNum = ?", new String[]{listData.get(position).getModelNum() + ""});
                        if (isdelete) {
                            finish();
                        }

                    }
                }).setNegativeButton(getString(R.string.cancle), null).show();
        // Button colors are set after show, since the dialog's buttons are only available once it
        // is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.themeColor));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
    }

    private void finishText(String txetTitle, String text) {
        AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(text).
                setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();

                    }
                }).setNegativeButton(getString(R.string.cancle), null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.themeColor));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorGray));
    }

    static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        //添加标识
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // With true, the layout extends under a transparent status bar on Lollipop and later; with
        // false, as onCreate passes, the status bar is made translucent and the system UI flags
        // are reset to 0.
        if (hideStatusBarBackground) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(Color.TRANSPARENT);
                // 设置状态栏底色透明
            }
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(0);
        }
        // The first child of the content frame stops fitting system windows and insets are
        // requested again, so it is laid out beneath the status bar instead of padded below it.
        ViewGroup mContentView = (ViewGroup) window.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            ViewCompat.setFitsSystemWindows(mChildView, false);
            ViewCompat.requestApplyInsets(mChildView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made on other screens, such as the crop
        // screen; an out-of-memory error here sets isOOM and ends the activity.
        try {
            refreshOrderList();
        } catch (OutOfMemoryError e) {
            isOOM = true;
            Toast.makeText(this, "内存占用过高", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears Glide's cache again on a worker thread and recycles the filter preview bitmap;
        // dragImageView is dropped only when that bitmap was still live.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ClearGlideCache clearGlideCache = new ClearGlideCache();
                clearGlideCache.clearImageAllCache(PreviewActivity.this);
            }
        }).start();
        if (smallImageBackgroud != null && !smallImageBackgroud.isRecycled()) {
            // Bitmap 对象在不使用时我们需要调用recycle()释放内存
            smallImageBackgroud.recycle();
            smallImageBackgroud = null;
            dragImageView = null;

        }
        if (listRecycleView != null) {
            listRecycleView = null;
        }
    }

    public void setShowBottomSet(boolean showBottomSet) {
        this.showBottomSet = showBottomSet;
    }

    public boolean isShowBottomSet() {
        return showBottomSet;
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        // Looked up on the first call and cached for later ones.
        if(bannerViewContainer == null) {
            bannerViewContainer = (FrameLayout) findViewById(R.id.banner_view_container);
        }
         return bannerViewContainer ;
    }
}
