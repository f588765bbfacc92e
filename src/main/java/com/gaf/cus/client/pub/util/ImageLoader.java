/*
 * DisplayImage sets the placeholder at once, then hands load to a static pool of three threads
 * shared by all loaders. load downloads the url into the cache file on first use and decodes that
 * file. A non-null bitmap is posted back to the view through the activity's UI thread.
 */
package com.gaf.cus.client.pub.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the default image at once, then the image of the url, downloaded off the main thread and
 * kept in the folder for the next time.
 */
public class ImageLoader
{
    static final ExecutorService POOL = Executors.newFixedThreadPool(3);
    File folder;
    int defaultImage;

    /**
     * The folder must already exist. Otherwise FileOutputStream throws, the catch deletes the file
     * and returns null, and the view keeps its placeholder.
     */
    public ImageLoader(Context ctx, String folder, int defaultImage, boolean round, boolean scale)
    {
        this.folder = new File(folder);
        this.defaultImage = defaultImage;
    }

    public void DisplayImage(final String url, final ImageView imageView, final Activity activity)
    {
        // Set synchronously, so the view shows the placeholder while the download waits in the
        // pool.
        imageView.setImageResource(defaultImage);
        POOL.execute(new Runnable()
        {
            @Override
            public void run()
            {
                final Bitmap bitmap = load(url);
                if (bitmap != null)
                {
                    // Views may only be touched on the UI thread, hence the post through the
                    // activity.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    Bitmap load(String url)
    {
        // The cache name is the url's hash in hex: a hash of 255 gives "ff". Two urls with the
        // same hash share one file.
        File file = new File(folder, Integer.toHexString(url.hashCode()));
        try
        {
            // An existing file is decoded as it is, without another download.
            if (!file.exists())
            {
                InputStream is = new URL(url).openStream();
                FileOutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int n;
                while ((n = is.read(buf)) != -1)
                {
                    out.write(buf, 0, n);
                }
                out.close();
                is.close();
            }
            // decodeFile returns null for a file it cannot decode. That leaves the placeholder
            // showing, and the file stays cached.
            return BitmapFactory.decodeFile(file.getPath());
        }
        catch (IOException e)
        {
            // A broken download is not kept.
            file.delete();
            e.printStackTrace();
            return null;
        }
    }
}
