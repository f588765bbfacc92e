/*
 * Builds a two-button confirmation dialog from the my_dialog layout, fills its title, message and
 * button labels from the constructor, and reports the user's choice to a single Receive callback.
 * The title and map given at construction are handed back unchanged with each click, so one
 * callback can tell several dialogs apart. setCallback must run before either button is clicked,
 * because both listeners call the stored receiver directly.
 */
package com.android.zhfp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.lafp.ui.R;

import java.util.Map;

/**
 * A question with two buttons. OK calls back recClick(title, 0, msg), cancel recClick(title, 1,
 * msg); either closes the dialog.
 */
public class MyDialog extends Dialog
{
    public interface Receive
    {
        void recClick(String name, int type, Map<String, Object> msg);
    }

    Receive receive;

    public MyDialog(Context context, int theme, final String title, String message, String okText, String cancelText, final Map<String, Object> msg)
    {
        super(context, theme);
        setContentView(R.layout.my_dialog);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.content)).setText(message);
        Button ok = (Button) findViewById(R.id.ok_btn);
        Button cancel = (Button) findViewById(R.id.cancel_btn);
        ok.setText(okText);
        cancel.setText(cancelText);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismissing first means the dialog is already closed when the callback runs, so
                // the callback can open another dialog.
                dismiss();
                receive.recClick(title, 0, msg);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                receive.recClick(title, 1, msg);
            }
        });
    }

    public void setCallback(Receive receive)
    {
        this.receive = receive;
    }
}
