/*
 * Drives the update flow under Robolectric: FirstScActivity offers a MyDialog when the offered
 * version is newer than the installed one, and on confirmation downloads the archive while
 * reporting progress in its message view. The archive is installed only when its signature matches
 * the installed package's, and a mismatch, a cancel or a failed download starts nothing.
 * VersionCheckService is checked to notify only of a newer version.
 */
package com.android.zhfp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.android.lafp.ui.R;
import com.android.zhfp.service.VersionCheckService;
import com.android.zhfp.view.MyDialog;
import com.gaf.cus.client.pub.entity.UpdataInfo;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateTest extends AppTest
{
    static final String PACKAGE = "com.android.lafp.ui";
    /**
     * Tests edit the installed package's version name and signatures through this shadow before
     * launching.
     */
    final ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    final File apk = new File(Environment.getExternalStorageDirectory(), "lafp.apk");
    final List<String> progress = new ArrayList<String>();
    FirstScActivity home;

    /** Launches home with an older version installed and returns the update offer. */
    View offer()
    {
        // An installed version of 0.9 is lower than the version offered in these tests, so
        // launching must bring up the offer.
        pm.getInternalMutablePackageInfo(PACKAGE).versionName = "0.9";
        home = launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Confirms the update of an archive signed with archiveKey, recording the download dialog's messages. */
    void download(String archiveKey)
    {
        // The installed package gets a fixed signature and the archive registered at the apk path
        // gets archiveKey, so passing the same value makes them match and any other value makes
        // them differ.
        pm.getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[] { new Signature("0a0b") };
        PackageInfo archive = new PackageInfo();
        archive.packageName = PACKAGE;
        archive.signatures = new Signature[] { new Signature(archiveKey) };
        pm.setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        View offer = offer();
        home.message.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            public void afterTextChanged(Editable s)
            {
                progress.add(s.toString());
            }
        });
        offer.findViewById(R.id.ok_btn).performClick();
        waitFor(() -> progress.contains("下载完成"));
        assertEquals(5000, apk.length());
        assertTrue(progress.get(0).startsWith("已下载"));
        // The last two messages must be the 100% text followed by the completion text, so no
        // progress update may arrive after completion.
        assertEquals(List.of("已下载100%", "下载完成"), progress.subList(progress.size() - 2, progress.size()));
    }

    @Test
    public void aNewerVersionIsOfferedAndTheSameIsNot() throws Exception
    {
        launch();
        settle();
        // Without a change to the installed version, no offer appears because the installed and
        // offered versions are equal.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialog);
        View offer = offer();
        assertEquals("应用更新", text(offer, R.id.title));
        assertEquals("修复了已知问题\n您需要更新新版本吗？", text(offer, R.id.content));
    }

    @Test
    public void versionsCompareByTheirNumbers()
    {
        // Installed 1.9 against offered 1.10. Compared part by part as numbers, 10 beats 9 and the
        // offer shows. As text, "1.10" sorts before "1.9", and as a decimal it reads 1.1.
        pm.getInternalMutablePackageInfo(PACKAGE).versionName = "1.9";
        home = launch();
        UpdataInfo info = new UpdataInfo();
        info.setVersion("1.10");
        Message msg = new Message();
        msg.arg1 = 4;
        msg.obj = info;
        // The handler is called directly, so the test controls which version is offered.
        home.handlerUpdate.handleMessage(msg);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog);
    }

    @Test
    public void aMatchingArchiveIsInstalled()
    {
        download("0a0b");
        // Matching signatures lead to an install request: a view intent for the downloaded file
        // with the package-archive MIME type.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aForeignArchiveIsRefused() throws Exception
    {
        download("0c0d");
        waitFor(() -> ShadowToast.showedToast("安装包校验失败！"));
        // settle lets pending work finish, so an install started after the toast would still be
        // caught by the assertion below.
        settle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void cancelDownloadsNothing() throws Exception
    {
        offer().findViewById(R.id.cancel_btn).performClick();
        settle();
        assertFalse(apk.exists());
        assertFalse(home.downTipDlg.isShowing());
    }

    @Test
    public void aFailedDownloadIsLoggedAndShown()
    {
        offer();
        // A host under .example never resolves, so the download fails.
        home.filepath = "http://app-server.example:81/lafp.apk";
        // Calls the dialog callback directly with type 0, the value MyDialog sends for its confirm
        // button, and with no map.
        home.recClick("应用更新", 0, null);
        waitFor(() -> ShadowToast.showedToast("下载失败！"));
        assertTrue(new File(home.getFilesDir(), "exception.log").exists());
        assertFalse(home.downTipDlg.isShowing());
        assertFalse(apk.exists());
    }

    @Test
    public void theServiceNotifiesOnlyANewerVersion()
    {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // With the default installed version, the service stops itself without posting anything.
        VersionCheckService same = Robolectric.buildService(VersionCheckService.class).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(same).isStoppedBySelf());
        assertEquals(0, notifications.size());
        // Lowering the installed version makes the second start post exactly one notification,
        // whose text is the update description and whose tap opens FirstScActivity.
        pm.getInternalMutablePackageInfo(PACKAGE).versionName = "0.9";
        VersionCheckService newer = Robolectric.buildService(VersionCheckService.class).create().startCommand(0, 2).get();
        waitFor(() -> shadowOf(newer).isStoppedBySelf());
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("修复了已知问题", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(FirstScActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
