/*
 * One GLSurfaceView that is its own renderer; init builds it for an activity and getInstance
 * shares that same view. On the GL thread, onSurfaceCreated has the engine reload its images for
 * the new context. onDrawFrame passes the engine the milliseconds since the previous frame, but
 * only once iPausedBySplashAD is false. Touch events become begin, move and end calls per pointer
 * id, and iLastTouchPoints keeps each live pointer's last position so that moves can report where
 * it was.
 */
package com.cybelio.gamemaker;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DawnOpenGLView extends GLSurfaceView implements GLSurfaceView.Renderer
{
    private static DawnOpenGLView sInstance;

    public boolean iPausedBySplashAD = true;
    private long iLastFrameTime = SystemClock.uptimeMillis();
    private final SparseArray<float[]> iLastTouchPoints = new SparseArray<>();

    private DawnOpenGLView(Context aContext)
    {
        super(aContext);
        setRenderer(this);
    }

    public static void init(Activity aActivity)
    {
        sInstance = new DawnOpenGLView(aActivity);
    }

    public static DawnOpenGLView getInstance()
    {
        return sInstance;
    }

    @Override
    public void onSurfaceCreated(GL10 aGL, EGLConfig aConfig)
    {
        MainController.dawnReloadImagesWhenOpenGLContextChanged();
    }

    @Override
    public void onSurfaceChanged(GL10 aGL, int aWidth, int aHeight)
    {
    }

    @Override
    public void onDrawFrame(GL10 aGL)
    {
        // The clock moves on even while paused, so the first tick after the splash spans one
        // frame, not the whole wait; frames 40 ms apart give a tick of 40.
        long aNow = SystemClock.uptimeMillis();
        int aTick = (int) (aNow - iLastFrameTime);
        iLastFrameTime = aNow;
        if (!iPausedBySplashAD)
        {
            MainController.EmulatorTickRun(aTick);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent aEvent)
    {
        int aAction = aEvent.getActionMasked();
        // Move and cancel events report all pointers at once, so each pointer is handed on; down
        // and up events concern only the pointer at the action index.
        if (aAction == MotionEvent.ACTION_MOVE || aAction == MotionEvent.ACTION_CANCEL)
        {
            for (int i = 0; i < aEvent.getPointerCount(); i++)
            {
                touch(aAction, aEvent, i);
            }
        }
        else
        {
            touch(aAction, aEvent, aEvent.getActionIndex());
        }
        return true;
    }

    private void touch(int aAction, MotionEvent aEvent, int aIndex)
    {
        int aId = aEvent.getPointerId(aIndex);
        float aX = aEvent.getX(aIndex);
        float aY = aEvent.getY(aIndex);
        switch (aAction)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                MainController.EmulatorTouchesBegan(aId, aX, aY);
                iLastTouchPoints.put(aId, new float[]{ aX, aY });
                break;
            case MotionEvent.ACTION_MOVE:
                // The point saved at this pointer's down or last move becomes the previous
                // position; pointer 1 moving from 30,40 to 31,41 gives moved 1 31 41 30 40.
                float[] aPrevious = iLastTouchPoints.get(aId);
                MainController.EmulatorTouchesMoved(aId, aX, aY, aPrevious[0], aPrevious[1]);
                iLastTouchPoints.put(aId, new float[]{ aX, aY });
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                MainController.EmulatorTouchesEnded(aId, aX, aY);
                iLastTouchPoints.remove(aId);
                break;
            default:
                break;
        }
    }
}
