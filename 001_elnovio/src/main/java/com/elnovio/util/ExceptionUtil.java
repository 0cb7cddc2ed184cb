package com.elnovio.util;

public class ExceptionUtil {
  /**
   * Returns a RuntimeException as it is, anything else wrapped with it as the cause.
   */
  public static RuntimeException convertToRuntimeException(Exception e) {
    if (e instanceof RuntimeException) {
      return (RuntimeException) e;
    }
    return new RuntimeException(e);
  }
}
