/*
 * Pairs the label shown under a strip item with the type from which GPUImageFilterTools builds the
 * GPUImage filter. Both values are fixed at construction.
 */
package com.talmefen.oldphoto.utils;

/**
 * One filter that the app offers: its name and its type.
 */
public class FilterEffect {
    private String name;
    private GPUImageFilterTools.FilterType type;

    public FilterEffect(String name, GPUImageFilterTools.FilterType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public GPUImageFilterTools.FilterType getType() {
        return type;
    }
}
