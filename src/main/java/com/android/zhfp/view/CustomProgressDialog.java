package com.android.zhfp.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * The loading dialog shown while the home screen waits for the server.
 */
public class CustomProgressDialog extends Dialog
{
    public CustomProgressDialog(Context context)
    {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(false);
    }

    public static CustomProgressDialog createDialog(Context context)
    {
        return new CustomProgressDialog(context);
    }
}
