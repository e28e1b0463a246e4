/*
 * Echoes every printed string to standard output through the wrapped stream and also shows it in a
 * TextView, keeping the view to a short rolling trace of recent lines.
 */
package jp.co.dalvozo.viewer.functions.log;

import android.content.Context;
import android.widget.TextView;

import java.io.PrintStream;

import jp.co.dalvozo.library.R;

public class LogPrintStream extends PrintStream {

    private TextView textView = null;
    private static int traceLineLimit = 10;

    public LogPrintStream(Context context, TextView textView) {
        super(System.out);

        traceLineLimit = context.getResources().getInteger(R.integer.mrsw_log_trace_lines);
        this.textView = textView;
    }

    @Override
    public synchronized void print(String str) {
        super.print(str);

        // Over the limit, everything up to and including the first newline is dropped before the
        // new string is added.
        if(textView.getLineCount() > traceLineLimit) {
            textView.setText(String.format("%s%s", textView.getText().toString().substring(textView.getText().toString().indexOf("\n") + 1), str));
        } else {
            textView.append(str);
        }
    }
}
