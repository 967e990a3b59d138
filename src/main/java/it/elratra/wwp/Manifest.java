/*
 * Exposes the C2D_MESSAGE permission name as a string constant.
 */
package it.elratra.wwp;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "it.elratra.wwp.permission.C2D_MESSAGE";
    }
}
