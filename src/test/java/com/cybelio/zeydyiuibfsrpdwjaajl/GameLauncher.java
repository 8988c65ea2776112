/*
 * launch clears GameController's static instance, sets the screen qualifiers and sets the activity
 * up. It then passes the activity to showSurface, which signals a surface change at the given size
 * and runs queued main-looper work. contentView returns the first child of the activity's content
 * frame. Engine calls come from the file that the DAWN_ENGINE_LOG environment variable names, and
 * takeEngineCalls deletes it after reading, so each caller sees only the calls made since.
 */
package com.cybelio.zeydyiuibfsrpdwjaajl;

import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cybelio.gamemaker.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The start (mvn test -Dtest=GameLauncher): plays the device's part for GameController under
 * Robolectric, past the splash, and prints the screen and the engine's calls. Tests launch through it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
    public static ActivityController<GameController> launch(int aWidth, int aHeight)
    {
        // A new process would start with no instance, on a screen of the surface's size.
        GameController.sInstance = null;
        // Sizes are given as dp qualifiers, and at Robolectric's default mdpi density they equal
        // pixels, so the screen matches the surface.
        RuntimeEnvironment.setQualifiers("w" + aWidth + "dp-h" + aHeight + "dp");
        return showSurface(Robolectric.buildActivity(GameController.class).setup(), aWidth, aHeight);
    }

    public static ActivityController<GameController> showSurface(ActivityController<GameController> aController, int aWidth, int aHeight)
    {
        Shadows.shadowOf((SurfaceView) contentView(aController.get())).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, aWidth, aHeight);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return aController;
    }

    public static View contentView(GameController aActivity)
    {
        return ((ViewGroup) aActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The engine stand-in's lines since the last call; the log starts again empty.
     */
    public static List<String> takeEngineCalls() throws IOException
    {
        File aLog = new File(System.getenv("DAWN_ENGINE_LOG"));
        // A missing log counts as no calls.
        List<String> aLines = aLog.exists() ? Files.readAllLines(aLog.toPath()) : new ArrayList<String>();
        aLog.delete();
        return aLines;
    }

    @Test
    public void start() throws IOException
    {
        takeEngineCalls();
        // The screen size can be set with -Dwidth and -Dheight; it defaults to 1080 by 1920.
        GameController aActivity = launch(Integer.getInteger("width", 1080), Integer.getInteger("height", 1920)).get();
        // Lets 100 ms of posted work run so the splash is laid out before printing.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("Screen with the splash:");
        printView(contentView(aActivity), "  ");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameController.LOGO_KEEP_TIME));
        System.out.println("Screen after the splash:");
        printView(contentView(aActivity), "  ");
        System.out.println("Storage folder:");
        Path aStorage = Paths.get(FileHelper.getSDCardDirPath(aActivity));
        try (Stream<Path> aFiles = Files.walk(aStorage))
        {
            // skip(1) drops the storage folder itself, so only the paths beneath it are printed.
            aFiles.skip(1).forEach(aFile -> System.out.println("  " + aStorage.relativize(aFile)));
        }
        System.out.println("Engine calls:");
        for (String aLine : takeEngineCalls())
        {
            System.out.println("  " + aLine);
        }
    }

    private static void printView(View aView, String aIndent)
    {
        System.out.println(aIndent + aView.getClass().getSimpleName() + " at " + aView.getLeft() + "," + aView.getTop()
                + " size " + aView.getWidth() + "x" + aView.getHeight());
        // Recurses into groups only, indenting each level by two more spaces.
        for (int i = 0; aView instanceof ViewGroup && i < ((ViewGroup) aView).getChildCount(); i++)
        {
            printView(((ViewGroup) aView).getChildAt(i), aIndent + "  ");
        }
    }
}
