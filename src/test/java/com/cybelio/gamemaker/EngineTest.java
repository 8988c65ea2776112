/*
 * Robolectric tests of the engine glue. Each test starts GameController through GameLauncher at
 * 1080 by 1920, notes the sounds folder and empties the engine call log. They check sound-name
 * loading and rom loading when a project is chosen, the optional folder numbers, looping music
 * that follows the activity's pause and resume, and a GL view that ticks the engine only after the
 * splash and turns multi-touch events into per-pointer engine calls.
 */
package com.cybelio.gamemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;

import com.cybelio.zeydyiuibfsrpdwjaajl.GameController;
import com.cybelio.zeydyiuibfsrpdwjaajl.GameLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
    private ActivityController<GameController> iController;
    private String iSounds;

    @Before
    public void launch() throws Exception
    {
        iController = GameLauncher.launch(1080, 1920);
        iSounds = FileHelper.getSDCardDirPath(iController.get()) + "rom/material/sounds/";
        GameLauncher.takeEngineCalls();
    }

    /**
     * Writes sounds.dat as big-endian ints, as DataOutputStream does: a count, then per name a
     * byte length and UTF-8 bytes, plus an int 7 + i when aWithFolders is set.
     */
    private void writeSoundsData(boolean aWithFolders, String... aNames) throws Exception
    {
        try (DataOutputStream aOutput = new DataOutputStream(new FileOutputStream(iSounds + "sounds.dat")))
        {
            aOutput.writeInt(aNames.length);
            for (int i = 0; i < aNames.length; i++)
            {
                // This is the byte length, not the char count: música.wav has 10 chars but 11
                // bytes, since ú takes two.
                aOutput.writeInt(aNames[i].getBytes("UTF-8").length);
                aOutput.write(aNames[i].getBytes("UTF-8"));
                if (aWithFolders)
                {
                    aOutput.writeInt(7 + i);
                }
            }
        }
    }

    @Test
    public void openProjectReadsSoundNamesThenLoadsRom() throws Exception
    {
        writeSoundsData(false, "jump.wav", "coin.wav", "música.wav");
        MainController.setActiveProject("/games/first");
        // Calling it twice shows the name lists are rebuilt, not appended to, while each call
        // loads the rom again.
        MainController.setActiveProject("/games/first");
        assertEquals(Arrays.asList("jump.wav", "coin.wav", "música.wav"), MainController.sInstance.iSoundsNameArray);
        assertEquals(Arrays.asList(0, 0, 0), MainController.sInstance.iSoundsFolderArray);
        assertEquals(Arrays.asList("dawnLoadRom /games/first", "dawnLoadRom /games/first"), GameLauncher.takeEngineCalls());
    }

    @Test
    public void soundFoldersAreReadOnlyWithFolderFileAndMissingDataLeavesListsEmpty() throws Exception
    {
        writeSoundsData(true, "jump.wav", "coin.wav");
        // An empty soundsfolder.dat is enough; its presence alone makes the folder ints be read,
        // giving 7 and 8.
        new File(iSounds + "soundsfolder.dat").createNewFile();
        MainController.loadSoundName();
        assertEquals(Arrays.asList("jump.wav", "coin.wav"), MainController.sInstance.iSoundsNameArray);
        assertEquals(Arrays.asList(7, 8), MainController.sInstance.iSoundsFolderArray);

        new File(iSounds + "sounds.dat").delete();
        // With sounds.dat gone, both lists end empty rather than keeping the earlier names.
        MainController.loadSoundName();
        assertTrue(MainController.sInstance.iSoundsNameArray.isEmpty() && MainController.sInstance.iSoundsFolderArray.isEmpty());
    }

    @Test
    public void backgroundMusicLoopsAndFollowsActivityPauseAndResume()
    {
        // iSounds plus ../../ is the rom folder in storage, so the names come from the sounds.dat
        // unpacked at launch.
        MainController.setActiveProject(iSounds + "../../");
        DataSource aTrack = DataSource.toDataSource(iSounds + MainController.sInstance.iSoundsNameArray.get(0));
        // Gives the shadow player a 1000 ms track with no preparation delay, so prepare and start
        // succeed on it.
        ShadowMediaPlayer.addMediaInfo(aTrack, new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] aPlayer = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((aCreated, aShadow) -> aPlayer[0] = aCreated);
        // As the engine starts the first sound as background music.
        SoundPlayer.playBGM(0);
        assertEquals(aTrack, Shadows.shadowOf(aPlayer[0]).getDataSource());
        assertTrue(aPlayer[0].isLooping() && aPlayer[0].isPlaying());
        iController.pause();
        assertFalse(aPlayer[0].isPlaying());
        iController.resume();
        assertTrue(aPlayer[0].isPlaying());
    }

    // Pointer i has id i and stands at aPoints[2i], aPoints[2i + 1].
    private static MotionEvent touch(int aAction, float... aPoints)
    {
        int aCount = aPoints.length / 2;
        MotionEvent.PointerProperties[] aProperties = new MotionEvent.PointerProperties[aCount];
        MotionEvent.PointerCoords[] aCoords = new MotionEvent.PointerCoords[aCount];
        for (int i = 0; i < aCount; i++)
        {
            aProperties[i] = new MotionEvent.PointerProperties();
            aProperties[i].id = i;
            aCoords[i] = new MotionEvent.PointerCoords();
            aCoords[i].x = aPoints[2 * i];
            aCoords[i].y = aPoints[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, aAction, aCount, aProperties, aCoords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void glViewTicksEngineWithFrameTimeAfterSplashAndHandsItTouches() throws Exception
    {
        DawnOpenGLView aView = DawnOpenGLView.getInstance();
        assertEquals(GameLauncher.contentView(iController.get()), aView.getParent());
        // Before the splash ends, a frame ticks nothing and only the image reload is logged.
        aView.onSurfaceCreated(null, null);
        aView.onDrawFrame(null);
        assertEquals(Arrays.asList("dawnReloadImagesWhenOpenGLContextChanged"), GameLauncher.takeEngineCalls());
        // After the splash wait, one frame resets the clock, so the next frame, 40 ms later on the
        // looper's uptime, ticks by exactly 40; index 1 skips that first frame's tick.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameController.LOGO_KEEP_TIME));
        aView.onDrawFrame(null);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        aView.onDrawFrame(null);
        assertEquals("EmulatorTickRun 40", GameLauncher.takeEngineCalls().get(1));

        // The pointer index travels in the action's upper bits, so this marks pointer 1 for the
        // POINTER_DOWN and POINTER_UP events.
        int aSecond = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        aView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        aView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | aSecond, 10, 20, 30, 40));
        // One move event yields a call for each pointer, with previous positions taken from their
        // downs.
        aView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        aView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | aSecond, 11, 21, 31, 41));
        aView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
        assertEquals(Arrays.asList("EmulatorTouchesBegan 0 10 20", "EmulatorTouchesBegan 1 30 40", "EmulatorTouchesMoved 0 11 21 10 20",
                "EmulatorTouchesMoved 1 31 41 30 40", "EmulatorTouchesEnded 1 31 41", "EmulatorTouchesEnded 0 11 21"), GameLauncher.takeEngineCalls());
    }
}
