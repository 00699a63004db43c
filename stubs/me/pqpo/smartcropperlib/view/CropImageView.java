/*
 * Crop copies the full bitmap with no corner points or perspective correction, whereas the
 * library's crop warps the selected quadrilateral to a rectangle.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the smart cropper's view. The real one finds the document's edges with native code;
 * this one takes the whole image as the crop area, outlines it, and crops those pixels.
 */
public class CropImageView extends ImageView {
    private final Paint linePaint = new Paint();
    private Bitmap image;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4);
    }

    public void setImageToCrop(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
    }

    /** The pixels of the crop area as a new bitmap, or null when no image is set. */
    public Bitmap crop() {
        if (image == null) {
            return null;
        }
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image != null) {
            RectF outline = new RectF(0, 0, image.getWidth(), image.getHeight());
            getImageMatrix().mapRect(outline);
            canvas.drawRect(outline, linePaint);
        }
    }
}
