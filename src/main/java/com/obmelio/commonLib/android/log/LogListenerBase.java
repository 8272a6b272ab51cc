/*
 * Formats one log line per entry and leaves the output to subclasses. write builds the text with
 * createMessage and passes it to writeMain, while flush and release forward to hooks that do
 * nothing unless overridden. release catches and logs any failure, but write and flush let
 * exceptions reach the caller.
 */
package com.obmelio.commonLib.android.log;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of the listeners that Logger hands each entry to: write, then flush, and release when the
 * logger is released.
 */
public abstract class LogListenerBase
{
    /**
     * One letter per priority from Log.VERBOSE upward, indexed by priority minus Log.VERBOSE.
     */
    private static final String PRIORITIES = "VDIWEA";

    /**
     * One formatter per listener, reused for the timestamp of every entry.
     */
    private final SimpleDateFormat mTimeFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

    /**
     * write a log entry
     * @param element stack trace of the caller, or null
     * @param priority priority
     * @param tag tag
     * @param msg message
     * @return true if succeed
     */
    public final boolean write(StackTraceElement element, int priority, String tag, String msg) throws Exception
    {
        return this.writeMain(this.createMessage(element, priority, tag, msg));
    }

    /**
     * flush what was written
     */
    public final void flush() throws Exception
    {
        this.flushMain();
    }

    /**
     * release the listener; a failure is only logged
     */
    public final void release()
    {
        try
        {
            this.releaseMain();
        }
        catch(Exception exception)
        {
            // getClass gives the concrete subclass, so the warning is tagged with that subclass's
            // simple name.
            Log.w(this.getClass().getSimpleName(), exception);
        }
    }

    /**
     * create the entry text: time, priority, the caller's location and the message
     * @param element stack trace
     * @param priority priority
     * @param tag tag
     * @param msg message
     * @return message
     */
    protected String createMessage(StackTraceElement element, int priority, String tag, String msg)
    {
        StringBuilder output = new StringBuilder();
        output.append(this.mTimeFormatter.format(new Date())).append(' ');
        int index = priority - Log.VERBOSE;
        // Log.WARN is 5 and Log.VERBOSE is 2, so index 3 picks 'W'; a priority outside the table,
        // such as 9, is written as its number.
        output.append((0 <= index && index < PRIORITIES.length()) ? String.valueOf(PRIORITIES.charAt(index)) : String.valueOf(priority));
        if(null != element)
        {
            output.append(' ').append(element.toString());
        }
        // The tag parameter is not written; the line holds only time, priority, caller and
        // message.
        output.append(": ").append(msg);
        return output.toString();
    }

    protected void flushMain() throws Exception
    {
    }

    protected void releaseMain() throws Exception
    {
    }

    protected abstract boolean writeMain(String str) throws Exception;
}
