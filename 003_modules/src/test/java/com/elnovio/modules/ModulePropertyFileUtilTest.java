/*
 * Checks ModulePropertyFileUtil on a chain app → server → base, rebuilt in a fresh temporary
 * folder before each test. It also checks that importing a folder or a modules file forms named
 * groups. Each module's etc/jetty.properties shares keys with the others, so the tests can show
 * which module's value wins.
 */
package com.elnovio.modules;

import com.elnovio.example.ModulePropertiesExample;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ModulePropertyFileUtilTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  private final IModuleParser _parser = new ModulePropertiesExample.PropertiesModuleParser();
  private ModuleGraph _graph;

  @Before
  public void makeModules() throws IOException {
    // port is empty in app and 8080 in server. max is 200 in server and 50 in base. threads is set
    // only in base, and heap only in server's memory.properties.
    write("mods/app/module.properties", "depends=server\n");
    write("mods/app/etc/jetty.properties", "context=/app\nport=\n");
    write("mods/server/module.properties", "depends=base\n");
    write("mods/server/etc/jetty.properties", "port=8080\nmax=200\n");
    write("mods/server/etc/memory.properties", "heap=1g\n");
    write("mods/base/module.properties", "");
    write("mods/base/etc/jetty.properties", "max=50\nthreads=4\n");
    // notes has no module.properties, so it is expected to give no module.
    new File(_tmp.getRoot(), "mods/notes").mkdirs();
    _graph = new ModuleGraph();
    _graph.importModules(_parser, new File(_tmp.getRoot(), "mods"));
  }

  @Test
  public void buildsGraphFromModuleFolders() {
    assertEquals("[app, server, base]", _graph.buildModuleList("app").toString());
    assertNull(_graph.get("notes"));
    assertNull(_graph.getModuleGroup("mods").getModulesSpec());
  }

  @Test
  public void groupsFromModulesFileCarryTheirSpec() throws IOException {
    // The file's content is never read: the parser below ignores its source and returns only the
    // web module. The group is named after the folder set.
    final File modulesFile = write("set/modules.txt", "");
    write("set/web/module.properties", "");
    IModulesParser modulesParser = new IModulesParser() {
      public IModulesSpec parse(File source) {
        return new IModulesSpec() {
          public IModuleSpec[] getModules() {
            return new IModuleSpec[]{_parser.parse(new File(modulesFile.getParentFile(), "web/module.properties"))};
          }

          public String[] getImportModulesFileRelativePaths() {
            return new String[0];
          }

          public String getLocalServletRoot() {
            return null;
          }

          public String getTarget() {
            return "web";
          }
        };
      }
    };
    _graph.importModules(modulesParser, modulesFile);
    assertEquals("web", _graph.getModuleGroup("set").getModulesSpec().getTarget());
    assertEquals(Arrays.asList("mods", "set"), _graph.getModuleGroups());
  }

  @Test
  public void topmostPropertyComesFromFirstModuleThatDefinesIt() {
    ModulePropertyFileUtil util = new ModulePropertyFileUtil(_graph, _graph.get("app"));
    // app defines port with an empty value, and that empty string wins over server's 8080, so a
    // key defined empty still counts as defined.
    assertEquals("", util.getTopmostJettyProperty("port"));
    // app lacks max, so server's 200 is taken before base's 50, following the order of the module
    // list.
    assertEquals("200", util.getTopmostJettyProperty("max"));
    assertEquals("4", util.getTopmostJettyProperty("threads"));
    assertNull(util.getTopmostJettyProperty("none"));
    assertEquals("1g", util.getTopmostMemoryProperty("heap"));
    // Only the named module's jetty file is read: app has no max, so the result is null even
    // though server defines it.
    assertNull(util.getAppModuleJettyProperty("app", "max"));
    assertEquals("8080", util.getAppModuleJettyProperty("server", "port"));

    List<Module> targets = new ArrayList<Module>();
    targets.add(_graph.get("base"));
    // With base as the only target, the list holds just base. max is therefore 50, and heap is
    // null because base has no memory.properties.
    assertEquals("50", new ModulePropertyFileUtil(_graph, targets).getTopmostJettyProperty("max"));
    assertNull(new ModulePropertyFileUtil(_graph, targets).getTopmostMemoryProperty("heap"));
  }

  /**
   * Creates parent folders, writes UTF-8 and returns the file.
   */
  private File write(String path, String content) throws IOException {
    File file = new File(_tmp.getRoot(), path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes("UTF-8"));
    return file;
  }
}
