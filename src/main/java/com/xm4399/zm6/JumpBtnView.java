/*
 * Shows a translucent surface that, once its surface is created, draws one of two bitmap resources
 * at offset (50, 50), picked by the package name passed in. It also records the decoded bitmap's
 * size in static fields shared by every instance. Drawing happens only in surfaceCreated; size
 * changes and destruction do nothing.
 */
package com.xm4399.zm6;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.cocos2dx.lib.Cocos2dxActivity;

public class JumpBtnView extends SurfaceView {
    private static long curTouchTime = 0;
    public static int bitmapWidth;
    public static int bitmapHeight;

    public JumpBtnView(Cocos2dxActivity context, String pkgName) {
        super(context);
        // The translucent format lets whatever lies behind show through the parts of the surface
        // the bitmap does not cover.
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

                Bitmap bitmap = null;

                // The comparison ignores case and must match the whole name, so any other package
                // name gets the second resource.
                if (pkgName.equalsIgnoreCase("com.xxcs.std")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.chananf);
                } else {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.chananj);
                }

                // These fields are static, so the most recently created surface sets them for
                // every reader.
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();

                // 绘制
                Canvas canvas = holder.lockCanvas();
                // The canvas is locked only around this draw and must be posted back, or the frame
                // is never shown.
                canvas.drawBitmap(bitmap, 50, 50, paint);
                holder.unlockCanvasAndPost(canvas);

                Log.e("bitmapWidth ", bitmapWidth + " " + bitmapHeight);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }
}
