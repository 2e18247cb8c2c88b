/*
 * Application subclass that adds nothing to the platform's default startup.
 */
package com.zenbevio.u3d;

import android.app.Application;

public class ClientApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
}
