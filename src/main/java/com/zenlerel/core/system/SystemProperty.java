/*
 * Reads the debug-log switch from the system properties through reflection.
 */
package com.zenlerel.core.system;

import java.lang.reflect.Method;

/**
 * Reads Android system properties. android.os.SystemProperties is hidden from apps, so it is
 * reached by reflection.
 */
public class SystemProperty {

    /** setprop debug.zenlerel.log true 打开debug日志 */
    public static final String LOG_DEBUG_PROPERTY = "debug.zenlerel.log";

    /**
     * True only when the property says true. An unreadable property counts as false.
     */
    public static boolean getSystemLogDebug() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            // The value must equal "true" exactly, so TRUE, 1 or an unset property all count as
            // false.
            return "true".equals(get.invoke(null, LOG_DEBUG_PROPERTY));
        } catch (Exception e) {
            return false;
        }
    }
}
