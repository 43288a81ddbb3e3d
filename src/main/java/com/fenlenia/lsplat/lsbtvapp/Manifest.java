/*
 * Holds this app's custom permission name strings for C2D messages, push messages and MiPush
 * receiving, each one prefixed with the app package name.
 */
package com.fenlenia.lsplat.lsbtvapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.fenlenia.lsplat.lsbtvapp.permission.C2D_MESSAGE";
    public static final String MESSAGE = "com.fenlenia.lsplat.lsbtvapp.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.fenlenia.lsplat.lsbtvapp.permission.MIPUSH_RECEIVE";
  }
}
