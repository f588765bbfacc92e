package com.android.zhfp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import appserver.AppServer;
import com.gaf.cus.client.pub.entity.UserInfo;
import com.gaf.cus.client.pub.util.DatabaseHelper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app server stand-in with its data file's contents, and waits for its replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
    @Before
    public void startServer() throws Exception
    {
        AppServer.start();
    }

    /** Idles the main looper, where the replies of background threads arrive, until done. */
    static void waitFor(BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives background work that no test can wait on the time to end, then handles its replies. */
    static void settle() throws InterruptedException
    {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches the home screen and waits for the end of its banner, 001 and 004 chain. */
    static FirstScActivity launch()
    {
        FirstScActivity home = Robolectric.buildActivity(FirstScActivity.class).setup().get();
        waitFor(() -> home.listScAdapter != null);
        return home;
    }

    static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position)
    {
        return list.getAdapter().getView(position, null, list);
    }

    static DatabaseHelper db()
    {
        return new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    static void logIn()
    {
        UserInfo user = new UserInfo();
        user.userId = "u1";
        user.userName = "admin";
        db().saveUserInfo(user);
    }

    /** The grid's tiles as shown: the name, then ":" and the badge where there is one. */
    static List<String> tiles(FirstScActivity home)
    {
        List<String> tiles = new ArrayList<String>();
        ListAdapter adapter = home.gridview.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            ViewGroup cell = (ViewGroup) adapter.getView(i, null, home.gridview);
            String tile = ((TextView) cell.getChildAt(1)).getText().toString();
            if (cell.getChildCount() > 2)
            {
                tile += ":" + ((TextView) cell.getChildAt(2)).getText();
            }
            tiles.add(tile);
        }
        return tiles;
    }
}
