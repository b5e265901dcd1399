/*
 * A translucent surface view placed above the window that, when its surface is created, decodes a
 * bitmap resource, scales it by the given factor and draws it at the surface's top-left. It then
 * moves itself so the scaled image sits rightSapce and bottomSpace pixels from the screen's right
 * and bottom edges. The scaled size is kept in viewWidth and viewHeight, which read 0 until the
 * surface exists. Callers such as touch handlers therefore see real bounds only after the first
 * draw.
 */
package com.xm4399.zm6;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class TTSprite extends SurfaceView {
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * This holds the view itself so the anonymous callback can reposition it.
     */
    private SurfaceView self = this;
    private int screenWidth;
    private int screenHeight;
    private float viewScale;

    private static long curTouchTime = 0;
    public static int bitmapWidth;
    public static int bitmapHeight;

    public TTSprite(Cocos2dxActivity context, final int bitmapResId, final int screenWidth, final int screenHeight, final float scale, final int rightSapce, final int bottomSpace) {
        super(context);

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.viewScale = scale;

        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (holder == null) {
                    return;
                }
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);

                Canvas canvas = holder.lockCanvas();
                Bitmap bt1 = createBitmapImage(canvas, paint, bitmapResId, 0, 0);
                viewWidth = bt1.getWidth();
                viewHeight = bt1.getHeight();
                // Position uses the scaled size. For example, screen width 1334, scaled width 200
                // and margin 50 give x = 1334 - 200 - 50 = 1084.
                self.setX(screenWidth - bt1.getWidth() - rightSapce);
                self.setY(screenHeight - bt1.getHeight() - bottomSpace);
                Log.e("=====aaaa ", "=====" + viewWidth + "   " + viewHeight);
                holder.unlockCanvasAndPost(canvas);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * It returns the scaled copy, not the decoded original, so the caller gets the size actually
     * drawn on screen.
     */
    private Bitmap createBitmapImage(Canvas canvas, Paint paint, int bitmapId1, int offsetX, int offsetY) {
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeResource(getResources(), bitmapId1);

        Matrix matrix = new Matrix();
        matrix.postScale(viewScale, viewScale); //长和宽放大缩小的比例

        // Passing true filters the scaled pixels. At scale 0.5, a 200 by 100 bitmap becomes about
        // 100 by 50.
        Bitmap bt = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        canvas.drawBitmap(bt, 0, 0, paint);
        return bt;
    }

    /**
     * This stays 0 until surfaceCreated has run.
     */
    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }
}
