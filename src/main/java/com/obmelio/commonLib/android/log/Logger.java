package com.obmelio.commonLib.android.log;

import android.util.Log;

import com.obmelio.commonLib.StringUtility;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static logger. All output goes to the Android log under sTag. A per-call tag becomes a message
 * prefix and does not change the log tag.
 */
public final class Logger
{
    private static final Object sSyncRoot = new Object();
    /**
     * Used as a set. Each listener maps to itself, so registration depends on the listener's
     * equals and hashCode.
     */
    private static final ConcurrentHashMap<LogListenerBase, LogListenerBase> sListeners = new ConcurrentHashMap<LogListenerBase, LogListenerBase>();

    private static String sTag = "Android_Application";
    /**
     * By default every priority is logged.
     */
    private static boolean sIsDebuggable = true;
    private static int sLevel = Log.VERBOSE;

    private Logger()
    {
    }

    /**
     * add listener
     * @param listener listener
     * @return true if succeed
     */
    public static final boolean addListener(LogListenerBase listener)
    {
        // False for null or for a listener that is already registered.
        return (null == listener) ? false : (null == sListeners.putIfAbsent(listener, listener));
    }

    /**
     * debug log (tag is sTag)
     * @param msg message
     * @return the number of bytes written
     */
    public static final int d(String msg)
    {
        // Depth 1 names the frame that called this method. Calling println through an extra helper
        // would shift the reported frame by one.
        return Logger.println(getStackTrace(1), Log.DEBUG, null, msg, null);
    }

    /**
     * debug log
     * @param tag tag
     * @param msg message
     * @return the number of bytes written
     */
    public static final int d(String tag, String msg)
    {
        return Logger.println(getStackTrace(1), Log.DEBUG, tag, msg, null);
    }

    /**
     * debug log
     * @param tag tag
     * @param msg message
     * @param tr exception
     * @return the number of bytes written
     */
    public static final int d(String tag, String msg, Throwable tr)
    {
        return Logger.println(getStackTrace(1), Log.DEBUG, tag, msg, tr);
    }

    /**
     * debug log (exception only)
     * @param tag tag
     * @param tr exception
     * @return the number of bytes written
     */
    public static final int d(String tag, Throwable tr)
    {
        return Logger.println(getStackTrace(1), Log.DEBUG, tag, null, tr);
    }

    /**
     * error log (tag is sTag)
     * @param msg message
     * @return the number of bytes written
     */
    public static final int e(String msg)
    {
        return Logger.println(getStackTrace(1), Log.ERROR, null, msg, null);
    }

    /**
     * error log
     * @param tag tag
     * @param msg message
     * @return the number of bytes written
     */
    public static final int e(String tag, String msg)
    {
        return Logger.println(getStackTrace(1), Log.ERROR, tag, msg, null);
    }

    /**
     * error log
     * @param tag tag
     * @param msg message
     * @param tr exception
     * @return the number of bytes written
     */
    public static final int e(String tag, String msg, Throwable tr)
    {
        return Logger.println(getStackTrace(1), Log.ERROR, tag, msg, tr);
    }

    /**
     * error log (exception only)
     * @param tag tag
     * @param tr exception
     * @return the number of bytes written
     */
    public static final int e(String tag, Throwable tr)
    {
        return Logger.println(getStackTrace(1), Log.ERROR, tag, null, tr);
    }

    /**
     * create a message for log
     * @param tag tag
     * @param msg message
     * @param tr exception
     * @return log message
     */
    private static final String getLogMsg(String tag, String msg, Throwable tr)
    {
        StringBuilder output = new StringBuilder();
        // A blank tag adds no "tag: " prefix.
        if(!StringUtility.isNullOrWhiteSpace(tag))
        {
            output.append(tag).append(": ");
        }

        if(!StringUtility.isNullOrWhiteSpace(msg))
        {
            output.append(msg);
        }

        // Gives an empty string for a null throwable, so nothing is appended.
        String trace = Log.getStackTraceString(tr);
        if(!StringUtility.isNullOrWhiteSpace(trace))
        {
            output.append('\n').append(trace);
        }

        return output.toString();
    }

    private static final StackTraceElement getStackTrace(int depth)
    {
        StackTraceElement result = null;

        // Adds one to skip this method's own frame. Index 0 is getStackTrace, 1 its caller, 2 that
        // caller's caller.
        depth++;
        if(0 <= depth)
        {
            StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
            // A stack too short for the depth gives null rather than an exception.
            if(depth < stackTrace.length)
            {
                result = stackTrace[depth];
            }
        }

        return result;
    }

    /**
     * information log (tag is sTag)
     * @param msg message
     * @return the number of bytes written
     */
    public static final int i(String msg)
    {
        return Logger.println(getStackTrace(1), Log.INFO, null, msg, null);
    }

    /**
     * information log
     * @param tag tag
     * @param msg message
     * @return the number of bytes written
     */
    public static final int i(String tag, String msg)
    {
        return Logger.println(getStackTrace(1), Log.INFO, tag, msg, null);
    }

    /**
     * information log
     * @param tag tag
     * @param msg message
     * @param tr exception
     * @return the number of bytes written
     */
    public static final int i(String tag, String msg, Throwable tr)
    {
        return Logger.println(getStackTrace(1), Log.INFO, tag, msg, tr);
    }

