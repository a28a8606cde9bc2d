package com.google.firebase.diagnostics;

import kotlin.KotlinVersion;

public final class Diagnostics {

  /**
   * Returns null instead of throwing when the version class can't be loaded at runtime. Callers
   * must handle a null version.
   */
  public static String version() {
    try {
      return KotlinVersion.CURRENT.toString();
    } catch (NoClassDefFoundError exception) {
      // the version class may be missing at runtime
      return null;
    }
  }
}
