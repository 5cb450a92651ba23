package com.minolor.datacontrolwidget;

public final class Manifest {
    /**
     * Holds the permission name string as a constant so it can be referenced without a literal.
     */
    public static final class permission {
        /**
         * Allows verifying access with user id while in multiuser environments
         */
        public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
