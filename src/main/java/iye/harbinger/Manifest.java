/*
 * Holds one permission name string, C2D_MESSAGE, as a compile-time constant.
 */
package iye.harbinger;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "iye.harbinger.permission.C2D_MESSAGE";
  }
}
