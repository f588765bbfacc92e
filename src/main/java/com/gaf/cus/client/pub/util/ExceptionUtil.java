/*
 * Each saveException call opens the log in append mode in the app's private files directory,
 * writes one trace and closes it. Traces therefore pile up across runs.
 */
package com.gaf.cus.client.pub.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends stack traces to files/exception.log.
 */
public class ExceptionUtil
{
    Context ctx;

    public ExceptionUtil(Context ctx)
    {
        this.ctx = ctx;
    }

    public void saveException(Throwable e)
    {
        try
        {
            PrintWriter writer = new PrintWriter(new FileWriter(new File(ctx.getFilesDir(), "exception.log"), true));
            e.printStackTrace(writer);
            writer.close();
        }
        catch (IOException io)
        {
            // A failed write only prints its own trace; the caller is not told.
            io.printStackTrace();
        }
    }
}
