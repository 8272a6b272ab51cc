package com.obmelio.commonLib.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obmelio.commonLib.exception.CommonRuntimeException;

/**
 * Class of Utility methods for Shared Preference.
 *
 */
public final class PreferenceUtility
{
    /**
     * Constructor.
     */
    private PreferenceUtility()
    {
        // None
    }

    /**
     * Clear Preference. All Data will be removed.
     * @param context Context Object.
     * @return True if Preference is cleared.
     */
    public static final boolean clear(final Context context)
    {
        final SharedPreferences.Editor edt = getPrefEditor(context);
        // commit writes synchronously and reports failure. clear removes every key in the default
        // file, not only those written through this class.
        return edt != null ? edt.clear().commit() : false;
    }

    /**
     * Check if a value is contained or not.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @return True if Preference contains a value that has specified Key.
     */
    public static final boolean contains(final Context context, final String aaKey)
    {
        final SharedPreferences pref = getPref(context);
        // contains ignores type: it is true for a key holding a value of any stored type.
        return pref != null ? pref.contains(aaKey) : false;
    }

    /**
     * Get Boolean value from Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @return Boolean value. false is returned in the following case.
     * <ul>
     * <li>Property that have specified key does not exist.</li>
     * <li>The data type of target value is not Boolean.</li>
     * </ul>
     */
    public static final boolean getBool(final Context context, final String aaKey)
    {
        return getBool(context, aaKey, false);
    }

    /**
     * Get Boolean value from Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @param aaDef Default value.
     * @return Boolean value.<br>
     * Default value is returned in the following case.
     * <ul>
     * <li>Property that have specified key does not exist.</li>
     * <li>The data type of target value is not Boolean.</li>
     * </ul>
     */
    public static final boolean getBool(final Context context, final String aaKey, final boolean aaDef)
    {
        final SharedPreferences pref = getPref(context);
        // A missing key gives aaDef. A key stored with a different type makes SharedPreferences
        // throw ClassCastException rather than return the default.
        return pref != null ? pref.getBoolean(aaKey, aaDef) : aaDef;
    }

    /**
     * Get Float value from Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @return Float value. 0 is returned in the following case.
     * <ul>
     * <li>Property that have specified key does not exist.</li>
     * <li>The data type of target value is not Float.</li>
     * </ul>
     */
    public static final float getFloat(final Context context, final String aaKey)
    {
        return getFloat(context, aaKey, 0.0f);
    }

    /**
     * Get Float value from Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @param aaDef Default value.
     * @return Float value.<br>
     * Default value is returned in the following case.
     * <ul>
     * <li>Property that have specified key does not exist.</li>
     * <li>The data type of target value is not Float.</li>
     * </ul>
     */
    public static final float getFloat(final Context context, final String aaKey, final float aaDef)
    {
        final SharedPreferences pref = getPref(context);
        // The same rules as getBool apply: a missing key gives aaDef, and a mismatched type
        // throws.
        return pref != null ? pref.getFloat(aaKey, aaDef) : aaDef;
    }

    /**
     * Get Integer value from Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @return Integer value. 0 is returned in the following case.
     * <ul>
     * <li>Property that have specified key does not exist.</li>
     * <li>The data type of target value is not Integer.</li>
     * </ul>
     */
    public static final int getInt(final Context context, final String aaKey)
    {
        return getInt(context, aaKey, 0);
    }

    /**
     * Get Integer value from Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @param aaDef Default value.
     * @return Integer value.<br>
     * Default value is returned in the following case.
     * <ul>
     * <li>Property that have specified key does not exist.</li>
     * <li>The data type of target value is not Integer.</li>
     * </ul>
     */
    public static final int getInt(final Context context, final String aaKey, final int aaDef)
    {
        final SharedPreferences pref = getPref(context);
        return pref != null ? pref.getInt(aaKey, aaDef) : aaDef;
    }

    /**
     * Get Long value from Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @return Long value. 0 is returned in the following case.
     * <ul>
     * <li>Property that have specified key does not exist.</li>
     * <li>The data type of target value is not Long.</li>
     * </ul>
     */
    public static final long getLong(final Context context, final String aaKey)
    {
        return getLong(context, aaKey, 0L);
    }

    /**
     * Get Long value from Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @param aaDef Default value.
     * @return Long value.<br>
     * Default value is returned in the following case.
     * <ul>
     * <li>Property that have specified key does not exist.</li>
     * <li>The data type of target value is not Long.</li>
     * </ul>
     */
    public static final long getLong(final Context context, final String aaKey, final long aaDef)
    {
        final SharedPreferences pref = getPref(context);
        return pref != null ? pref.getLong(aaKey, aaDef) : aaDef;
    }

