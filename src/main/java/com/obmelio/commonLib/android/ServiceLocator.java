/*
 * Resolves a system service binder by name through two lookups on android.os.ServiceManager. Both
 * public methods pass their lookup's method name to one private helper, which finds the class and
 * calls that static method by reflection.
 */
package com.obmelio.commonLib.android;

import android.os.IBinder;

/**
 * Looks up system services in android.os.ServiceManager, a hidden class reached by reflection.
 *
 */
public final class ServiceLocator
{
    /**
     * Constructor.
     */
    private ServiceLocator()
    {
        // None
    }

    /**
     * Get the service with the given name, as ServiceManager.getService does.
     * @param name Service name.
     * @return IBinder of the service. null is returned if no such service runs.
     * @throws Exception The lookup failed.
     */
    public static final IBinder getGetService(final String name) throws Exception
    {
        return invoke("getService", name);
    }

    /**
     * Get the service with the given name without waiting, as ServiceManager.checkService does.
     * @param name Service name.
     * @return IBinder of the service. null is returned if no such service runs.
     * @throws Exception The lookup failed.
     */
    public static final IBinder getCheckService(final String name) throws Exception
    {
        return invoke("checkService", name);
    }

    private static final IBinder invoke(final String methodName, final String name) throws Exception
    {
        // forName fails with ClassNotFoundException where the class does not exist, and that
        // exception propagates through both getters.
        final Class<?> cls = Class.forName("android.os.ServiceManager");
        // The receiver is null because the method is static; an exception thrown inside it arrives
        // wrapped in InvocationTargetException.
        return (IBinder) cls.getMethod(methodName, String.class).invoke(null, name);
    }
}
