/*
 * Every call posts a job to one static single-thread executor. The job POSTs the params map as a
 * JSON body to SERVER_URL and parses the reply with Gson into the class its entry point chose:
 * PubData for loadData, PubDataList for loadDataList. Any failure inside the request still ends in
 * exactly one message to the handler.
 */
package com.gaf.cus.client.pub.service;

import android.os.Handler;

import com.gaf.cus.client.pub.entity.PubData;
import com.gaf.cus.client.pub.entity.PubDataList;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a request to the app server as JSON and hands the parsed reply to the handler with
 * msg.what = what. All requests share one background thread, so replies come back in the order
 * the requests were sent.
 */
public class PubCommonServiceImpl
{
    static final String SERVER_URL = "http://app-server.example/";
    /**
     * The executor is static, so requests from every screen queue behind each other, and one slow
     * request delays all later ones.
     */
    static final ExecutorService QUEUE = Executors.newSingleThreadExecutor();

    public void loadData(Map<String, Object> params, Handler handler, int what)
    {
        send(params, handler, what, PubData.class);
    }

    public void loadDataList(Map<String, Object> params, Handler handler, int what)
    {
        send(params, handler, what, PubDataList.class);
    }

    /**
     * The map is serialized only when the job runs on the worker thread. Changing it after the
     * call returns can therefore change what is sent.
     */
    void send(final Map<String, Object> params, final Handler handler, final int what, final Class<?> type)
    {
        QUEUE.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Gson gson = new Gson();
                Object reply = null;
                try
                {
                    HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
                    // A connect over 5 s or a read over 10 s throws, which leads to the fallback
                    // below.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(10000);
                    // Turning on output makes the request a POST that carries the JSON body.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(gson.toJson(params).getBytes("UTF-8"));
                    out.close();
                    // fromJson returns null at end of input, for example on an empty body, which
                    // also takes the fallback path.
                    reply = gson.fromJson(new InputStreamReader(conn.getInputStream(), "UTF-8"), type);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (reply == null)
                {
                    // A failed call still answers, with a code other than "00".
                    JsonObject failed = new JsonObject();
                    // The fallback is built as JSON and parsed the same way, so it has the
                    // requested type, and its data stays null.
                    failed.addProperty("code", "99");
                    failed.addProperty("msg", "网络连接失败");
                    reply = gson.fromJson(failed, type);
                }
                // obtainMessage puts what and the reply into the message. The handler receives it
                // on its own thread, which is the main thread for the screens.
                handler.sendMessage(handler.obtainMessage(what, reply));
            }
        });
    }
}
