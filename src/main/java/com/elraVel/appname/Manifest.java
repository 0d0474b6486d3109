/*
 * Groups permission name strings as static constants nested in a permission class.
 */
package com.elraVel.appname;

public final class Manifest { 
  public static final class permission {
    public static final  java.lang.String CAMERA="android.permission.CAMERA";
    /**
     * Custom permission whose name is prefixed with this package's name.
     */
    public static final  java.lang.String JPUSH_MESSAGE="com.elraVel.appname.permission.JPUSH_MESSAGE";
  }
}
