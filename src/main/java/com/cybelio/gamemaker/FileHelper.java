/*
 * Handles the app's external files folder: copies an asset into a file, unpacks a zip into a
 * folder, deletes a file and installs font assets. Every copy goes through copyStream in 8 KB
 * chunks. I/O errors are caught and printed, so callers get no sign of failure beyond a missing or
 * partial file.
 */
package com.cybelio.gamemaker;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHelper
{
    public static String getSDCardDirPath(Context aContext)
    {
        // The trailing slash lets callers append names such as rom/material/sounds/ directly.
        return aContext.getExternalFilesDir(null).getPath() + "/";
    }

    public static void copyFileFromAssets(Context aContext, String aAssetName, String aFilePath)
    {
        try (InputStream aInputStream = aContext.getAssets().open(aAssetName);
             OutputStream aOutputStream = new FileOutputStream(aFilePath))
        {
            copyStream(aInputStream, aOutputStream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void unZip(String aZipFilePath, String aFolder)
    {
        try (ZipInputStream aZipInputStream = new ZipInputStream(new FileInputStream(aZipFilePath)))
        {
            ZipEntry aEntry;
            while ((aEntry = aZipInputStream.getNextEntry()) != null)
            {
                // Entry names are resolved under aFolder; directory entries only create folders,
                // and for files the parent folders are made first so nested entries can be
                // written.
                File aFile = new File(aFolder, aEntry.getName());
                if (aEntry.isDirectory())
                {
                    aFile.mkdirs();
                    continue;
                }
                aFile.getParentFile().mkdirs();
                try (OutputStream aOutputStream = new FileOutputStream(aFile))
                {
                    // Reading the ZipInputStream stops at the end of the current entry, so each
                    // file gets only its own bytes before the loop fetches the next entry.
                    copyStream(aZipInputStream, aOutputStream);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void deleteFile(String aFilePath)
    {
        new File(aFilePath).delete();
    }

    /**
     * Makes every font among the assets available in aFolder and hands its name to the engine.
     */
    public static void updateFontNameFromAssets(Context aContext, String aFolder)
    {
        try
        {
            for (String aName : aContext.getAssets().list(""))
            {
                if (aName.endsWith(".ttf") || aName.endsWith(".otf"))
                {
                    // A font already present is not copied again, yet its name is still passed to
                    // the engine on every call.
                    if (!new File(aFolder + aName).exists())
                    {
                        copyFileFromAssets(aContext, aName, aFolder + aName);
                    }
                    MainController.sInstance.dawnAddFontName(aName);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    static void copyStream(InputStream aInputStream, OutputStream aOutputStream) throws IOException
    {
        byte[] aBuffer = new byte[8192];
        int aCount;
        while ((aCount = aInputStream.read(aBuffer)) > 0)
        {
            aOutputStream.write(aBuffer, 0, aCount);
        }
    }
}
