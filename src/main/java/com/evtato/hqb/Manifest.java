/*
 * Exposes the app's custom push-receive permission name as a string constant.
 */
package com.evtato.hqb;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.evtato.hqb.permission.MIPUSH_RECEIVE";
    }
}
