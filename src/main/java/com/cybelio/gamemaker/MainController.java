/*
 * Keeps a process-wide singleton that links Java to the native engine through the JNI declarations
 * below, and holds the sound name and folder lists read from files under the storage directory.
 * The constructor must run first, because it stores the context and the instance in the static
 * fields that loadSoundName and setActiveProject dereference. setActiveProject rebuilds the sound
 * lists and then passes a ROM folder to the native side. The ad-related methods return 0 or do
 * nothing.
 */
package com.cybelio.gamemaker;

import android.content.Context;
import android.content.res.AssetManager;

import com.cybelio.zeydyiuibfsrpdwjaajl.GameController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public class MainController {
    public static MainController sInstance;
    public static Context sContext;
    
    /**
     * Sound names in sounds.dat order; index i pairs with index i of iSoundsFolderArray.
     */
    public Vector<String> iSoundsNameArray;
    /**
     * One folder value per name, 0 for every entry when soundsfolder.dat is absent, so both
     * vectors always have the same size.
     */
    public Vector<Integer> iSoundsFolderArray;
    
    static
    {
        // Runs at class initialization, before any native method below can be called, and binds
        // those methods to "native-lib".
        System.loadLibrary("native-lib");
    }
    
    public MainController(Context aContext)
    {
        sContext = aContext;
        // Each construction overwrites both static fields, so the latest instance is the one every
        // static method uses.
        sInstance = this;
        iSoundsNameArray = new Vector<>();
        iSoundsFolderArray = new Vector<>();
    }
    
    /**
     * Fails quietly: if sounds.dat is missing, both vectors stay empty, and any exception is
     * printed and swallowed, which keeps the entries parsed before it.
     */
    public static void loadSoundName()
    {
        try
        {
            // Cleared first so that repeated calls replace the lists rather than append to them.
            sInstance.iSoundsNameArray.removeAllElements();
            sInstance.iSoundsFolderArray.removeAllElements();
            
            String aSoundDataFilePath = FileHelper.getSDCardDirPath(sContext) + "rom/material/sounds/" + "sounds.dat";
            String aSoundFolderDataFilePath = FileHelper.getSDCardDirPath(sContext) + "rom/material/sounds/" + "soundsfolder.dat";
            File aFileSoundDataFile = new File(aSoundDataFilePath);
            File aFileSoundFolderDataFile = new File(aSoundFolderDataFilePath);
            if (aFileSoundDataFile.exists() == true)
            {
                FileInputStream aFileInputStream = new FileInputStream(aFileSoundDataFile);
                DataInputStream aDataInputStream = new DataInputStream(aFileInputStream);
    
                // The bytes go to the start of GameController's shared buffer, so parsing has to
                // finish before anything else reads into that buffer.
                aFileInputStream.read(GameController.FILE_READ_BUFFER);
                aDataInputStream.close();
                aFileInputStream.close();
               
                // One cursor object, starting at "0", is passed to every Toolkits read below, so
                // the reads walk through the buffer in sequence.
                StringBuffer aCurPos = new StringBuffer("0");
                int aCount = Toolkits.getIntFromBytes(GameController.FILE_READ_BUFFER, aCurPos);
                
                for(int i = 0; i < aCount; i++)
                {
                    String aName = Toolkits.getStringFromBytes(GameController.FILE_READ_BUFFER, aCurPos);
                    
                    sInstance.iSoundsNameArray.add(aName);
                    
                    // Only the existence of soundsfolder.dat is checked, never its content, and it
                    // decides the layout of sounds.dat. For a count of 2 with the file present,
                    // the layout is count, name, int, name, int; without it, the layout is count,
                    // name, name.
                    if (aFileSoundFolderDataFile.exists() == true)
                    {
                        int aFolder = Toolkits.getIntFromBytes(GameController.FILE_READ_BUFFER, aCurPos);
                        sInstance.iSoundsFolderArray.addElement(aFolder);
                    }
                    else
                    {
                        sInstance.iSoundsFolderArray.addElement(0);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Requires the constructor to have run, since it goes through sInstance; the sound lists are
     * rebuilt before the native ROM load begins.
     */
    public static void setActiveProject(String aFilePath)
    {
        MainController.sInstance.loadSoundName();
        MainController.sInstance.dawnLoadRom(aFilePath);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// JNI
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void ______JNI___________________________________(){};
    /**
     * The instance natives are called through sInstance, and the static ones need no instance.
     */
    public native void dawnSaveEnv(AssetManager aAssetManager);
    public native void dawnInit(int aScreenWidth, int aScreenHeight, String aRomFolder, int aLanuageID, String aPackageName);
    public native void dawnLoadRom(String aRomFolder);
    public static native void dawnReloadImagesWhenOpenGLContextChanged();
    public static native void dawnUpdateGLViewContainer(int aContainderX, int aContainerY, int aContainderWidth, int aContainderHeight,
                                                        int aVisableAreaAX, int aVisableAreaAY, int aVisableAreaBX, int aVisableAreaBY,
                                                        int aGLViewXInContainer, int aGLViewYInContainer, int aScreenWidth, int aScreenHeight,
                                                        int aRotateDegree);
    public static native void ScenePaintContent(int[] aBuffer, float[] aAudioBuffer);
    public static native int SceneGetFPS(int aTick);
    public static native void EmulatorStart(int aRunMode, int aRunScene);
    public static native void EmulatorTickRun(int aTick);
    public static native void EmulatorTouchesBegan(int aTouchID, float aTouchX, float aTouchY);
    public static native void EmulatorTouchesMoved(int aTouchID, float aTouchX, float aTouchY, float aPrevTouchX, float aPrevTouchY);
    public static native void EmulatorTouchesEnded(int aTouchID, float aTouchX, float aTouchY);
    
    public native void dawnAddFontName(String aFontFileName);
    public native void dawnUpdateAccelerometer(float aAccx, float aAccy, float aAccz);
    
    /**
     * Ad hooks: each query returns 0 and each show method does nothing.
     */
    public static final void showInterstitialADInHandle(){}
    public static final int isInterstitialADLoaded(){ return 0;}
    public static final void showRewardVideoADInHandle(){}
    public static final int isRewardVideoADLoaded(){ return 0;}
    public static final int isRewardVideoADFinishedPlay(){ return 0;}



    //////////////////////////////////////////////////////////////////////////////////////////////////
    /// Action
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void ______Action__________________________________(){};

}
