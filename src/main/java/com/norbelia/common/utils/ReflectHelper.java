/*
 * Wraps Java reflection to call methods by name and argument types, used to reach framework
 * methods that are not public API. The instance form rethrows reflection errors to the caller,
 * while invokeStatic catches every exception and returns null. The nested Global class picks
 * Settings.Global or Settings.System by SDK level for integer settings.
 */
package com.norbelia.common.utils;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectHelper {

    public static Object invoke(Object target, String methodName) throws IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        return invoke(target, methodName, new Class<?>[]{});
    }

    /**
     * getMethod finds only public methods of the target's runtime class and its supertypes;
     * setAccessible then allows the call when the declaring class itself is not public. Argument
     * values must match params in count and order.
     */
    public static Object invoke(Object target, String methodName, Class<?>[] params,
                                Object... values) throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException {
        Method method = getMethod(target.getClass(), methodName, params);

        method.setAccessible(true);
        return method.invoke(target, values);

    }

    /**
     * Any failure, including a missing method, is printed and turned into a null result, so
     * callers cannot tell failure from a null return.
     */
    public static Object invokeStatic(Class<?> kls, String methodName, Class<?>[] params,
                                      Object... values) {
        Object result = null;
        try {
            Method method = getMethod(kls, methodName, params);

            method.setAccessible(true);
            result = method.invoke(null, values);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Method getMethod(Class<?> kls, String methodName,
                                   Class<?>... params) throws NoSuchMethodException {
        return kls.getMethod(methodName, params);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static final class Global {
        private static final String GLOBAL_CLASSNAME = "android.provider.Settings$Global";
        private static final String METHOD_PUTINT = "putInt";
        private static final String METHOD_GETINT = "getInt";

        /**
         * On API 17 and up reads Settings.Global, below that Settings.System; throws
         * SettingNotFoundException when the setting is absent.
         */
        public static int getInt(ContentResolver cr, String name)
                throws ClassNotFoundException, Exception {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return Settings.Global.getInt(cr, name);
            } else {
                return Settings.System.getInt(cr, name);
            }
        }

        /**
         * Returns the settings provider's success flag; writing needs the matching settings
         * permission.
         */
        public static boolean putInt(ContentResolver cr, String name,
                                     int value) throws ClassNotFoundException, Exception {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return Settings.Global.putInt(cr, name, value);
            } else {
                return Settings.System.putInt(cr, name, value);
            }
        }
    }
}
