/*
 * Writes debug and error messages to Logcat under one tag. Once a TextView and a StringBuilder are
 * supplied, it also adds each message, with a timestamp and separators, to the front of that
 * builder and shows it in the view. The static showLog flag gates every path. The on-screen copy
 * is posted to the UI thread through the activity that MirotroLogic.getContext returns.
 */
package com.mirotro.sdk.android;

import android.util.Log;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MirotroLog
{
    private static String TAG = "[mirotro]";

    private static StringBuilder mLogBuilder;
    private static TextView mTextView;

    /**
     * False by default, so logD, logE and updateLogger all return at once, and nothing reaches
     * even Logcat until it is set true.
     */
    public static boolean showLog = false;

    public static void setTextViewAndBuilder(TextView view, StringBuilder builder) {
        mTextView = view;
        mLogBuilder = builder;
    }

    public static void logD(String msg, String flag) {

        if(!showLog){
            return;
        }

        if (flag != null) {
            // The flag is joined with no separator: flag "[push]" and msg "ok" give "[push]ok".
            msg = flag + msg;
        }

        Log.d(TAG, msg);
        // The on-screen copy carries the tag too, so it reads "[mirotro][push]ok".
        updateLogger(TAG + msg);
    }

    public static void logD(String msg)
    {
        logD(msg, null);
    }

    public static void logE(String msg, String flag) {

        if(!showLog){
            return;
        }

        if (flag != null) {
            msg = flag + msg;
        }

        Log.e(TAG, msg);
        updateLogger(TAG + msg);
    }

    public static void logE(String msg)
    {
        logE(msg, null);
    }

    public static void logSeparator() {
        logD("------------------------------");
    }

    public static void updateLogger(final String inString)
    {
        if(!showLog){
            return;
        }

        // Both must be set through setTextViewAndBuilder. The update also needs MirotroLogic's
        // activity, because it must run on the UI thread.
        if ( mTextView == null || mLogBuilder == null)
        {
            return;
        }

        if (MirotroLogic.getInstance().getContext() == null) {
            return;
        }

        MirotroLogic.getInstance().getContext().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each piece is inserted at index 0, so the pieces are added in reverse order. The
                // result reads separator, timestamp, message, separator, with older entries below.
                mLogBuilder.insert(0, "\n");
                mLogBuilder.insert(0, "----------");

                mLogBuilder.insert(0, "\n");
                mLogBuilder.insert(0, inString);

                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                mLogBuilder.insert(0, "[" + sdf.format(date) + "]:\n");

                mLogBuilder.insert(0, "\n");
                mLogBuilder.insert(0, "----------");

                mTextView.setText(mLogBuilder);

            }
        });
    }
}
