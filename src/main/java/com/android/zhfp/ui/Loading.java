/*
 * Checks the two fields, then sends them with sqlType "proc" and sqlKey "proc_user_login" through
 * PubCommonServiceImpl. The reply is handled on the main thread in handler. A "00" code copies
 * USER_ID and USER_NAME from the reply data into the local user table, replacing any earlier user,
 * and then finishes. Any other code toasts the reply's msg and keeps the screen open.
 */
package com.android.zhfp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.lafp.ui.R;
import com.gaf.cus.client.pub.entity.PubData;
import com.gaf.cus.client.pub.entity.UserInfo;
import com.gaf.cus.client.pub.service.PubCommonServiceImpl;
import com.gaf.cus.client.pub.util.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Login screen. On success the user is stored and RESULT_OK returned to the home screen.
 */
public class Loading extends Activity
{
    EditText user_name, password;
    DatabaseHelper db;

    /**
     * The handler is created on the main thread, so replies posted from the service's background
     * thread arrive on the UI thread, where toasts and finish may run.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // obj is always a PubData, because loadData parses into that type. A failed network
            // call still arrives here, with code "99" and its own msg.
            PubData pub = (PubData) msg.obj;
            if ("00".equals(pub.getCode()))
            {
                UserInfo user = new UserInfo();
                user.userId = (String) pub.getData().get("USER_ID");
                user.userName = (String) pub.getData().get("USER_NAME");
                // Saved before setResult and finish, so the user row already exists by the time
                // RESULT_OK reaches the caller.
                db.saveUserInfo(user);
                setResult(RESULT_OK);
                finish();
            } else
            {
                Toast.makeText(Loading.this, pub.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading);
        db = new DatabaseHelper(this);
        user_name = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the name is trimmed, so a name of spaces counts as empty. The password is
                // sent exactly as typed, spaces included.
                String name = user_name.getText().toString().trim();
                String pwd = password.getText().toString();
                if (name.length() == 0 || pwd.length() == 0)
                {
                    Toast.makeText(Loading.this, "用户名和密码不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> resMap = new HashMap<String, Object>();
                resMap.put("USER_NAME", name);
                resMap.put("PASSWORD", pwd);
                resMap.put("sqlType", "proc");
                resMap.put("sqlKey", "proc_user_login");
                // Each click sends a new request. A double tap sends two, and both replies reach
                // the handler in the order they were sent.
                new PubCommonServiceImpl().loadData(resMap, handler, 0);
            }
        });
    }
}
