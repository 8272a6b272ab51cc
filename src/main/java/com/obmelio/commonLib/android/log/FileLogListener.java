/*
 * Writes log lines into one UTF-8 file per tag per day, laid out as dir/tag/yyyyMMdd/tag.log and
 * opened in append mode. The tag is taken from the last createMessage call and the directory from
 * setDir. Each writeMain first calls ensure, which closes the current file when the day changes
 * and opens the new day's file. mWriter, mCurrentDate and mTag are shared between these calls, and
 * flushMain and releaseMain flush or close that writer before or after the base class work.
 */
package com.obmelio.commonLib.android.log;

import com.obmelio.commonLib.StringUtility;
import com.obmelio.commonLib.io.IOUtility;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * file log listener
 */
public final class FileLogListener extends LogListenerBase
{
    /**
     * The pattern gives folder names such as 20991231, one folder per calendar day.
     */
    private final SimpleDateFormat mDateFormatter = new SimpleDateFormat("yyyyMMdd");
    private String mDir = null;
    private String mTag = null;
    /**
     * Holds the day of the open file with its time fields cleared; it is set only after the folder
     * has been created.
     */
    private Calendar mCurrentDate = null;
    private BufferedWriter mWriter = null;

    /**
     * Returns false when the dir or tag is blank or the folder cannot be made, and otherwise
     * leaves mWriter open for the current day.
     */
    private final boolean ensure() throws Exception
    {
        boolean result = true;

        if(StringUtility.isNullOrWhiteSpace(this.mDir) || StringUtility.isNullOrWhiteSpace(this.mTag))
        {
            result = false;
        }
        else
        {
            // A second calendar is cleared and given only year, month and day, so two calls on the
            // same day compare equal.
            Calendar nowRaw = GregorianCalendar.getInstance();
            Calendar now = GregorianCalendar.getInstance();
            now.clear();
            now.set(nowRaw.get(Calendar.YEAR), nowRaw.get(Calendar.MONTH), nowRaw.get(Calendar.DATE));

            if(null != this.mCurrentDate && !this.mCurrentDate.equals(now))
            {
                // When the day has changed, the old writer is released, so the null check below
                // opens the new day's file.
                this.release();
            }

            if(null == this.mWriter)
            {
                String strDate = this.mDateFormatter.format(now.getTime());
                String logDir = StringUtility.join("/", this.mDir, this.mTag, strDate);
                if(IOUtility.makeDirs(logDir))
                {
                    this.mCurrentDate = now;

                    String logFile = StringUtility.join("/", logDir, this.mTag + ".log");
                    // The second argument appends to an existing file, so a file reopened on the
                    // same day is not truncated.
                    OutputStream stream = new FileOutputStream(logFile, true);
                    this.mWriter = new BufferedWriter(new OutputStreamWriter(stream, Charset.forName("UTF-8")));
                }
                else
                {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * create message
     * @param element stack trace
     * @param priority priority
     * @param tag tag
     * @param msg message
     * @return message
     */
    @Override
    protected final String createMessage(StackTraceElement element, int priority, String tag, String msg)
    {
        // Remembers the tag so the next ensure can build the file path; until this runs, mTag
        // stays null and every write fails.
        this.mTag = tag;
        return super.createMessage(element, priority, tag, msg);
    }

    @Override
    protected final void flushMain() throws Exception
    {
        super.flushMain();

        if(null != this.mWriter)
        {
            this.mWriter.flush();
        }
    }

    @Override
    protected final void releaseMain() throws Exception
    {
        if(null != this.mWriter)
        {
            this.mWriter.close();
            this.mWriter = null;
        }

        super.releaseMain();
    }

    /**
     * set dir
     * @param dir dir
     */
    public final void setDir(String dir)
    {
        this.mDir = dir;
    }

    @Override
    protected final boolean writeMain(String str) throws Exception
    {
        boolean result = true;

        if(this.ensure())
        {
            // Each entry ends with CRLF, whatever line separator the platform uses.
            this.mWriter.write(str + "\r\n");
        }
        else
        {
            result = false;
        }

        return result;
    }
}
