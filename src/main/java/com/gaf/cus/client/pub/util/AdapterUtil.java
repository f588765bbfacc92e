/*
 * Wraps findViewById on the given view, returning null when no descendant has the id.
 */
package com.gaf.cus.client.pub.util;

import android.view.View;

public class AdapterUtil
{
    public static View get(View view, int id)
    {
        return view.findViewById(id);
    }
}
