/*
 * Maps the four filter types to GPUImage filter objects and builds a new object on every call, so
 * two calls never share a filter. The adjuster tells, from a built filter's class, whether it has
 * a value to adjust.
 */
package com.talmefen.oldphoto.utils;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Makes the GPUImage filter for each offered filter type.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        NONE, SEPIA, GRAYSCALE, VIGNETTE
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case SEPIA:
                return new GPUImageSepiaFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            // NONE lands here and gets the plain GPUImageFilter, which draws the image unchanged;
            // a null type throws a NullPointerException at the switch.
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * Tells whether a filter has a value to adjust: the sepia intensity, the vignette's reach.
     */
    public static class FilterAdjuster {
        private final boolean canAdjust;

        public FilterAdjuster(GPUImageFilter filter) {
            // Decided once from the class: a grayscale or plain filter gives false.
            canAdjust = filter instanceof GPUImageSepiaFilter || filter instanceof GPUImageVignetteFilter;
        }

        public boolean canAdjust() {
            return canAdjust;
        }
    }
}
