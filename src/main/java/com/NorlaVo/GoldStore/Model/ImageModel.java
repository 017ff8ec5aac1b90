package com.NorlaVo.GoldStore.Model;

import android.graphics.Bitmap;

/**
 * One picked media item of the ad form: its preview bitmap and its type, 1 for an image and 2 for
 * a video.
 */
public class ImageModel {

    private Bitmap bitmap;
    private int type;

    public ImageModel(Bitmap bitmap, int type) {
        this.bitmap = bitmap;
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getType() {
        return type;
    }
}
