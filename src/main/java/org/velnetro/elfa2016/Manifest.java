/*
 * Defines a single string constant naming this package's C2D_MESSAGE permission.
 */
package org.velnetro.elfa2016;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.velnetro.elfa2016.permission.C2D_MESSAGE";
    }
}