    /**
     * Retrieve SharedPreferences Object.
     * @param context Context Object.
     * @return SharedPreferences Object.
     */
    private static final SharedPreferences getPref(final Context context)
    {
        // A null context throws CommonRuntimeException instead of giving null, so every public
        // method in this class throws on a null context.
        if (context == null)
        {
            throw new CommonRuntimeException("Context Object is null.");
        }
        // Using the application context ties every call to the same default preferences file,
        // whichever Context is passed in.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Retrieve Editor instance of Preference.
     * @param context Context Object.
     * @return Editor instance of Preference.<br>
     * Null is returned it cannot be retrieved.
     */
    private static final SharedPreferences.Editor getPrefEditor(final Context context)
    {
        final SharedPreferences pref = getPref(context);
        // Each call opens a new editor, so every setter commits only its own change.
        return pref != null ? pref.edit() : null;
    }

    /**
     * Get String value from Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @return String Object or Null is returned.
     * Null is returned in the following case.
     * <ul>
     * <li>Property that have specified key does not exist.</li>
     * <li>Value is null.</li>
     * <li>The data type of target value is not String.</li>
     * </ul>
     */
    public static final String getString(final Context context, final String aaKey)
    {
        return getString(context, aaKey, null);
    }

    /**
     * Get String value from Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @param aaDef Value default. Default value is returned if property that has specified key does not exist.
     * Or the data type of target value is not String.
     * @return String Object, otherwise aaDef.
     */
    public static final String getString(final Context context, final String aaKey, final String aaDef)
    {
        final SharedPreferences pref = getPref(context);
        // A missing key gives aaDef. With the two-argument overload that default is null.
        return pref != null ? pref.getString(aaKey, aaDef) : aaDef;
    }

    /**
     * Delete target property from Preference.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @return True if operation is successful.
     */
    public static final boolean remove(final Context context, final String aaKey)
    {
        final SharedPreferences.Editor edt = getPrefEditor(context);
        return edt != null ? edt.remove(aaKey).commit() : false;
    }

    /**
     * Set Boolean value to Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @param aaValue Value to set.
     * @return True if operation is successful.
     */
    public static final boolean setBool(final Context context, final String aaKey, final boolean aaValue)
    {
        final SharedPreferences.Editor edt = getPrefEditor(context);
        // commit blocks until the write finishes, so calling a setter on the main thread performs
        // disk I/O there. The return value is the commit result.
        return edt != null ? edt.putBoolean(aaKey, aaValue).commit() : false;
    }

    /**
     * Set Float value to Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @param aaValue Value to set.
     * @return True if operation is successful.
     */
    public static final boolean setFloat(final Context context, final String aaKey, final float aaValue)
    {
        final SharedPreferences.Editor edt = getPrefEditor(context);
        return edt != null ? edt.putFloat(aaKey, aaValue).commit() : false;
    }

    /**
     * Set Integer value to Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @param aaValue Value to set.
     * @return True if operation is successful.
     */
    public static final boolean setInt(final Context context, final String aaKey, final int aaValue)
    {
        final SharedPreferences.Editor edt = getPrefEditor(context);
        return edt != null ? edt.putInt(aaKey, aaValue).commit() : false;
    }

    /**
     * Set Long value to Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @param aaValue Value to set.
     * @return True if operation is successful.
     */
    public static final boolean setLong(final Context context, final String aaKey, final long aaValue)
    {
        final SharedPreferences.Editor edt = getPrefEditor(context);
        return edt != null ? edt.putLong(aaKey, aaValue).commit() : false;
    }

    /**
     * Set String value to Preference with specified Key.
     * @param context Context Object.
     * @param aaKey Key of Preference.
     * @param aaValue Value to set.
     * If null is specified, <code>remove</code> method will be executed.
     * @return True if operation is successful.
     */
    public static final boolean setString(final Context context, final String aaKey, final String aaValue)
    {
        boolean result = false;
        final SharedPreferences.Editor edt = getPrefEditor(context);
        if (edt != null)
        {
            // A null value removes the key, because putString with null acts like remove.
            result = edt.putString(aaKey, aaValue).commit();
            if (!result)
            {
                // Retry once when the first commit fails; the retry's result is returned.
                result = edt.putString(aaKey, aaValue).commit();
            }
        }
        return result;
    }
}
