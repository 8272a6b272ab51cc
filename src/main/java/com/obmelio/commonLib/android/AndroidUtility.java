package com.obmelio.commonLib.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Environment;
import android.widget.Toast;

import com.obmelio.commonLib.Utility;

/**
 * Class of Utility methods for Android.
 *
 */
public final class AndroidUtility
{
    /**
     * Constructor.
     */
    private AndroidUtility()
    {
        // None
    }

    /**
     * Get ApplicationInfo instance.
     * @param context Context Object.
     * @return ApplicationInfo Object.
     */
    private static final ApplicationInfo getApplicationInfo(final Context context)
    {
        ApplicationInfo result = null;
        if (context != null)
        {
            final PackageManager pm = context.getPackageManager();
            final String pkgName = context.getPackageName();
            try
            {
                // Flags 0 request no extra metadata. A NameNotFoundException leaves the result
                // null.
                result = pm.getApplicationInfo(pkgName, 0);
            }
            catch (final PackageManager.NameNotFoundException e)
            {
                // Ignore
            }
        }
        return result;
    }

    /**
     * Retrieve Density value of device.
     * @param context Context Object.
     * @return Density value of device. 0 is returned if cannot retrieve it.
     */
    private static final float getDensity(final Context context)
    {
        // 0 signals that there is no context. toDp and toPx treat any non-positive density as
        // "leave the value unscaled".
        return context != null ? context.getResources().getDisplayMetrics().density : 0.0f;
    }

    /**
     * Get PackageInfo instance.
     * @param context Context Object by which PackageInfo is retrieved.
     * @return PackageInfo Object. null is returned if it cannot be retrieved.
     */
    private static final PackageInfo getPackageInfo(final Context context)
    {
        PackageInfo result = null;
        if (context != null)
        {
            final PackageManager pm = context.getPackageManager();
            final String pkgName = context.getPackageName();
            try
            {
                // Any lookup failure leaves null, which the version getters map to their fallback
                // values.
                result = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            }
            catch (final PackageManager.NameNotFoundException e)
            {
                // Ignore
            }
        }
        return result;
    }

    /**
     * <p>
     * Get version code of Android Package.
     * That is specified as versionCode in AndroidManifest.xml.
     * </p>
     * 
     * @param context Context Object by which version code is retrieved.
     * @return Version code that is specified in AndroidManifest.xml.
     * Negative value is returned if it cannot be retrieved.
     */
    public static final int getVersionCode(final Context context)
    {
        final PackageInfo pkgInfo = getPackageInfo(context);
        // -1 marks an unavailable package. Otherwise versionCode is passed through unchanged.
        return pkgInfo != null ? pkgInfo.versionCode : -1;
    }

    /**
     * <p>
     * Get version name of Android Package.
     * That is specified as versionName in AndroidManifest.xml.
     * </p>
     * 
     * @param context Context Object by which version name is retrieved.
     * @return Version name that is specified in AndroidManifest.xml.
     * Empty string is returned if it cannot be retrieved.
     */
    public static final String getVersionName(final Context context)
    {
        final PackageInfo pkgInfo = getPackageInfo(context);
        return pkgInfo != null ? pkgInfo.versionName : "";
    }

    /**
     * Check whether application is debuggable or not.
     * @param context Context Object.
     * @return True if application is debuggable.
     */
    public static final boolean isDebuggable(final Context context)
    {
        final ApplicationInfo appInfo = getApplicationInfo(context);
        // This reads the installed app's debuggable flag at run time, not this library's
        // BuildConfig.DEBUG. It gives false when the application info cannot be read.
        return appInfo != null ? Utility.hasFlag(appInfo.flags, ApplicationInfo.FLAG_DEBUGGABLE) : false;
    }

    /**
     * Check Storage is read-only.
     * @return True if read-only.
     * @see android.os.Environment#MEDIA_MOUNTED_READ_ONLY
     */
    public static final boolean isStorageReadOnly()
    {
        // This is true only for a read-only mount. A writable mount reports MEDIA_MOUNTED and
        // gives false here.
        return isStorageValid(Environment.MEDIA_MOUNTED_READ_ONLY);
    }
 
    /**
     * Check Storage with specified state.
     * @param aaState Specify state to check.
     * That can be specified by. following constants in Environment Class.
     * <ul>
     * <li>{@link Environment#MEDIA_UNKNOWN}</li>
     * <li>{@link Environment#MEDIA_REMOVED}</li>
     * <li>{@link Environment#MEDIA_UNMOUNTED}</li>
     * <li>{@link Environment#MEDIA_SHARED}</li>
     * <li>{@link Environment#MEDIA_BAD_REMOVAL}</li>
     * <li>{@link Environment#MEDIA_CHECKING}</li>
     * <li>{@link Environment#MEDIA_MOUNTED}</li>
     * <li>{@link Environment#MEDIA_MOUNTED_READ_ONLY}</li>
     * <li>{@link Environment#MEDIA_NOFS} REMOVED.</li>
     * </ul>
     * @return True if it matches state.
     */
    private static final boolean isStorageValid(final String aaState)
    {
        final String s = Environment.getExternalStorageState();
        // nvl keeps equals from being called on a null state. The result is exact string equality
        // with the current external storage state.
        return Utility.nvl(aaState, "").equals(s);
    }

