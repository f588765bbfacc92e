package com.android.zhfp.view;

import android.app.Dialog;
import android.content.Context;

import com.android.lafp.ui.R;

/**
 * The download dialog. Its layout is set here, so R.id.message can be looked up before it shows.
 */
public class CustomDialog extends Dialog
{
    public CustomDialog(Context context)
    {
        super(context);
        setContentView(R.layout.custom_dialog);
        setCancelable(false);
    }
}
