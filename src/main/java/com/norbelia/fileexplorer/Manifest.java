package com.norbelia.fileexplorer;

public final class Manifest {
  public static final class permission {
    /**
     * The name is built from the application id, giving
     * com.norbelia.fileexplorer.permission.C2D_MESSAGE.
     */
    public static final String C2D_MESSAGE = BuildConfig.APPLICATION_ID + ".permission.C2D_MESSAGE";
  }
}
