/*
 * Lists server messages of one type. onCreate requests the sql_fp_message_list_client list
 * filtered by the state extra, and the handler installs MessageAdapter over the returned rows. The
 * rows live in the list field, which both the adapter and the click listener index by position. A
 * click hands the whole row map and the type to PovertyMessageDetailActivity. Rows with STATE "1"
 * get their picture through an ImageLoader that caches files under FirstScActivity.GUIDE_PATH.
 */
package com.android.zhfp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.lafp.ui.R;
import com.gaf.cus.client.pub.entity.PubDataList;
import com.gaf.cus.client.pub.service.PublicCommonServiceImpl;
import com.gaf.cus.client.pub.util.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The messages of one type (the state extra) under the title extra. A row opens its detail.
 */
public class PovertyMessageNewActivity extends Activity
{
    /**
     * The message type from the launching intent. It is sent as in_type and passed on as the
     * detail screen's title extra.
     */
    String state;
    ListView list_view;
    ImageLoader asyncImageLoader;
    /**
     * The handler replaces this field as a whole rather than filling it. The adapter and the click
     * listener both read the field, so they always see the same rows.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            PubDataList pub = (PubDataList) msg.obj;
            // A failed reply, a null data list and an empty one all show the same toast and leave
            // the list view without an adapter.
            if ("00".equals(pub.getCode()) && pub.getData() != null && pub.getData().size() > 0)
            {
                list = pub.getData();
                // Each successful reply creates a new adapter, which reads the list field live.
                list_view.setAdapter(new MessageAdapter());
            } else
            {
                Toast.makeText(PovertyMessageNewActivity.this, "暂无信息发布！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poverty_message_new);
        state = getIntent().getStringExtra("state");
        ((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("title"));
        // img_demo is the image each row shows until its download finishes. Downloads are cached
        // as files under GUIDE_PATH.
        asyncImageLoader = new ImageLoader(this, FirstScActivity.GUIDE_PATH, R.drawable.img_demo, false, false);
        list_view = (ListView) findViewById(R.id.list_view);
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent i = new Intent(PovertyMessageNewActivity.this, PovertyMessageDetailActivity.class);
                // The whole row goes along, so the detail screen can fill its text without another
                // request.
                i.putExtra("data", (Serializable) list.get(position));
                // The type reaches the detail screen under the key "title".
                i.putExtra("title", state);
                startActivity(i);
            }
        });

        Map<String, Object> resMap = new HashMap<String, Object>();
        resMap.put("in_type", state);
        resMap.put("key", "");
        resMap.put("sqlType", "sql");
        resMap.put("sqlKey", "sql_fp_message_list_client");
        // Only page 1, with 20 records per page, is requested. No later page is ever fetched.
        Map<String, Object> page = new HashMap<String, Object>();
        page.put("currentPage", 1);
        page.put("pageRecordCount", 20);
        resMap.put("page", page);
        // The request goes through PublicCommonServiceImpl, so the reply is parsed as PubDataList
        // and reaches the handler with what 0.
        new PublicCommonServiceImpl().loadDataList(resMap, handler, 0);
    }

    /**
     * Rows as on the home screen: STATE "1" loads PATH, "2" a video icon, "3" a voice icon, else
     * the loading placeholder.
     */
    class MessageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call and convertView is ignored. For STATE "1" this
            // means each call asks the ImageLoader again, which reads the cached file after the
            // first download.
            View row = LayoutInflater.from(PovertyMessageNewActivity.this).inflate(R.layout.first_sc_item, parent, false);
            Map<String, Object> m = list.get(position);
            // A missing STATE is treated as "0" and falls through to the loading placeholder. The
            // trim lets a value such as "1 " still match.
            String state = m.get("STATE") == null ? "0" : m.get("STATE").toString().trim();
            ImageView iv = (ImageView) row.findViewById(R.id.item_iv);
            if ("1".equals(state))
            {
                // PATH is appended to the server root as it is, so a null PATH gives a url ending
                // in "null".
                asyncImageLoader.DisplayImage("http://app-server.example/" + m.get("PATH"), iv, PovertyMessageNewActivity.this);
            } else
            {
                // States other than "1" set the background rather than the image. STATE "2" shows
                // the video icon, "3" the voice icon, and anything else image_loading.
                iv.setBackgroundResource("2".equals(state) ? R.drawable.video_default : "3".equals(state) ? R.drawable.voice_default : R.drawable.image_loading);
            }
            ((TextView) row.findViewById(R.id.title_tv)).setText(String.valueOf(m.get("MESSAGE_ITEM")));
            ((TextView) row.findViewById(R.id.content_tv)).setText(String.valueOf(m.get("MESSAGE_CONTENT")));
            ((TextView) row.findViewById(R.id.create_date_tv)).setText(" " + m.get("DATE_TIME"));
            // Gson parses JSON numbers in an untyped map as Double, hence the cast. A value of 3.0
            // shows as 3, and a string value here throws ClassCastException.
            int read = m.get("BROWSE_TIMES") == null ? 0 : ((Double) m.get("BROWSE_TIMES")).intValue();
            ((TextView) row.findViewById(R.id.read_sum_tv)).setText(" 阅读数:" + read);
            return row;
        }
    }
}
