/*
 * Rejects a null argument with an IllegalArgumentException naming the parameter.
 */
package com.elnovio.util;

public class ArgCheck {
  public static void nonNull(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException(name + " cannot be null");
    }
  }
}
