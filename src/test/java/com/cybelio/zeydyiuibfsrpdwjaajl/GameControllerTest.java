/*
 * Robolectric tests of the GameController activity, each launched fresh at 1080 by 1920 through
 * GameLauncher after the engine call log is emptied. They cover the first-launch install of the
 * bundled game and fonts, and how existing files are kept on recreation. They also cover the
 * language code per locale, the back key, accelerometer scaling and the splash that covers the
 * game view for LOGO_KEEP_TIME. Finally they test the store update check: a reply opens its action
 * URL on tap, and a failed fetch opens nothing.
 */
package com.cybelio.zeydyiuibfsrpdwjaajl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cybelio.gamemaker.DawnOpenGLView;
import com.cybelio.gamemaker.FileHelper;
import com.cybelio.gamemaker.HttpManager;
import com.cybelio.gamemaker.Toolkits;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameControllerTest
{
    private GameController iActivity;

    @Before
    public void launch() throws Exception
    {
        GameLauncher.takeEngineCalls();
        iActivity = GameLauncher.launch(1080, 1920).get();
    }

    @Test
    public void launchInstallsBundledGameOnceAndStartsEngine() throws Exception
    {
        String aStorage = FileHelper.getSDCardDirPath(iActivity);
        File aSoundsData = new File(aStorage + "rom/material/sounds/sounds.dat");
        // Both system fonts are copied to storage and sounds.dat is unpacked, while data.zip is
        // not left behind.
        assertTrue(new File(aStorage + "SystemEnglishFont.otf").exists() && new File(aStorage + "SystemUniversalFont.ttf").exists());
        assertTrue(aSoundsData.exists());
        assertFalse(new File(aStorage + "data.zip").exists());
        // The engine gets the environment, then each font name, then its init with screen size,
        // storage path, language code and packageName, in that order.
        assertEquals(Arrays.asList("dawnSaveEnv present", "dawnAddFontName SystemEnglishFont.otf", "dawnAddFontName SystemUniversalFont.ttf",
                "dawnInit 1080 1920 " + aStorage + " " + GameController.getLanuage() + " packageName"), GameLauncher.takeEngineCalls());
        assertEquals(aStorage, Toolkits.sFilePath);

        // Overwriting sounds.dat shows that a recreated activity does not unpack the game again.
        Files.write(aSoundsData.toPath(), "placed by hand".getBytes());
        // Recreated, as on rotation, it sets up again.
        GameController aRecreated = GameLauncher.showSurface(GameLauncher.launch(1080, 1920).recreate(), 1080, 1920).get();
        // After recreation, the shared GL view is again the first child of the content layout.
        assertEquals(DawnOpenGLView.getInstance(), ((ViewGroup) GameLauncher.contentView(aRecreated)).getChildAt(0));
        assertEquals("placed by hand", new String(Files.readAllBytes(aSoundsData.toPath())));
    }

    @Test
    public void languageCodeFollowsLocale()
    {
        Locale aDefault = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals(1, GameController.getLanuage());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals(2, GameController.getLanuage());
        Locale.setDefault(Locale.US);
        assertEquals(3, GameController.getLanuage());
        // Restores the default so that later tests see the usual locale.
        Locale.setDefault(aDefault);
    }

    @Test
    public void backLeavesActivityRunning()
    {
        iActivity.onBackPressed();
        // Back is consumed, and the activity does not finish.
        assertFalse(iActivity.isFinishing());
    }

    @Test
    public void tiltIsClampedAndScaledForEngine() throws Exception
    {
        GameLauncher.takeEngineCalls();
        // A gyroscope event is ignored; only accelerometer values reach the engine.
        iActivity.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE), new float[]{ 1, 2, 3 }).build());
        iActivity.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{ 4.9f, -12.0f, 19.6f }).build());
        // 4.9 comes out as 0.5, while -12.0 and 19.6 come out clamped to -1 and 1.
        assertEquals(Arrays.asList("dawnUpdateAccelerometer 0.5 -1 1"), GameLauncher.takeEngineCalls());
    }

    @Test
    public void splashCoversGameUntilRemovedAfterThreeSeconds()
    {
        ViewGroup aContent = (ViewGroup) GameLauncher.contentView(iActivity);
        DawnOpenGLView aGLView = DawnOpenGLView.getInstance();
        // Child 1 is the white cover, and child 2 is the vertically centred band that holds a
        // horizontally centred child.
        View aCover = aContent.getChildAt(1);
        ViewGroup aBand = (ViewGroup) aContent.getChildAt(2);
        assertEquals(aGLView, aContent.getChildAt(0));
        assertEquals(Color.WHITE, ((ColorDrawable) aCover.getBackground()).getColor());
        assertEquals(384, aBand.getLayoutParams().height);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) aBand.getLayoutParams()).getRule(RelativeLayout.CENTER_VERTICAL));
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) aBand.getChildAt(0).getLayoutParams()).getRule(RelativeLayout.CENTER_HORIZONTAL));
        assertTrue(aGLView.iPausedBySplashAD);

        // Once LOGO_KEEP_TIME passes on the main looper, the cover and band are removed and the
        // pause flag is cleared, leaving only the GL view.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameController.LOGO_KEEP_TIME));
        assertEquals(1, aContent.getChildCount());
        assertFalse(aGLView.iPausedBySplashAD);
    }

    @Test
    public void transformColorMovesAlphaToFront()
    {
        assertEquals(0x44112233, Toolkits.transformColor(0x11223344));
    }

    private static void idleUntil(BooleanSupplier aDone) throws InterruptedException
    {
        // Polls for up to ten seconds, running pending main-looper tasks every 50 ms, because
        // replies arrive from a background thread.
        for (long aEnd = System.currentTimeMillis() + 10000; !aDone.getAsBoolean() && System.currentTimeMillis() < aEnd; Thread.sleep(50))
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tapOnSplashOpensActionUrlOfStoreReply() throws Exception
    {
        // Runs StoreServer.java in a separate JVM through the single-file source launcher.
        Process aServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StoreServer.java").start();
        try
        {
            // The stand-in prints one line once it listens.
            new BufferedReader(new InputStreamReader(aServer.getInputStream())).readLine();
            ((ViewGroup) GameLauncher.contentView(iActivity)).getChildAt(1).performClick();
            Intent[] aStarted = new Intent[1];
            idleUntil(() -> (aStarted[0] = Shadows.shadowOf(iActivity).getNextStartedActivity()) != null);
            List<String> aVersion = Files.readAllLines(Paths.get("stubs/version.txt"));
            assertEquals(Intent.ACTION_VIEW, aStarted[0].getAction());
            // The entry at index 3 of version.txt is a number n, and the expected URL is the entry
            // at index 5 + n; with n = 1 it is index 6.
            assertEquals(aVersion.get(5 + Integer.parseInt(aVersion.get(3))), aStarted[0].getDataString());
        }
        finally
        {
            aServer.destroy();
            aServer.waitFor();
        }
    }

    @Test
    public void failedUpdateCheckRepliesEmptyAndStartsNothing() throws Exception
    {
        Message[] aReply = new Message[1];
        // No server is started here, so the fetch fails; the callback copies the message, because
        // the looper recycles the original after dispatch.
        new HttpManager().startGet(-1, new String[]{ "0" }, "https://gamemaker.example/store/version.txt", null,
                new Handler(Looper.getMainLooper(), aMessage -> (aReply[0] = Message.obtain(aMessage)) == null));
        idleUntil(() -> aReply[0] != null);
        assertEquals(0, aReply[0].getData().getInt("SUCCESS"));
        assertEquals(-1, aReply[0].what);
        // A reply with 0 bytes must lead the activity to start nothing.
        iActivity.handleMessage(aReply[0]);
        assertNull(Shadows.shadowOf(iActivity).getNextStartedActivity());
    }
}
