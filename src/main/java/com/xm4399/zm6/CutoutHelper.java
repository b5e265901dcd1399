package com.xm4399.zm6;

import android.view.WindowManager;

/**
 * Sets the window's display-cutout mode (API 28 and later).
 */
public class CutoutHelper {
    public static void apply(WindowManager.LayoutParams attr, int mode) {
        attr.layoutInDisplayCutoutMode = mode;
    }
}
