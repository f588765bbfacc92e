package com.android.zhfp.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.android.lafp.ui.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Map;

/** The start: mvn test -Dtest=Start. Shows the home screen on the server stand-in's data. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest
{
    @Test
    public void start() throws Exception
    {
        // The intent comes from the package manager, so the printed class is the launcher activity
        // that the manifest declares.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.android.lafp.ui");
        System.out.println("launcher: " + launcher.getComponent().getClassName());
        FirstScActivity home = Robolectric.buildActivity(FirstScActivity.class, launcher).setup().get();
        waitFor(() -> home.listScAdapter != null);
        settle();
        System.out.println("setting_btn: " + home.setting_btn.getText());
        System.out.println("banner: " + home.listTitle);
        for (ListView list : new ListView[] { home.list_view_fc, home.list_view_sc })
        {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
            {
                View row = row(list, i);
                System.out.println("row: " + text(row, R.id.title_tv) + " |" + text(row, R.id.create_date_tv) + " |" + text(row, R.id.read_sum_tv));
            }
        }
        for (Map<String, Object> tile : home.menu)
        {
            // A tile without a TASKCOUNT prints without a count.
            System.out.println("tile: " + tile.get("NAME") + (tile.get("TASKCOUNT") == null ? "" : " (" + tile.get("TASKCOUNT") + ")"));
        }
        View screen = home.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; the NATIVE graphics mode is what makes
        // drawing produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/home.png");
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: target/home.png");
    }
}
