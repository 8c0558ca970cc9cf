/*
 * Declares the app's C2D_MESSAGE permission name as a constant.
 */
package com.telrilor.concretedefense;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telrilor.Bunkers.permission.C2D_MESSAGE";
    }
}
