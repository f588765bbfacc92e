/*
 * Covers the message screens reached from home: the full list behind more_btn and the empty case
 * of a tile whose type has no messages. It also covers the detail screen, opened from a row or
 * from the banner, and the reload of home's lists after a message is read. Follow-on screens are
 * built by hand from the intent home started, and results are delivered back with receiveResult,
 * because Robolectric starts no activity and returns no result on its own.
 */
package com.android.zhfp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import appserver.AppServer;
import com.android.lafp.ui.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MessagesTest extends AppTest
{
    @Test
    public void moreShowsEveryMessageOfTheType()
    {
        FirstScActivity home = launch();
        home.more_btn.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        PovertyMessageNewActivity list = Robolectric.buildActivity(PovertyMessageNewActivity.class, next).setup().get();
        // The list fills only after its request returns, and the adapter stays null until then.
        waitFor(() -> list.list_view.getAdapter() != null);
        assertEquals("扶贫资讯", text(list.getWindow().getDecorView(), R.id.title_tv));
        // All five messages of the type show, and the server sorts them newest first, so row 4 is
        // the oldest.
        assertEquals(5, list.list_view.getAdapter().getCount());
        assertEquals("易地搬迁新居交付", text(row(list.list_view, 4), R.id.title_tv));
    }

    @Test
    public void aTypeWithoutMessagesToasts()
    {
        FirstScActivity home = launch();
        // Position 2 is the tile whose type has no messages, the one counted 0 on home.
        home.gridview.performItemClick(null, 2, 2);
        Intent next = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(PovertyMessageNewActivity.class, next).setup();
        waitFor(() -> ShadowToast.showedToast("暂无信息发布！"));
    }

    @Test
    public void readingARowCountsARead()
    {
        FirstScActivity home = launch();
        row(home.list_view_fc, 0).findViewById(R.id.item_vw).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(2, request.requestCode);
        PovertyMessageDetailActivity detail = Robolectric.buildActivity(PovertyMessageDetailActivity.class, request.intent).setup().get();
        View page = detail.getWindow().getDecorView();
        assertEquals("全县脱贫攻坚推进会召开", text(page, R.id.title_tv));
        assertEquals("2026-12-10", text(page, R.id.date_tv));
        assertEquals("会议部署了下一阶段的帮扶任务。", text(page, R.id.content_tv));
        // The detail screen sets RESULT_OK asynchronously, so the test waits for it before handing
        // the result back to home.
        waitFor(() -> shadowOf(detail).getResultCode() == Activity.RESULT_OK);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        waitFor(() -> home.listScAdapter != null);
        assertEquals(" 阅读数:13", text(row(home.list_view_fc, 0), R.id.read_sum_tv));
    }

    @Test
    public void aReloadWithoutMessagesDropsTheOldRows()
    {
        FirstScActivity home = launch();
        row(home.list_view_fc, 0).findViewById(R.id.item_vw).performClick();
        // Clearing every message before the result arrives makes the reload come back empty.
        AppServer.data.get("messages").clear();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        waitFor(() -> ShadowToast.showedToast("暂无扶贫政策发布！"));
        // No child views remain, so the old rows are dropped rather than kept when the new answer
        // is empty.
        assertEquals(0, home.list_view_fc.getChildCount());
        assertEquals(0, home.list_view_sc.getChildCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bannerClickOpensThatEntry()
    {
        FirstScActivity home = launch();
        // The banner stub calls back with the page it shows, which after start is page 0: the
        // newest message that has an image.
        home.findViewById(R.id.iv_top_pinkuncun_fragment).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The whole message map travels in the data extra; m1 is that newest entry's ID.
        assertEquals("m1", ((Map<String, Object>) next.getSerializableExtra("data")).get("ID"));
        PovertyMessageDetailActivity detail = Robolectric.buildActivity(PovertyMessageDetailActivity.class, next).setup().get();
        assertEquals("全县脱贫攻坚推进会召开", text(detail.getWindow().getDecorView(), R.id.title_tv));
    }
}
