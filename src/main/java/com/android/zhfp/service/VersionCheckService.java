/*
 * Runs a one-shot update check on a new thread each time the service is started. It downloads
 * update.xml, parses it through FirstScActivity.getUpdataInfo, reads the installed versionName and
 * compares the two with FirstScActivity.compareVersion. Posting the notification and stopSelf both
 * happen on that worker thread, and stopSelf runs whether the check succeeds or throws.
 */
package com.android.zhfp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.zhfp.ui.FirstScActivity;
import com.gaf.cus.client.pub.entity.UpdataInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks update.xml once and, when the server's version is after the installed one, posts a
 * notification that opens the home screen. Then it stops itself.
 */
public class VersionCheckService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread, where network I/O may not run, so the whole
        // check moves to a fresh thread. Every start spawns another one.
        new Thread()
        {
            public void run()
            {
                try
                {
                    HttpURLConnection conn = (HttpURLConnection) new URL("http://app-server.example/update.xml").openConnection();
                    // Only the connect step is bounded, at 5 seconds.
                    conn.setConnectTimeout(5000);
                    InputStream is = conn.getInputStream();
                    UpdataInfo info = FirstScActivity.getUpdataInfo(is);
                    is.close();
                    conn.disconnect();
                    String installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    // Notifies only when compareVersion returns a positive value. An equal or
                    // lower server version posts nothing.
                    if (FirstScActivity.compareVersion(info.getVersion(), installed) > 0)
                    {
                        // With request code 0 and FLAG_UPDATE_CURRENT, each later check updates
                        // the same pending intent rather than adding another.
                        PendingIntent open = PendingIntent.getActivity(VersionCheckService.this, 0,
                                new Intent(VersionCheckService.this, FirstScActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                        // Because the id is fixed at 1, a newer check replaces the earlier
                        // notification instead of stacking. Auto-cancel removes it once it is
                        // tapped.
                        Notification notification = new Notification.Builder(VersionCheckService.this)
                                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                .setContentTitle("发现新版本 " + info.getVersion())
                                .setContentText(info.getDescription())
                                .setContentIntent(open)
                                .setAutoCancel(true)
                                .build();
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // This sits outside the try, so the service also stops after a failure such as a
                // timeout or a parse error.
                stopSelf();
            }
        }.start();
        // If the process dies mid-check, the system does not restart the service to retry.
        return START_NOT_STICKY;
    }
}
