/*
 * One shared instance is built when the class loads. Its method builds a new list on every call,
 * so a caller may change its copy without affecting others.
 */
package com.talmefen.oldphoto.service;

import com.talmefen.oldphoto.utils.FilterEffect;
import com.talmefen.oldphoto.utils.GPUImageFilterTools.FilterType;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters that the app offers, the original first.
 */
public class EffectService {
    private static EffectService inst = new EffectService();

    public static EffectService getInst() {
        return inst;
    }

    public List<FilterEffect> getLocalFilters() {
        List<FilterEffect> filters = new ArrayList<>();
        // Index 0, the unfiltered entry, is the one the strip marks first.
        filters.add(new FilterEffect("Original", FilterType.NONE));
        filters.add(new FilterEffect("Sepia", FilterType.SEPIA));
        filters.add(new FilterEffect("Gray", FilterType.GRAYSCALE));
        filters.add(new FilterEffect("Vignette", FilterType.VIGNETTE));
        return filters;
    }
}
