/*
 * Activity that boots the app. On first creation it builds the MainController singleton, registers
 * for accelerometer events and makes the window full screen. It then shows a bare SurfaceView only
 * to learn the drawable size. When that surface reports its size, ConstDimen is set and a message
 * to a main-thread Handler runs the real setup: native environment, font copies, first-run
 * unpacking of data.zip, the OpenGL view, a timed splash and dawnInit. Accelerometer readings are
 * clamped and scaled before reaching native code. Pause and resume pause and resume background
 * music, and a tap on the splash fetches a text file whose listed link handleMessage opens.
 */
package com.cybelio.zeydyiuibfsrpdwjaajl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cybelio.gamemaker.ConstDimen;
import com.cybelio.gamemaker.DawnOpenGLView;
import com.cybelio.gamemaker.FileHelper;
import com.cybelio.gamemaker.HttpManager;
import com.cybelio.gamemaker.MainController;
import com.cybelio.gamemaker.SoundPlayer;
import com.cybelio.gamemaker.Toolkits;

import java.io.File;
import java.util.Locale;

public class GameController extends Activity implements SensorEventListener, Handler.Callback
{
    /**
     * Root layout created in the setup handler once the surface size is known; null before that.
     */
    private RelativeLayout iContentView = null;

    public static SensorManager mSensorManager;
    public static Sensor accelerometer;

    /**
     * Set by the first created instance and cleared in onDestroy only by that same instance; the
     * splash click handler builds its Handler on it.
     */
    public static GameController sInstance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only the first live instance does setup; onDestroy resets sInstance.
        if (sInstance != null)
        {
            return;
        }
        sInstance = this;
        // Must precede registerListener, because onSensorChanged dereferences
        // MainController.sInstance.
        new MainController(this);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Before hideBottomUIMenu, which installs the decor on API 12 to 18.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideBottomUIMenu();

        // Only installs the measuring SurfaceView; the real setup waits for surfaceChanged.
        initUI();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    /// System Method Override Activity
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void ______Override_Activity__________________________________(){};

    /**
     * Empty on purpose, so the back key neither finishes the activity nor passes anywhere.
     */
    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SoundPlayer.pauseAllBGM();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SoundPlayer.resumeAllBGM();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A duplicate instance that returned early from onCreate never registered the listener, so
        // only the owning instance unregisters it and clears the field.
        if (sInstance == this)
        {
            mSensorManager.unregisterListener(this);
            sInstance = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    /// Override SensorEventListener
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void ______Override_SensorEventListener__________________________________(){};

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) { return; }
        // The event's own array is changed in place below.
        float[] aAccelerometerValues = event.values;

        // 限制在±1g范围内并归一化
        for(int i = 0; i < 3; i++)
        {
            if (aAccelerometerValues[i] < -9.8f)
            {
                aAccelerometerValues[i] = -9.8f;
            }
            else if (aAccelerometerValues[i] > 9.8f)
            {
                aAccelerometerValues[i] = 9.8f;
            }
            // Example: 19.6 is clamped to 9.8 and becomes 1.0, while -4.9 becomes -0.5, so every
            // axis ends in the range -1 to 1.
            aAccelerometerValues[i] /= 9.8f;
        }
        MainController.sInstance.dawnUpdateAccelerometer(aAccelerometerValues[0], aAccelerometerValues[1], aAccelerometerValues[2]);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    /// Override Handler Callback
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void ______Override_HandlerCallback__________________________________(){};

