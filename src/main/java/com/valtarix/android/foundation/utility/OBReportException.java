/*
 * Wraps a cause and prints extra text right after the standard stack trace on both the stream and
 * the writer overloads. A null text adds nothing.
 */
package com.valtarix.android.foundation.utility;

import java.io.PrintStream;
import java.io.PrintWriter;

public class OBReportException extends Exception {

    private String mAppendInfo = null;

    public OBReportException(String appendingInfo, Throwable e) {
        super(e);
        mAppendInfo = appendingInfo;
    }

    @Override
    public void printStackTrace(PrintStream s) {
        // The text is appended with no separator or newline.
        super.printStackTrace(s);
        if (s != null && mAppendInfo != null) {
            s.append(mAppendInfo);
        }
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        if (s != null && mAppendInfo != null) {
            s.append(mAppendInfo);
        }
    }
}
