/*
 * Application class that holds app-wide constants.
 */
package com.norbelia.holoeverywhere;

import android.os.Build;

import org.holoeverywhere.app.Application;

public class HoloApplication extends Application
{

    /**
     * Computed once when the class loads. It is true when the device manufacturer string contains
     * this vendor name, and contains is case-sensitive.
     */
    public static final boolean IS_MANUFACTURER_XIAOMI = Build.MANUFACTURER.contains("Xiaomi");

    public static final String AUTHOR = "Example Developer";

    public static final String MAIL = " developer@mail.example";

}
