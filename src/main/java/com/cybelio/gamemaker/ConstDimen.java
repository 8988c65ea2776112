/*
 * Holds the screen width and height in static fields, which init overwrites on each call.
 */
package com.cybelio.gamemaker;

import android.content.Context;

public class ConstDimen
{
    public static int sScreenWidth;
    public static int sScreenHeight;

    public static void init(Context aContext, int aWidth, int aHeight)
    {
        sScreenWidth = aWidth;
        sScreenHeight = aHeight;
    }
}
