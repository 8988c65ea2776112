/*
 * Plays background music: playBGM starts a new looped MediaPlayer per call and keeps it in
 * sBGMPlayers. pauseAllBGM pauses those that are playing and remembers them in sPausedBGMPlayers,
 * and resumeAllBGM restarts just those and forgets them.
 */
package com.cybelio.gamemaker;

import android.media.MediaPlayer;

import java.util.Vector;

public class SoundPlayer
{
    private static final Vector<MediaPlayer> sBGMPlayers = new Vector<>();
    private static final Vector<MediaPlayer> sPausedBGMPlayers = new Vector<>();

    /**
     * Called by the engine: plays, looped, the sound at aSoundIndex of MainController's names.
     */
    public static void playBGM(int aSoundIndex)
    {
        try
        {
            MediaPlayer aPlayer = new MediaPlayer();
            // The file is taken from rom/material/sounds/ under external storage, named by the
            // entry at aSoundIndex in iSoundsNameArray, so the names must be loaded first.
            aPlayer.setDataSource(FileHelper.getSDCardDirPath(MainController.sContext) + "rom/material/sounds/" + MainController.sInstance.iSoundsNameArray.get(aSoundIndex));
            aPlayer.setLooping(true);
            aPlayer.prepare();
            aPlayer.start();
            sBGMPlayers.add(aPlayer);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void pauseAllBGM()
    {
        for (MediaPlayer aPlayer : sBGMPlayers)
        {
            if (aPlayer.isPlaying())
            {
                aPlayer.pause();
                // Only players that were playing are remembered, so resuming never starts one that
                // was already paused or stopped.
                sPausedBGMPlayers.add(aPlayer);
            }
        }
    }

    public static void resumeAllBGM()
    {
        for (MediaPlayer aPlayer : sPausedBGMPlayers)
        {
            aPlayer.start();
        }
        sPausedBGMPlayers.clear();
    }
}
