/*
 * Forwards log calls to an HSLog class that is found by name through reflection, so this module
 * still runs when that class is not on the classpath. In that case every call does nothing, and
 * enable returns false. Each call looks up the static target method again and sends messages under
 * a fixed tag. Exceptions from reflection or formatting are swallowed.
 */
package com.fenlenia.lsplat.iot;

import java.lang.reflect.Method;

class LogUtils {

    /**
     * Resolved once, when the class is loaded. Null means HSLog is absent, and every method then
     * skips the reflective call.
     */
    private static Class hsLogClass;
    static {
        try {
            hsLogClass = Class.forName("com.fenlenia.lsplat.hslog.HSLog");
        } catch (Exception e) {
            hsLogClass = null;
        }
    }

    private static final String TAG = "hs-log-iot";

    public static void setLogEnable(boolean enable){
        if (hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("setLogEnable", boolean.class);
                method.setAccessible(true);
                method.invoke(null,enable);
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean enable(){
        if (hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("enable");
                method.setAccessible(true);
                // Any reflective failure, including a missing method or an exception thrown by the
                // target, is reported as logging disabled.
                return (boolean) method.invoke(null);
            } catch (Exception ignored) {
                return false;
            }
        }else {
            return false;
        }
    }

    public static void d(String msg){
        if (hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("d", String.class, String.class);
                method.setAccessible(true);
                method.invoke(null, TAG, msg);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A call with only a string resolves to d(String), not to this varargs overload, so a lone
     * message containing % is never formatted. A format that does not match its arguments drops
     * the message.
     */
    public static void d(String format , Object... objects){
        try {
            String msg = String.format(format, objects);
            d(msg);
        } catch (Exception ignored) {
        }
    }

    public static void e(String msg){
        if (hsLogClass != null) {
            try {
                Method method = hsLogClass.getMethod("e", String.class, String.class);
                method.setAccessible(true);
                method.invoke(null, TAG, msg);
            } catch (Exception ignored) {
            }
        }
    }

    public static void e(String format , Object... objects){
        try {
            String msg = String.format(format, objects);
            e(msg);
        } catch (Exception ignored) {
        }
    }
}
