package com.android.zhfp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;

import appserver.AppServer;
import com.android.lafp.ui.R;
import com.android.zhfp.adapter.ImageAdapter;
import com.hsk.bean.RefreshEvent;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class HomeTest extends AppTest
{
    /**
     * Reads, through the Robolectric shadow, which drawable resource the row icon's background was
     * created from, so a test can tell which icon a row picked without comparing pixels.
     */
    static int background(View row)
    {
        return shadowOf(row.findViewById(R.id.item_iv).getBackground()).getCreatedFromResId();
    }

    @Test
    public void launchFillsBannerAndBothListsThenClosesTheDialog()
    {
        FirstScActivity home = launch();
        // The loading dialog must have been shown at some point and also be closed once the
        // requests finish; either check alone would pass if the dialog never appeared or never
        // closed.
        assertTrue(ShadowDialog.getShownDialogs().contains(home.dialog));
        assertFalse(home.dialog.isShowing());
        assertEquals(List.of("全县脱贫攻坚推进会召开", "扶贫小额信贷管理办法"), home.listTitle);
        // Adapter counts are compared, not child views, since a ListView only creates children for
        // the rows it lays out.
        assertEquals(3, home.list_view_fc.getAdapter().getCount());
        assertEquals(2, home.list_view_sc.getAdapter().getCount());
        View row = row(home.list_view_fc, 1);
        assertEquals("产业扶贫项目验收", text(row, R.id.title_tv));
        assertEquals("十个产业项目通过验收。", text(row, R.id.content_tv));
        // The date and read-count fields carry a leading space, so the expected strings keep it.
        assertEquals(" 2026-12-08", text(row, R.id.create_date_tv));
        assertEquals(" 阅读数:5", text(row, R.id.read_sum_tv));
        // Row 1 gets the video icon and row 2 the voice icon, each chosen from that message's
        // state.
        assertEquals(R.drawable.video_default, background(row));
        assertEquals(R.drawable.voice_default, background(row(home.list_view_fc, 2)));
        // An unknown STATE: list 004 falls back to the voice icon.
        assertEquals(R.drawable.voice_default, background(row(home.list_view_sc, 1)));
    }

    @Test
    public void loggedOutShowsLoginAndTheFixedTilesWithCounts()
    {
        FirstScActivity home = launch();
        assertEquals("登录", home.setting_btn.getText().toString());
        // Logged out, the tiles are the fixed set, with counts that follow the number of messages
        // of each type. 专项扶贫 has none and shows 0, and 精准扶贫, which opens another app, carries no
        // count.
        assertEquals(List.of("扶贫资讯:5", "政策法规:2", "专项扶贫:0", "精准扶贫"), tiles(home));
    }

    @Test
    public void loggedInShowsSettingsAndTheServerMenuWithCounts()
    {
        // logIn runs before launch so that the screen starts already logged in.
        logIn();
        FirstScActivity home = launch();
        assertEquals("设置", home.setting_btn.getText().toString());
        // 项目管理 is left out: this app has no such activity.
        assertEquals(List.of("扶贫资讯:5", "政策法规:2", "专项扶贫:0", "精准扶贫"), tiles(home));
    }

    @Test
    public void tilesOpenTheirScreenOrTheOtherApp()
    {
        FirstScActivity home = launch();
        // A null view is enough here, since the grid's handler works from the position; position 1
        // is 政策法规.
        home.gridview.performItemClick(null, 1, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PovertyMessageNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("政策法规", next.getStringExtra("title"));
        // The list screen is opened with the tile's title and its message type code.
        assertEquals("010", next.getStringExtra("state"));

        home.gridview.performItemClick(null, 3, 3);
        // Position 3 opens another app by package; while the package manager knows no such
        // package, the screen only toasts and starts nothing.
        assertEquals("您手机上未安装精准扶贫客户端！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName other = new ComponentName("com.gsww.jzfp_jx", "com.gsww.jzfp_jx.MainActivity");
        // Registering the activity alone is not enough, because a package's launch intent is
        // resolved through a MAIN/LAUNCHER filter, so one is added before the second click.
        pm.addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(other, launcher);
        home.gridview.performItemClick(null, 3, 3);
        assertEquals(other, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void emptyListsToastAndTheChainStillEnds()
    {
        // Removing types 001 and 004 before the screen is built empties both lists on their first
        // request.
        AppServer.data.get("messages").removeIf(m -> m.get("TYPE").equals("001") || m.get("TYPE").equals("004"));
        FirstScActivity home = Robolectric.buildActivity(FirstScActivity.class).setup().get();
        // Both empty-list toasts must appear and the dialog must still close, which shows that an
        // empty answer does not stop the later requests.
        waitFor(() -> ShadowToast.showedToast("暂无扶贫政策发布！"));
        assertTrue(ShadowToast.showedToast("暂无扶贫咨询发布！"));
        assertFalse(home.dialog.isShowing());
    }

    @Test
    public void firstBackPressOnlyToasts()
    {
        FirstScActivity home = launch();
        // onKeyDown returning true means the first back press is consumed: only the toast shows
        // and the activity stays open.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void refreshEventReloadsTheMenuWithoutDuplicates()
    {
        logIn();
        FirstScActivity home = launch();
        // The old adapter is kept to detect the reload: a new adapter object, not a changed count,
        // marks that the menu was rebuilt.
        ImageAdapter before = home.adapter;
        // Dropping the fifth stored message, which the expected counts show is of the 扶贫资讯 type,
        // turns that count from 5 to 4.
        AppServer.data.get("messages").remove(4);
        EventBus.getDefault().post(new RefreshEvent(true));
        waitFor(() -> home.adapter != before);
        // There are still four tiles after the reload, so the menu is replaced rather than
        // appended to; otherwise its entries would repeat.
        assertEquals(List.of("扶贫资讯:4", "政策法规:2", "专项扶贫:0", "精准扶贫"), tiles(home));
    }
}
