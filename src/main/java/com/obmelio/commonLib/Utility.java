package com.obmelio.commonLib;

import com.obmelio.commonLib.exception.CommonRuntimeException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Utility Class
 *
 */
public final class Utility
{
    /** Class name */
    private static final String CLS_NM = Utility.class.getSimpleName();

    /**
     * Constructor
     */
    private Utility()
    {
        // None
    }

    /**
     * Method to convert the argument to an array.
     * @param args Argument values.
     * @return Converted arrays.
     * @param <T> Any class.
     */
    public static final <T> T[] ary(final T... args)
    {
        // The varargs array itself is returned, not a copy. Passing an existing array gives back
        // that same instance.
        return args;
    }

    /**
     * Method to convert the arguments to a List instance.
     * @param args Arguments that hold objects.
     * @return List instance that is converted from the arguments.
     * @param <T> Any object.
     */
    public static final <T> List<T> asList(final T... args)
    {
        List<T> result = null;
        if (args != null)
        {
            // Arrays.asList is fixed-size and backed by args. Copying it into an ArrayList makes
            // the result resizable and independent of the caller's array. Null args give null.
            result = new ArrayList<>(Arrays.asList(args));
        }
        return result;
    }

    /**
     * Method to create new copied array.
     * @param cls Class of specified Array.
     * @param aaAry Objects array to copy.
     * @return Copied array.
     * @param <T> Any object.
     */
    @SuppressWarnings("unchecked")
    public static final <T> T[] copyArray(final Class<T> cls, final T... aaAry)
    {
        T[] result = null;
        if (cls != null && aaAry != null)
        {
            // Creating the array from cls gives it the runtime component type cls rather than
            // Object[]. An element not assignable to cls makes arraycopy throw
            // ArrayStoreException. Elements are shared, not cloned.
            result = (T[]) Array.newInstance(cls, aaAry.length);
            System.arraycopy(aaAry, 0, result, 0, aaAry.length);
        }
        return result;
    }
 
    /**
     * Method to create new copied List instance.
     * @param aList Original List instance.
     * @return Copied List instance.
     * @param <T> Any object.
     */
    public static final <T> List<T> copyList(final Collection<T> aList)
    {
        return aList != null ? new ArrayList<>(aList) : null;
    }

    /**
     * Method to retrieve new GUID.
     * @return GUID.
     */
    public static final String getGuid()
    {
        return UUID.randomUUID().toString();
    }
 
    /**
     * Method to check whether a value contains specified flag.
     * @param aaFlags Flags to check.
     * @param aaFlag Flag to be contained.
     * @return TRUE is returned if contains.
     */
    public static final boolean hasFlag(final int aaFlags, final int aaFlag)
    {
        // All bits of aaFlag must be set. Flags 0b0110 with flag 0b0010 gives true, and with
        // 0b0011 gives false. A flag of 0 always matches.
        return (aaFlags & aaFlag) == aaFlag;
    }

    /**
     * Method to check if content matches one of arguments.
     * @param aaTarget Object to be matched.
     * @param aaArgs Object to match with.
     * @return TRUE is returned if it matches one of arguments.
     * @param <T> Any object.
     */
    public static final <T> boolean isContain(final T aaTarget, final T... aaArgs)
    {
        boolean result = false;
        // A null target gives false even when aaArgs holds null, because equals is called on the
        // target.
        if (aaTarget != null && aaArgs != null && aaArgs.length > 0)
        {
            for (int i = 0; i < aaArgs.length; i++)
            {
                if (aaTarget.equals(aaArgs[i]))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Method to replace with default value.
     * @param aaCheck Value to be checked.
     * @param aaDefault Default value to set if target value is null.
     * @return Target value if value is not null.
     * If value is null, default value is returned.
     * @param <T> Any object.
     */
    public static final <T> T nvl(final T aaCheck, final T aaDefault)
    {
        return aaCheck != null ? aaCheck : aaDefault;
    }

    /**
     * Sleep specified millisecond.
     * This is just shortcut to <code>sleep(TimeUnit.MILLISECONDS, aaMilliSec)</code>.
     * @param aaMilliSec Millisecond time to sleep.
     * @return True if success.
     */
    public static final boolean sleep(final long aaMilliSec)
    {
        return sleep(TimeUnit.MILLISECONDS, aaMilliSec);
    }

    /**
     * Sleep specified millisecond time.
     * @param aaUnit Time unit of interval.
     * @param aaTime Time to sleep.
     * @return True if success.
     */
    public static final boolean sleep(final TimeUnit aaUnit, final long aaTime)
    {
        if (aaUnit == null)
        {
            throw new CommonRuntimeException("TimeUnit Object is null.");
        }
        boolean result = true;
        try
        {
            // TimeUnit.sleep returns at once for zero or negative times.
            aaUnit.sleep(aaTime);
        }
        catch (final InterruptedException ex)
        {
            // Catching the exception clears the thread's interrupt status, so the false return is
            // the only sign of the interruption left to the caller.
            result = false;
        }
        return result;
    }

    /**
     * Method to convert the Collection to an array.
     * @param cls Class of specified Array.
     * @param args Collection instance.
     * @return Converted arrays.
     * @param <T> Any class.
     */
    @SuppressWarnings("unchecked")
    public static final <T> T[] toArray(final Class<T> cls, final Collection<T> args)
    {
        T[] result = null;
        if (cls != null && args != null)
        {
            // Sizing the array to the collection lets toArray fill it in place instead of
            // allocating another one.
            result = (T[]) Array.newInstance(cls, args.size());
            args.toArray(result);
        }
        return result;
    }
}
