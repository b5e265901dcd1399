/*
 * Places a skip button sprite near the bottom-right corner of a frame layout and turns a press
 * held for at least 500 ms into a skipVideo callback to the script side. Pressing down records the
 * time and starts a timer that ticks every 33 ms. Each tick checks the elapsed time, and the first
 * tick at or past 500 ms cancels its own timer and fires the callback. Releasing or cancelling
 * stops the timer early, so short taps do nothing. The press time and the current timer are static
 * and shared across instances.
 */
package com.xm4399.zm6;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SkipBtn {
    private TTSprite m_gSkipBtn = null;
    private static long curTouchTime = 0;
    private static Timer mTimer = null;

    public SkipBtn(Context context, final AppActivity appActivity, FrameLayout mFrameLayout) {
        DisplayMetrics metric = new DisplayMetrics();
        Resources resources = context.getResources();
        metric = resources.getDisplayMetrics();

        int realWidth = metric.widthPixels;
        int realHeight = metric.heightPixels;

        // This is the scale relative to a width of 1334 pixels. For example, a screen 1080 pixels
        // wide gives 1080 / 1334 ≈ 0.81, and the image is shrunk by that factor.
        float scale = (float) realWidth / 1334;
        Log.e("cocos ", "width " + realWidth + " sclae " + scale);

        // The two 50s are the right and bottom margins, so the sprite ends up 50 pixels in from
        // the lower-right corner once its bitmap has been drawn.
        final TTSprite sprite = new TTSprite(appActivity, R.mipmap.chananj, realWidth, realHeight, scale, 50, 50);
        sprite.setZOrderOnTop(true);

        mFrameLayout.addView(sprite);
        m_gSkipBtn = sprite;

        m_gSkipBtn.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float offsetX = event.getX();
                float offsetY = event.getY();
                float lastDownX = sprite.getX();
                float lastDownW = sprite.getViewWidth();
                float lastDownY = sprite.getY();
                float lastDownH = sprite.getViewHeight();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touch
                    curTouchTime = System.currentTimeMillis();
                    // An earlier press's timer is cancelled first, so only one press is tracked at
                    // a time.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }

                    final Timer timer = new Timer();
                    mTimer = timer;
                    // The first tick comes after 33 ms, then one every 33 ms. The check first
                    // passes on the 16th tick, about 528 ms after the press, because 15 ticks
                    // reach only 495 ms.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            if ((System.currentTimeMillis() - curTouchTime) >= 500) {
                                // This press's own timer is cancelled before the call, so the
                                // callback fires only once per press; the shared field is left to
                                // the UI thread, which may already hold a newer press's timer.
                                timer.cancel();

                                AppActivity.staticCallJs("channel.callBack(\"skipVideo\")");
                            }
                        }
                    }, 33, 33);

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Releasing before 500 ms cancels the timer before it can fire, so no callback
                    // is sent.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                }
                // Returning true consumes the down event, so the later up and cancel events of the
                // same gesture still reach this listener.
                return true;
            }
        });
    }

    public void destroyNode(FrameLayout mFrameLayout) {
        if (m_gSkipBtn != null) {
            mFrameLayout.removeView(m_gSkipBtn);
        }
    }

}