    /**
     * information log (exception only)
     * @param tag tag
     * @param tr exception
     * @return the number of bytes written
     */
    public static final int i(String tag, Throwable tr)
    {
        return Logger.println(getStackTrace(1), Log.INFO, tag, null, tr);
    }

    /**
     * Send a log message and log the exception.
     * @param element stack trace
     * @param priority priority
     * @param tag tag
     * @param msg message
     * @param tr exception
     * @return the number of bytes written
     */
    private static final int println(StackTraceElement element, int priority, String tag, String msg, Throwable tr)
    {
        int bytes = 0;

        // One lock serializes Android output, listener writes and settings changes, so entries
        // never interleave.
        synchronized(sSyncRoot)
        {
            // Priorities rise from VERBOSE 2 to ASSERT 7. With level INFO (4), DEBUG (3) is
            // dropped and 0 is returned.
            if(sIsDebuggable && sLevel <= priority)
            {
                try
                {
                    String message = getLogMsg(tag, msg, tr);
                    // The return value counts only the Android log output. Listener results never
                    // change it.
                    bytes = Log.println(priority, sTag, message);

                    for(LogListenerBase item : sListeners.values())
                    {
                        if(null != item)
                        {
                            // Listeners get sTag, not the per-call tag, which is already inside
                            // the message. Flushing after every message keeps files current.
                            item.write(element, priority, sTag, message);
                            item.flush();
                        }
                    }
                }
                catch(Exception exception)
                {
                    // An exception from one listener skips the remaining listeners for this
                    // message and is only logged as a warning.
                    Log.w(sTag, exception);
                }
            }
        }

        return bytes;
    }

    /**
     * release logger
     */
    public static final void release()
    {
        synchronized(sSyncRoot)
        {
            Iterator<LogListenerBase> list = sListeners.values().iterator();
            while(list.hasNext())
            {
                LogListenerBase item = list.next();
                // ConcurrentHashMap value iterators support remove. Each listener leaves the map
                // before it is released.
                list.remove();

                if(null != item)
                {
                    item.release();
                }
            }
        }
    }

    /**
     * remove listener
     * @param listener listener
     * @return true if succeed
     */
    public static final boolean removeListener(LogListenerBase listener)
    {
        // Removes only when the key maps to this same listener.
        return (null == listener) ? false : sListeners.remove(listener, listener);
    }

    /**
     * set is debuggable
     * @param isDebuggable if true, output log
     */
    public static final void setIsDebuggable(boolean isDebuggable)
    {
        synchronized(sSyncRoot)
        {
            sIsDebuggable = isDebuggable;
        }
    }

    /**
     * set priority level.
     * @param level level ( VERBOSE (2) / DEBUG (3) / INFO (4) / WARN (5) / ERROR (6) / ASSERT (7) )
     */
    public static final void setLevel(int level)
    {
        synchronized(sSyncRoot)
        {
            sLevel = level;
        }
    }

    /**
     * set debug tag
     * @param debugTag debug tag
     */
    public static final void setTag(String debugTag)
    {
        synchronized(sSyncRoot)
        {
            // A blank tag is ignored and the previous tag stays.
            if(!StringUtility.isNullOrWhiteSpace(debugTag))
            {
                sTag = debugTag;
            }
        }
    }

    /**
     * verbose log (tag is sTag)
     * @param msg message
     * @return the number of bytes written
     */
    public static final int v(String msg)
    {
        return Logger.println(getStackTrace(1), Log.VERBOSE, null, msg, null);
    }

    /**
     * verbose log
     * @param tag tag
     * @param msg message
     * @return the number of bytes written
     */
    public static final int v(String tag, String msg)
    {
        return Logger.println(getStackTrace(1), Log.VERBOSE, tag, msg, null);
    }

    /**
     * verbose log
     * @param tag tag
     * @param msg message
     * @param tr exception
     * @return the number of bytes written
     */
    public static final int v(String tag, String msg, Throwable tr)
    {
        return Logger.println(getStackTrace(1), Log.VERBOSE, tag, msg, tr);
    }

    /**
     * verbose log (exception only)
     * @param tag tag
     * @param tr exception
     * @return the number of bytes written
     */
    public static final int v(String tag, Throwable tr)
    {
        return Logger.println(getStackTrace(1), Log.VERBOSE, tag, null, tr);
    }

    /**
     * warning log (tag is sTag)
     * @param msg message
     * @return the number of bytes written
     */
    public static final int w(String msg)
    {
        return Logger.println(getStackTrace(1), Log.WARN, null, msg, null);
    }

    /**
     * warning log
     * @param tag tag
     * @param msg message
     * @return the number of bytes written
     */
    public static final int w(String tag, String msg)
    {
        return Logger.println(getStackTrace(1), Log.WARN, tag, msg, null);
    }

    /**
     * warning log
     * @param tag tag
     * @param msg message
     * @param tr exception
     * @return the number of bytes written
     */
    public static final int w(String tag, String msg, Throwable tr)
    {
        return Logger.println(getStackTrace(1), Log.WARN, tag, msg, tr);
    }

    /**
     * warning log (exception only)
     * @param tag tag
     * @param tr exception
     * @return the number of bytes written
     */
    public static final int w(String tag, Throwable tr)
    {
        return Logger.println(getStackTrace(1), Log.WARN, tag, null, tr);
    }
}
