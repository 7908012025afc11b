/*
 * Holds one permission-name string constant, nested under the permission class.
 */
package com.garnolin.localnotice;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "jp.dorasu.apps.garnolin.permission.C2D_MESSAGE";
  }
}