    @Override
    public boolean handleMessage(Message msg)
    {
        // A zero under "SUCCESS" means there is no payload, and handling stops there.
        int aBufSize = msg.getData().getInt("SUCCESS");

        if (aBufSize == 0) { return false; }

        try
        {
            byte[] aBuf = msg.getData().getByteArray("Data");
            String[] aStringList = new String(aBuf, "utf-8").split("\n");
            int aLocalVersion = new Integer(aStringList[0]);
            int aNewVersionCount = new Integer(aStringList[3]);
            StringBuffer aNewVersionContent = new StringBuffer();
            aNewVersionContent.append("\n\n");
            for(int i = 0 ; i < aNewVersionCount ; i++)
            {
                aNewVersionContent.append(aStringList[4 + i] + "\n");
            }
            int aAPKCount = 4 + aNewVersionCount;
            int aActionCount = aAPKCount + 1;
            Uri uri = Uri.parse(aStringList[aActionCount]);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // A missing line, a non-numeric count or no matching activity throws, and the catch
            // below prints the error, so the app keeps running.
            startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Returns false on every path.
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    /// Getter
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void ______Getter__________________________________(){};
    /**
     * Chinese with country CN gives 1, any other Chinese locale gives 2, and every other language
     * gives 3; the value goes to dawnInit as the language ID.
     */
    public static int getLanuage()
    {
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh"))
        {
            if (Locale.getDefault().getCountry().equalsIgnoreCase("CN"))
            {
                return 1;
            }
            else
            {
                return 2;
            }
        }
        else
        {
            return 3;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    /// Action
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void ______Action__________________________________(){};
    /**
     * Milliseconds the splash stays up before postDelayed removes it.
     */
    public static final long LOGO_KEEP_TIME = 3000;
    /**
     * Static 1 MiB buffer allocated once and shared, for example by MainController.loadSoundName.
     */
    public static final byte[] FILE_READ_BUFFER = new byte[1024 * 1024];

    /**
     * Requires ConstDimen to be set already. A full-screen white, clickable view covers the OpenGL
     * view, and a centred white strip holds the logo. After LOGO_KEEP_TIME both are removed and
     * the view's splash pause flag is cleared.
     */
    public static final void showSplash(final Activity aActivity, final RelativeLayout aContentView)
    {
        final LinearLayout aBackView = new LinearLayout(aActivity);
        aBackView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
				 // The reply reaches handleMessage of the current instance through a Handler built
				 // on sInstance as its callback.
				 new HttpManager().startGet(
                          -1,
                         new String[]{ "0" },
                         "https://gamemaker.example/store/version.txt",
                         null,
                          new Handler(GameController.sInstance));
            }
        });
        aBackView.setBackgroundColor(Toolkits.transformColor(0xFFFFFFFF));
        Toolkits.setViewInRelativeLayoutFrame(aBackView, 0, 0, ConstDimen.sScreenWidth, ConstDimen.sScreenHeight);
        aContentView.addView(aBackView);
        // Strip height is 20% of the screen, for example 384 for a 1920-pixel-tall screen.
        int aHeaderHeight = (int)(ConstDimen.sScreenHeight * 0.2f);

        final RelativeLayout aContainerView = new RelativeLayout(aActivity);
        aContainerView.setBackgroundColor(Toolkits.transformColor(0xFFFFFFFF));
        Toolkits.setViewInRelativeLayoutFrame(aContainerView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL, 0, 0, ConstDimen.sScreenWidth, aHeaderHeight);
        aContentView.addView(aContainerView);

        Bitmap aLogoImage = Toolkits.getImageFromAssetsFile(aActivity, "logo.png");
        ImageView aLogoImageView = new ImageView(aActivity);
        aLogoImageView.setImageBitmap(aLogoImage);
        // The logo keeps its bitmap's own size, centred in the strip.
        Toolkits.setViewInRelativeLayoutFrame(aLogoImageView, RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.CENTER_VERTICAL, 0, 0, aLogoImage.getWidth(), aLogoImage.getHeight());
        aContainerView.addView(aLogoImageView);

        // Created on the main thread, so the removal also runs there.
        Handler aHandler = new Handler();
	aHandler.postDelayed(new Runnable()
	{
            public void run()
            {
		aContentView.removeView(aContainerView);
		aContentView.removeView(aBackView);
		DawnOpenGLView.getInstance().iPausedBySplashAD = false;
            }
        }, LOGO_KEEP_TIME);
    }

    /**
     * API 12 to 18 hides navigation through the decor view. API 19 and later sets immersive and
     * hide-navigation flags through the window attributes. API 11 and below changes nothing.
     */
    protected void hideBottomUIMenu()
    {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            View aView = getWindow().getDecorView();
            aView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            //for new api versions.
            Window aWindow = getWindow();
            WindowManager.LayoutParams params = aWindow.getAttributes();
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            aWindow.setAttributes(params);
        }
    }

    private void initUI()
    {
        // Created on the main thread, so the setup below runs there once for each message that
        // surfaceChanged posts.
        final Handler aHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                DawnOpenGLView.init(GameController.this);
                MainController.sInstance.dawnSaveEnv(getAssets());

                FileHelper.copyFileFromAssets(GameController.this, "SystemEnglishFont.otf", FileHelper.getSDCardDirPath(GameController.this) + "SystemEnglishFont.otf");
                FileHelper.copyFileFromAssets(GameController.this, "SystemUniversalFont.ttf", FileHelper.getSDCardDirPath(GameController.this) + "SystemUniversalFont.ttf");
                
                File aRomDir = new File(FileHelper.getSDCardDirPath(GameController.this) + "rom");
                // A missing rom folder marks a first run: data.zip is copied from assets,
                // extracted into the storage directory, then deleted.
                if (!aRomDir.exists())
                {
                    FileHelper.copyFileFromAssets(GameController.this, "data.zip", FileHelper.getSDCardDirPath(GameController.this) + "data.zip");
                    FileHelper.unZip(FileHelper.getSDCardDirPath(GameController.this) + "data.zip", FileHelper.getSDCardDirPath(GameController.this));
                    FileHelper.deleteFile(FileHelper.getSDCardDirPath(GameController.this) + "data.zip");
                }

                FileHelper.updateFontNameFromAssets(GameController.this, FileHelper.getSDCardDirPath(GameController.this));

                iContentView = new RelativeLayout(GameController.this);
                // Replaces the measuring SurfaceView with the layout that holds the OpenGL view.
                setContentView(iContentView);
                Toolkits.setViewInRelativeLayoutFrame(DawnOpenGLView.getInstance(), 0, 0, ConstDimen.sScreenWidth, ConstDimen.sScreenHeight);
                iContentView.addView(DawnOpenGLView.getInstance());
                // Added after the OpenGL view, so the splash is drawn on top of it.
                showSplash(GameController.this, iContentView);
                // Runs only after ConstDimen holds the real surface size.
                MainController.sInstance.dawnInit(ConstDimen.sScreenWidth, ConstDimen.sScreenHeight, FileHelper.getSDCardDirPath(GameController.this), getLanuage(), "packageName");
                Toolkits.sFilePath = getExternalFilesDir(null).getPath() + "/";
            }
        };

        // Exists only to learn the surface size; it has no drawing role.
        SurfaceView aSurfaceView = new SurfaceView(this);
        aSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder holder)
            {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
            {
                // ConstDimen is set before the message is sent, so the handler sees the real width
                // and height.
                ConstDimen.init(GameController.this, width, height);
                Message aMsg = aHandler.obtainMessage();
                aHandler.sendMessage(aMsg);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder)
            {
            }
        });
        setContentView(aSurfaceView);
    }
}
