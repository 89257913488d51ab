package com.evratra.xunmaiim;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Permissions
     */
    public static final class permission {
        /**
         * A fixed literal, not built from the runtime package name like the broadcast actions.
         */
        public static final String MIPUSH_RECEIVE = "com.evratra.xunmaiim.permission.MIPUSH_RECEIVE";
    }
}
