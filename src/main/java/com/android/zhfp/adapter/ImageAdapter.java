/*
 * Builds one grid cell per map in the menu list, in list order. Each getView call makes a fresh
 * vertical cell of icon, name and optional badge and ignores convertView, so a cell's children
 * always sit in that order.
 */
package com.android.zhfp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The menu grid: a cell per tile with the drawable named by ICON, the NAME and, when present, the
 * TASKCOUNT as a badge.
 */
public class ImageAdapter extends BaseAdapter
{
    Context ctx;
    /**
     * The list is read on every call rather than copied, so the grid shows the list's contents at
     * the time each cell is built.
     */
    List<Map<String, Object>> menu;

    public ImageAdapter(Context ctx, List<Map<String, Object>> menu)
    {
        this.ctx = ctx;
        this.menu = menu;
    }

    @Override
    public int getCount()
    {
        return menu.size();
    }

    @Override
    public Object getItem(int position)
    {
        return menu.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an id names a different tile once the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Map<String, Object> tile = menu.get(position);
        LinearLayout cell = new LinearLayout(ctx);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 10, 0, 10);

        ImageView icon = new ImageView(ctx);
        // ICON is looked up as a drawable name in the app's own package. getIdentifier returns 0
        // for a name it cannot find, and a null ICON turns into the name "null".
        icon.setImageResource(ctx.getResources().getIdentifier(String.valueOf(tile.get("ICON")), "drawable", ctx.getPackageName()));
        cell.addView(icon);

        TextView name = new TextView(ctx);
        name.setText(String.valueOf(tile.get("NAME")));
        cell.addView(name);

        // An absent or null TASKCOUNT adds no badge, leaving two children instead of three. A
        // count of 0 is not null, so it still shows.
        if (tile.get("TASKCOUNT") != null)
        {
            TextView badge = new TextView(ctx);
            badge.setText(String.valueOf(tile.get("TASKCOUNT")));
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            cell.addView(badge);
        }
        return cell;
    }
}
