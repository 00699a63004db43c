/*
 * Holds one row's model number and its two image paths, fixed at construction, and a rotation in
 * degrees that only the setter changes. GridAdapter reads that rotation to turn and shrink the
 * item.
 */
package com.talmefen.oldphoto.sqlite;

/**
 * One stored photo of table imagePath, with the rotation that the preview keeps on it while it is
 * being edited (0 when loaded).
 */
public class PhotoPathModel {
    private int modelNum;
    private String fullImage;
    private String clipImage;
    private int rotate;

    public PhotoPathModel(int modelNum, String fullImage, String clipImage) {
        this.modelNum = modelNum;
        this.fullImage = fullImage;
        this.clipImage = clipImage;
    }

    public int getModelNum() {
        return modelNum;
    }

    public String getFullImage() {
        return fullImage;
    }

    public String getClipImage() {
        return clipImage;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }
}
