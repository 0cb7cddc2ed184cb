/*
 * Defines configuration resource keys, each registered at construction in two static maps, one by
 * name and one by normalized path, so both must be unique across all keys. Static lookups by name
 * or path return the registered instance, and deserialization swaps in that same instance through
 * readResolve.
 */
package com.elnovio.modules.key;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class ConfigResourceKey implements Serializable {
  private String _name;
  private String _path;
  private boolean _required;
  private boolean _locked;
  private String _description;
  private static Map<String, ConfigResourceKey> _keys = new HashMap<String, ConfigResourceKey>();
  private static Map<String, ConfigResourceKey> _keysByPath = new HashMap<String, ConfigResourceKey>();

  protected ConfigResourceKey(String name, String path, boolean required, boolean locked, String description) {
    _name = name;
    _path = normalizePath(path);
    _required = required;
    _locked = locked;
    _description = description;

    if (_keys.containsKey(name))
      throw new IllegalArgumentException("A ConfigResourceKey already exists with the name " + name);
    _keys.put(name, this);
    if (_keysByPath.containsKey(_path))
      throw new IllegalArgumentException("A ConfigResourceKey already exists with the path " + path);
    _keysByPath.put(_path, this);
  }

  public String getName() {
    return _name;
  }

  public static ConfigResourceKey get(String name) {
    return _keys.get(name);
  }

  // Looks up the key for the path, falling back to each parent path in turn.
  public static ConfigResourceKey getByPath(String path) {
    ConfigResourceKey ret = null;
    // Walks up the path one segment at a time: for "a/b/c" it tries "a/b/c", "a/b", then "a". When
    // no slash is left, lastIndexOf gives -1, Math.max makes it 0, and the empty string ends the
    // loop with null.
    for (path = normalizePath(path); ret == null && path.length() > 0; path = path.substring(0, Math.max(path.lastIndexOf('/'), 0)))
      ret = _keysByPath.get(path);
    return ret;
  }


  public String toString() {
    return _name;
  }

  public boolean isRequired() {
    return _required;
  }

  /**
   * Returns the key registered under the same name, so deserialized keys are the same objects as
   * live ones; an unregistered name yields null.
   */
  protected Object readResolve() {
    return get(_name);
  }

  public String getPath() {
    return getPath(null);
  }

  public String getPath(String module) {
    return _path;
  }

  public boolean isLocked() {
    return _locked;
  }

  public String getDescription() {
    return _description;
  }

  /**
   * Drops empty and "." segments, so "/./a//b/" becomes "a/b" with no leading or trailing slash.
   */
  public static String normalizePath(String path) {
    StringBuilder sb = new StringBuilder();
    for (String token : path.split("/")) {
      if (token.length() > 0 && !token.equals(".")) {
        if (sb.length() > 0)
          sb.append("/");
        sb.append(token);
      }
    }
    return sb.toString();
  }

}
