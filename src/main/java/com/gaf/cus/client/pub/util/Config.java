/*
 * Two static lookups against the running app. One reads a key from a properties file in the
 * assets; the other scans the activities declared in this package's manifest.
 */
package com.gaf.cus.client.pub.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Config
{
    /**
     * Reads a value of assets/config.properties, or null when it is not there.
     */
    public static String getConfigInfo(Context ctx, String key)
    {
        Properties properties = new Properties();
        try
        {
            // The file is reopened and parsed on every call. A missing file is caught and leaves
            // properties empty, so the lookup returns null.
            InputStream is = ctx.getAssets().open("config.properties");
            properties.load(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return properties.getProperty(key);
    }

    /**
     * True when the manifest declares an activity whose class name ends with name, e.g.
     * ".PovertyMessageNewActivity".
     */
    public static boolean getActivityName(Context ctx, String name)
    {
        try
        {
            // The GET_ACTIVITIES flag is needed; without it the activities array comes back null.
            ActivityInfo[] activities = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null)
            {
                for (ActivityInfo activity : activities)
                {
                    // This is a suffix match on the fully qualified class name. ".Loading" matches
                    // any declared class whose name ends that way, in any package.
                    if (activity.name.endsWith(name))
                    {
                        return true;
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return false;
    }
}
