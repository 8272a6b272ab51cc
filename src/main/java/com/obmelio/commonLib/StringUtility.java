/*
 * Stateless string helpers: a blank test, a separator join, a membership test with optional case
 * folding, and an int parse that reports failure through its return value instead of an exception.
 * Each method stands alone and accepts null input, and the private constructor keeps the class
 * from being instantiated.
 */
package com.obmelio.commonLib;

import com.obmelio.commonLib.mutable.MutableInt;

/**
 * String Utility Class
 *
 */
public final class StringUtility
{
    /**
     * Constructor
     */
    private StringUtility()
    {
        // None
    }

    /**
     * Method to check whether a string is null, empty or only white space.
     * @param aaValue String to check.
     * @return TRUE is returned if it is null, empty or only white space.
     */
    public static final boolean isNullOrWhiteSpace(final String aaValue)
    {
        // trim strips every char up to U+0020, so tabs and newlines count as blank: " \t\n" gives
        // true and " a " gives false.
        return aaValue == null || aaValue.trim().length() == 0;
    }

    /**
     * Method to join strings with a separator.
     * @param aaSeparator Separator put between the values.
     * @param aaValues Values to join. A null value is joined as "null".
     * @return Joined string.
     */
    public static final String join(final String aaSeparator, final String... aaValues)
    {
        final StringBuilder sb = new StringBuilder();
        // A null array and an empty one both yield "".
        if (aaValues != null)
        {
            for (int i = 0; i < aaValues.length; i++)
            {
                // The separator goes only before the second and later values, so ("/", "a") gives
                // "a" and (", ", "GET", "POST") gives "GET, POST".
                if (i > 0)
                {
                    sb.append(aaSeparator);
                }
                sb.append(aaValues[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Method to check if a string matches one of arguments.
     * @param aaTarget String to be matched.
     * @param aaIsCaseSensitive TRUE if case counts.
     * @param aaArgs Strings to match with.
     * @return TRUE is returned if it matches one of arguments.
     */
    public static final boolean isContain(final String aaTarget, final boolean aaIsCaseSensitive, final String... aaArgs)
    {
        boolean result = false;
        if (aaTarget != null && aaArgs != null)
        {
            for (int i = 0; i < aaArgs.length; i++)
            {
                // A null entry never matches, since equals and equalsIgnoreCase return false for a
                // null argument; the loop stops at the first hit.
                if (aaIsCaseSensitive ? aaTarget.equals(aaArgs[i]) : aaTarget.equalsIgnoreCase(aaArgs[i]))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Method to parse a string as an int.
     * @param aaValue String to parse.
     * @param aaRadix Radix of the value.
     * @param aaResult Parsed value, or 0 if it cannot be parsed.
     * @return TRUE is returned if it is parsed.
     */
    public static final boolean tryParseInt(final String aaValue, final int aaRadix, final MutableInt aaResult)
    {
        boolean result = true;
        int value = 0;
        try
        {
            value = Integer.parseInt(aaValue, aaRadix);
        }
        catch (final NumberFormatException ex)
        {
            result = false;
        }
        if (aaResult != null)
        {
            // value is still 0 when parsing failed, so the holder is reset to 0 rather than
            // keeping an earlier result; parseInt also fails on null, empty text, int overflow and
            // a radix outside 2 to 36.
            aaResult.setValue(value);
        }
        return result;
    }
}