    /**
     * Check Storage is writeable.
     * @return True if writeable.
     * @see android.os.Environment#MEDIA_MOUNTED
     */
    public static final boolean isStorageWriteable()
    {
        // The state must be exactly MEDIA_MOUNTED. Read-only, shared or removed storage all give
        // false.
        return isStorageValid(Environment.MEDIA_MOUNTED);
    }
 
    /**
     * Check the device is tablet or not.
     * @param context Context Object.
     * @param aaScreenSize One of the following constants.<br>
     * {@link Configuration#SCREENLAYOUT_SIZE_SMALL}<br>
     * {@link Configuration#SCREENLAYOUT_SIZE_NORMAL}<br>
     * {@link Configuration#SCREENLAYOUT_SIZE_LARGE}<br>
     * {@link Configuration#SCREENLAYOUT_SIZE_XLARGE}<br>
     * @return True if the screen size of device is larger than specified screenSize.
     */
    public static final boolean isTablet(final Context context, final int aaScreenSize)
    {
        boolean result = false;
        if (context != null)
        {
            final Resources res = context.getResources();
            if (res != null)
            {
                final Configuration cfg = res.getConfiguration();
                if (cfg != null)
                {
                    // The mask keeps only the size bits of screenLayout. The check is "at least",
                    // relying on the size constants rising from small to xlarge. Passing
                    // SCREENLAYOUT_SIZE_LARGE gives true on large and xlarge screens, and an
                    // undefined size never passes.
                    result = (cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= aaScreenSize; 
                }
            }
        }
        return result;
    }

    /**
     * Check the process is main thread or not.
     * @param context Context Object.
     * @return True if the current process is main thread.
     */
    public static final boolean isUIThread(final Context context)
    {
        boolean result = false;
        if (context != null)
        {
            final Thread curThread = Thread.currentThread();
            if (curThread != null)
            {
                final Thread uiThread = context.getMainLooper().getThread();
                // This compares thread identity with the main looper's thread. A null context
                // gives false even on the main thread.
                result = curThread.equals(uiThread);
            }
        }
        return result;
    }

    /**
     * Make Toast instance with specified characters for long time.
     * @param context Context Object.
     * @param resId String resource ID.
     * @return Toast instance.
     */
    public static final Toast makeToastLong(final Context context, final int resId)
    {
        // There is no null check on context here. Each call builds a new Toast instance.
        return Toast.makeText(context, resId, Toast.LENGTH_LONG);
    }

    /**
     * Make Toast instance with specified characters for long time.
     * @param context Context Object.
     * @param text Text to be shown.
     * @return Toast instance.
     */
    public static final Toast makeToastLong(final Context context, final CharSequence text)
    {
        return Toast.makeText(context, text, Toast.LENGTH_LONG);
    }

    /**
     * Make Toast instance with specified characters for short time.
     * @param context Context Object.
     * @param resId String resource ID.
     * @return Toast instance.
     */
    public static final Toast makeToastShort(final Context context, final int resId)
    {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Make Toast instance with specified characters for short time.
     * @param context Context Object.
     * @param text Text to be shown.
     * @return Toast instance.
     */
    public static final Toast makeToastShort(final Context context, final CharSequence text)
    {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * Show Toast with specified characters for long time.
     * @param context Context Object.
     * @param resId String resource ID.
     */
    public static final void showToastLong(final Context context, final int resId)
    {
        // A fresh Toast is built and shown on each call, and earlier toasts are not cancelled.
        makeToastLong(context, resId).show();
    }

    /**
     * Show Toast with specified characters for long time.
     * @param context Context Object.
     * @param text Text to be shown.
     */
    public static final void showToastLong(final Context context, final CharSequence text)
    {
        makeToastLong(context, text).show();
    }

    /**
     * Show Toast with specified characters for short time.
     * @param context Context Object.
     * @param resId String resource ID.
     */
    public static final void showToastShort(final Context context, final int resId)
    {
        makeToastShort(context, resId).show();
    }

    /**
     * Show Toast with specified characters for short time.
     * @param context Context Object.
     * @param text Text to be shown.
     */
    public static final void showToastShort(final Context context, final CharSequence text)
    {
        makeToastShort(context, text).show();
    }     

    /**
     * Transform Pixel value to device dependent pixel value (DP).
     * @param context Context Object.
     * @param px Dimension value that consists か size and unit of dimension.
     * @return DP Dimension value.
     */
    public static final float toDp(final Context context, final float px)
    {
        final float density = getDensity(context);
        // Example: at density 2.0, 100 px gives 50 dp. Without a context the value is returned
        // unscaled.
        return density > 0.0f ? px / density : px;
    }

    /**
     * Transform DP to Pixel value.
     * @param context Context Object.
     * @param dp Device depending dimension.
     * @return Dimension value that consists か size and unit of dimension.
     */
    public static final float toPx(final Context context, final float dp)
    {
        final float density = getDensity(context);
        // This is the inverse of toDp: at density 2.0, 50 dp gives 100 px.
        return density > 0.0f ? dp * density : dp;
    }
}
