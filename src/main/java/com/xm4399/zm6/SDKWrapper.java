package com.xm4399.zm6;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Hands the activity's lifecycle to the game's GL view: it pauses and resumes with the activity and
 * is let go when the activity is destroyed. The other calls have nothing in this project to reach.
 */
public class SDKWrapper {
    private static final SDKWrapper INSTANCE = new SDKWrapper();
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static SDKWrapper getInstance() {
        return INSTANCE;
    }

    public void setGLSurfaceView(Cocos2dxGLSurfaceView view, Context context) {
        mGLSurfaceView = view;
    }

    /** No service of this project needs the context. */
    public void init(Context context) {
    }

    public void onResume() {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.onResume();
        }
    }

    public void onPause() {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.onPause();
        }
    }

    public void onDestroy() {
        mGLSurfaceView = null;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRestart() {
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
