/*
 * Shows the title, date and content of the row map passed in the data extra. It then sends that
 * row's ID with sqlKey "proc_add_browse_times". The reply only decides the activity result: "00"
 * sets RESULT_OK, and anything else leaves the default.
 */
package com.android.zhfp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.android.lafp.ui.R;
import com.gaf.cus.client.pub.entity.PubData;
import com.gaf.cus.client.pub.service.PubCommonServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * One message. Opening it counts a read on the server; RESULT_OK then tells the home screen to
 * reload its lists.
 */
public class PovertyMessageDetailActivity extends Activity
{
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // This only sets the result; the screen stays open until the user leaves it.
            if ("00".equals(((PubData) msg.obj).getCode()))
            {
                setResult(RESULT_OK);
            }
        }
    };

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poverty_message_detail);
        // Expects the row map that PovertyMessageNewActivity puts under this key. The three text
        // fields are cast to String, so a non-string value there throws ClassCastException.
        Map<String, Object> data = (Map<String, Object>) getIntent().getSerializableExtra("data");
        ((TextView) findViewById(R.id.title_tv)).setText((String) data.get("MESSAGE_ITEM"));
        ((TextView) findViewById(R.id.date_tv)).setText((String) data.get("DATE_TIME"));
        ((TextView) findViewById(R.id.content_tv)).setText((String) data.get("MESSAGE_CONTENT"));

        Map<String, Object> resMap = new HashMap<String, Object>();
        // The ID is forwarded with whatever type it had in the row map.
        resMap.put("ID", data.get("ID"));
        resMap.put("sqlType", "proc");
        resMap.put("sqlKey", "proc_add_browse_times");
        new PubCommonServiceImpl().loadData(resMap, handler, 0);
    }
}
