/*
 * Looks up settings in etc/jetty.properties and etc/memory.properties inside module folders for
 * one or more target modules. The targets are stored as one comma-joined string of names so that
 * each lookup can rebuild the module list from the graph. The first module in that list whose file
 * holds the key supplies the value, while per-module Jetty lookups read a single module's file
 * with no fallback.
 */
package com.elnovio.modules;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

public class ModulePropertyFileUtil {
  private final ModuleGraph _graph;
  private final String _targets;
  private static String JETTY_PROPERTIES_RELATIVE_PATH = "etc/jetty.properties";
  private static String MEM_PROPERTIES_RELATIVE_PATH = "etc/memory.properties";

  public ModulePropertyFileUtil(ModuleGraph graph, Module target) {
    _graph = graph;
    _targets = target.getName();
  }

  public ModulePropertyFileUtil(ModuleGraph graph, List<Module> targets) {
    _graph = graph;
    _targets = joinModules(targets);
  }

  /**
   * Joins the names with commas, e.g. modules a and b give "a,b", the form buildModuleList splits.
   */
  private String joinModules(List<Module> targets) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < targets.size(); i++) {
      if (i != 0) {
        sb.append(",");
      }
      sb.append(targets.get(i).getName());
    }
    return sb.toString();
  }

  public String getTopmostJettyProperty(String key) {
    return getTopmostProperty(JETTY_PROPERTIES_RELATIVE_PATH, key);
  }

  public String getTopmostMemoryProperty(String key) {
    return getTopmostProperty(MEM_PROPERTIES_RELATIVE_PATH, key);
  }

  private String getTopmostProperty(String relativePath, String key) {
    // The module list is rebuilt and the files are reread on every call; null means no listed
    // module defines the key.
    for (Module module : _graph.buildModuleList(_targets)) {
      Properties props = readFromPropertiesFile(new File(module.getDir(), relativePath));
      if (props.containsKey(key)) {
        return props.getProperty(key);
      }
    }
    return null;
  }

  public String getAppModuleJettyProperty(String moduleName, String key) {
    return getAppModuleProperty(moduleName, JETTY_PROPERTIES_RELATIVE_PATH, key);
  }

  private String getAppModuleProperty(String moduleName, String relativePath, String key) {
    // Returns null when the file is missing or lacks the key.
    Properties props = readFromPropertiesFile(new File(_graph.get(moduleName).getDir(), relativePath));
    return props.getProperty(key);
  }

  private static Properties readFromPropertiesFile(File file) {
    Properties props = new Properties();
    // A missing file yields empty properties rather than an error, and a FileNotFoundException
    // from opening the file does the same. Other read errors become unchecked. The finally block
    // closes the stream on every path and logs close failures instead of throwing.
    if (file.exists()) {
      FileInputStream ins = null;
      try {
        ins = new FileInputStream(file);
        props.load(ins);
      } catch (FileNotFoundException e) {
        return props;
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        if (ins != null) {
          try { ins.close(); } catch (IOException e) { System.err.println("caught exception while closing: " + e); }
        }
      }
    }
    return props;
  }

}
