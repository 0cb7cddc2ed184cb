/*
 * Command-line example that imports every module folder under args[0] with a properties-based
 * parser. It prints the module list for the target args[1], then looks up key args[2] in the jetty
 * and memory properties through ModulePropertyFileUtil. The parser turns each module.properties
 * into an IModuleSpec whose dependencies carry an export flag. It expects all three arguments.
 */
package com.elnovio.example;

import com.elnovio.modules.IModuleDependencySpec;
import com.elnovio.modules.IModuleParser;
import com.elnovio.modules.IModuleSpec;
import com.elnovio.modules.IModuleSrcSpec;
import com.elnovio.modules.ModuleGraph;
import com.elnovio.modules.ModulePropertyFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Usage: ModulePropertiesExample modulesFolder target key
 * Imports every module folder, then prints the target's module list and the topmost jetty and
 * memory property of that key.
 */
public class ModulePropertiesExample {
  public static void main(String[] args) {
    ModuleGraph graph = new ModuleGraph();
    graph.importModules(new PropertiesModuleParser(), new File(args[0]));
    System.out.println("modules for " + args[1] + ": " + graph.buildModuleList(args[1]));

    ModulePropertyFileUtil util = new ModulePropertyFileUtil(graph, graph.get(args[1]));
    System.out.println("jetty " + args[2] + " = " + util.getTopmostJettyProperty(args[2]));
    System.out.println("memory " + args[2] + " = " + util.getTopmostMemoryProperty(args[2]));
  }

  /**
   * Reads module.properties in each module folder: "depends" lists the module's dependencies and
   * "export" those of them it exports. The folder names the module.
   */
  public static class PropertiesModuleParser implements IModuleParser {
    public String moduleFileName() {
      return "module.properties";
    }

    /**
     * The stream is closed in finally even when loading fails, and an IOException is rethrown
     * unchecked.
     */
    public IModuleSpec parse(File file) {
      Properties props = new Properties();
      try {
        InputStream in = new FileInputStream(file);
        try {
          props.load(in);
        } finally {
          in.close();
        }
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      // getAbsoluteFile keeps a bare relative name such as module.properties from having a null
      // parent folder.
      final String name = file.getAbsoluteFile().getParentFile().getName();
      List<String> exported = Arrays.asList(list(props, "export"));
      final List<IModuleDependencySpec> dependencies = new ArrayList<IModuleDependencySpec>();
      for (final String value : list(props, "depends")) {
        // A dependency is exported only if its exact trimmed name is in export. With depends=b, c
        // and export=b, b is exported and c is not. Export names missing from depends are ignored.
        final boolean export = exported.contains(value);
        dependencies.add(new IModuleDependencySpec() {
          public boolean isShouldExport() {
            return export;
          }

          public String getScope() {
            return null;
          }

          public String getValue() {
            return value;
          }
        });
      }
      return new IModuleSpec() {
        public String getName() {
          return name;
        }

        public String getFullyQualifiedName() {
          return name;
        }

        public IModuleDependencySpec[] getDependencies() {
          // Copies the list into a new array on each call.
          return dependencies.toArray(new IModuleDependencySpec[dependencies.size()]);
        }

        public IModuleSrcSpec[] getSources() {
          return new IModuleSrcSpec[0];
        }
      };
    }

    private static String[] list(Properties props, String key) {
      String value = props.getProperty(key, "").trim();
      // A missing or blank key gives an empty array. The split drops spaces around commas, so " b
      // , c " trims to "b , c" and gives [b, c]. A trailing comma adds nothing, but a leading one
      // yields an empty first name.
      return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }
  }
}
