/*
 * Holds a single permission-name constant for cloud-to-device messaging.
 */
package com.velnotra.saltlakecomiccon;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.pinners.ca.permission.C2D_MESSAGE";
  }
}
