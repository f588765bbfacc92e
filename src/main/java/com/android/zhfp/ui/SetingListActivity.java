/*
 * The logout click runs entirely on the main thread. The user_info rows are deleted before
 * setResult and finish, so whoever receives RESULT_OK finds no stored user.
 */
package com.android.zhfp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.lafp.ui.R;
import com.gaf.cus.client.pub.util.DatabaseHelper;

/**
 * Settings screen. 退出登录 forgets the user and returns RESULT_OK, which closes the home screen.
 */
public class SetingListActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seting_list);
        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new helper on each click opens the same lafp.db file the rest of the app uses.
                new DatabaseHelper(SetingListActivity.this).deleteUserInfo();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
