/*
 * Performs a one-off HTTP GET on a fresh thread and reports the body back to the caller's Handler
 * as a Message.
 */
package com.cybelio.gamemaker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class HttpManager
{
    /**
     * Fetches aUrl off the main thread and sends aHandler a Message: what aRequestId, obj aTags,
     * data "SUCCESS" (bytes received, 0 on failure) and "Data". aExtra is not used.
     */
    public void startGet(final int aRequestId, final String[] aTags, final String aUrl, Object aExtra, final Handler aHandler)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                ByteArrayOutputStream aOutputStream = new ByteArrayOutputStream();
                try (InputStream aInputStream = new URL(aUrl).openConnection().getInputStream())
                {
                    FileHelper.copyStream(aInputStream, aOutputStream);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // A failed read drops any bytes already received, so SUCCESS is 0 and Data is
                    // empty; an empty successful body also gives 0.
                    aOutputStream.reset();
                }
                Bundle aData = new Bundle();
                aData.putInt("SUCCESS", aOutputStream.size());
                aData.putByteArray("Data", aOutputStream.toByteArray());
                // Message.obtain with a Handler sets it as target, so sendToTarget delivers the
                // result on that Handler's thread, which the test sees on the main looper.
                Message aMessage = Message.obtain(aHandler, aRequestId, aTags);
                aMessage.setData(aData);
                aMessage.sendToTarget();
            }
        }).start();
    }
}
