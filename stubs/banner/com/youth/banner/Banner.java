// Stand-in for the banner library's view (the library is served by no registry here): one page at a
// time, each image shown through the loader with its title, turning every delay while auto-play runs.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout
{
    ImageLoader imageLoader;
    List<?> images = new ArrayList<Object>();
    List<String> titles = new ArrayList<String>();
    int delayTime = 3000;
    int current;
    OnBannerListener listener;
    ImageView imageView;
    TextView titleView;

    final Runnable turn = new Runnable()
    {
        @Override
        public void run()
        {
            if (images.size() > 0)
            {
                show((current + 1) % images.size());
            }
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setBackgroundColor(0x80000000);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null && images.size() > 0)
                {
                    listener.OnBannerClick(current);
                }
            }
        });
    }

    /**
     * The setters here return nothing, while the banner library's setters return the Banner so
     * that calls can be chained.
     */
    public void setImageLoader(ImageLoader imageLoader)
    {
        this.imageLoader = imageLoader;
    }

    public void setImages(List<?> images)
    {
        this.images = images;
    }

    public void setBannerTitles(List<String> titles)
    {
        this.titles = titles;
    }

    public void setDelayTime(int delayTime)
    {
        this.delayTime = delayTime;
    }

    /** The indicator style is not drawn by this stand-in. */
    public void setBannerStyle(int style)
    {
    }

    public void setOnBannerListener(OnBannerListener listener)
    {
        this.listener = listener;
    }

    /**
     * Shows the first page only. In the banner library, start also begins auto-play, which is on
     * by default, while here the pages turn only after startAutoPlay.
     */
    public void start()
    {
        if (images.size() > 0)
        {
            show(0);
        }
    }

    public void startAutoPlay()
    {
        removeCallbacks(turn);
        postDelayed(turn, delayTime);
    }

    public void stopAutoPlay()
    {
        removeCallbacks(turn);
    }

    void show(int position)
    {
        current = position;
        imageLoader.displayImage(getContext(), images.get(position), imageView);
        titleView.setText(position < titles.size() ? titles.get(position) : "");
    }
}
