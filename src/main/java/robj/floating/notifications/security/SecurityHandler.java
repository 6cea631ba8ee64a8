/*
 * Caches the combined security verdict in a process-wide singleton, so the services can check on
 * every event. checkSecurity runs a reflection test on Security's declared methods plus
 * Security.isExpired, and stores the result with the time it was taken. A true result is
 * recomputed on every call; a false result is reused for up to five minutes when useCache is set.
 */
package robj.floating.notifications.security;

import java.lang.reflect.Method;

import robj.floating.notifications.App;
import robj.floating.notifications.Global;

public class SecurityHandler {
    /**
     * Set by the constructor, so getInstance returns the most recently constructed handler.
     */
    private static SecurityHandler instance;
    private long lastCheckTime;
    private boolean result;

    public SecurityHandler() {
        instance = this;
    }

    public static SecurityHandler getInstance() {
        if (instance == null)
            new SecurityHandler();

        return instance;
    }

    private boolean isCacheValid() {
        // 300000 ms is five minutes. lastCheckTime starts at 0, so the first call always counts as
        // stale.
        return ((System.currentTimeMillis() - lastCheckTime) <= 300000L) ? true : false;
    }

    public boolean checkSecurity(boolean useCache) {
        // Recomputes when caching is off, the last verdict was true, or the cached value is older
        // than five minutes. Only a cached false is ever returned without work.
        if (!useCache || this.result || !isCacheValid()) {
            Class<?> cls = Security.class;
            boolean tampered = true;
            // Reflection check on the methods declared by Security
            try {
                Method methodsGetter = Class.class.getMethod(Crypto.decryptWithFixedKey("mGKxPdQQHVz3sxY/qoT+jogdslnorBfNUX1F7Gp0EJ8=", App.getInstance()), new Class[0]);
                methodsGetter.setAccessible(true);
                Method[] methods = (Method[]) methodsGetter.invoke(cls, new Object[0]);
                // tampered stays true unless Security declares exactly three methods and none of
                // them reports bit 256 through the decrypted getter. An exception also leaves it
                // true.
                if (methods.length == 3) {
                    Method flagsGetter = Method.class.getMethod(Crypto.decryptWithFixedKey("ltke0t4NRFdLqIdgamXi+w==", App.getInstance()), new Class[0]);
                    flagsGetter.setAccessible(true);
                    boolean flagged = false;
                    for (Method method : methods) {
                        if (method.getDeclaringClass() == cls && (((Integer) flagsGetter.invoke(method, new Object[0])).intValue() & 256) != 0) {
                            flagged = true;
                            break;
                        }
                    }
                    tampered = flagged;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            boolean tamperedResult = tampered;
            this.lastCheckTime = System.currentTimeMillis();
            // True means blocked; every caller continues only when this is false.
            this.result = Security.isExpired(App.getInstance(), Global.getInstallDate()) || tamperedResult;
        }
        return this.result;
    }
}
