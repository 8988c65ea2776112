/*
 * Provides static helpers that read big-endian ints and length-prefixed UTF-8 strings from a byte
 * array, convert engine colours to Android ones, place a view in a RelativeLayout and decode a
 * bitmap from assets. The byte readers keep their read position as decimal text in a StringBuffer
 * the caller passes in, so successive calls on one buffer read fields in sequence.
 */
package com.cybelio.gamemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Toolkits
{
    public static String sFilePath;

    /**
     * Reads the big-endian int at the offset in aCurPos and moves aCurPos past it.
     */
    public static int getIntFromBytes(byte[] aBytes, StringBuffer aCurPos)
    {
        return ByteBuffer.wrap(aBytes).getInt(moveCursor(aCurPos, 4));
    }

    /**
     * Reads an int byte count, then that many UTF-8 bytes.
     */
    public static String getStringFromBytes(byte[] aBytes, StringBuffer aCurPos)
    {
        int aLength = getIntFromBytes(aBytes, aCurPos);
        // The length is read first, so the cursor then stands on the text; bytes
        // 0,0,0,3,'a','b','c' read from 0 give "abc" and leave the cursor at 7.
        return new String(aBytes, moveCursor(aCurPos, aLength), aLength, StandardCharsets.UTF_8);
    }

    /**
     * Moves the offset in aCurPos on by aCount bytes and returns the offset it held.
     */
    private static int moveCursor(StringBuffer aCurPos, int aCount)
    {
        // The buffer must hold a decimal integer, such as "0" for a fresh read.
        int aPos = Integer.parseInt(aCurPos.toString());
        aCurPos.replace(0, aCurPos.length(), String.valueOf(aPos + aCount));
        return aPos;
    }

    /**
     * Turns the engine's 0xRRGGBBAA into Android's 0xAARRGGBB.
     */
    public static int transformColor(int aColor)
    {
        // The unsigned shift moves RGB down with no sign fill, and the left shift lifts alpha to
        // the top; 0x11223344 becomes 0x44112233.
        return (aColor >>> 8) | (aColor << 24);
    }

    public static void setViewInRelativeLayoutFrame(View aView, int aX, int aY, int aWidth, int aHeight)
    {
        RelativeLayout.LayoutParams aParams = new RelativeLayout.LayoutParams(aWidth, aHeight);
        aParams.leftMargin = aX;
        aParams.topMargin = aY;
        aView.setLayoutParams(aParams);
    }

    public static void setViewInRelativeLayoutFrame(View aView, int aRule1, int aRule2, int aX, int aY, int aWidth, int aHeight)
    {
        setViewInRelativeLayoutFrame(aView, aX, aY, aWidth, aHeight);
        RelativeLayout.LayoutParams aParams = (RelativeLayout.LayoutParams) aView.getLayoutParams();
        aParams.addRule(aRule1);
        aParams.addRule(aRule2);
    }

    public static Bitmap getImageFromAssetsFile(Context aContext, String aFileName)
    {
        try (InputStream aInputStream = aContext.getAssets().open(aFileName))
        {
            return BitmapFactory.decodeStream(aInputStream);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
