/*
 * Checks the XML model of a modules file, ModulesNode with its module and dependency nodes, and
 * the ModuleGraph built from it. fromFile reads a single file, while toModuleGraph follows imports
 * and links dependencies into Module objects. Edits made through the graph or the node model reach
 * the same nodes. The imported file points back at the first one, and the graph is still expected
 * to list each modules file once.
 */
package com.elnovio.modules;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.sf.cotta.TFile;

import org.junit.Test;

import static org.junit.Assert.*;

public class ModulesNodeTest extends ModulesTestCase {
  @Test
  public void readsAndChangesTheModulesModel() throws IOException {
    File modulesFile = write("m/modules.xml", "<modules product='pc' target='app' localServletRoot='../web'>"
        + "<module name='app'><dependency type='module'>core</dependency>"
        + "<dependency type='module' export='false'>util</dependency>"
        + "<dependency type='jar'>core/lib/a.jar</dependency><property name='optional'>TRUE</property></module>"
        + "<module name='util-test'/><importmodules file='sub/more.xml'/></modules>");
    write("m/sub/more.xml", "<modules><module name='core'/><module name='util'/><importmodules file='../modules.xml'/></modules>");
    write("m/app/META-INF/MANIFEST.MF", "");

    ModulesNode modulesNode = ModulesNode.fromFile(modulesFile);
    assertEquals("pc", modulesNode.getProduct());
    assertEquals("../web", modulesNode.getLocalServletRoot());
    assertEquals("sub/more.xml", modulesNode.getImportModulesFileRelativePath());
    ModuleNode app = modulesNode.getModule("app");
    // The optional property is read from its text TRUE without regard to case; util-test has no
    // such property.
    assertTrue(app.isOptional());
    assertFalse(modulesNode.getModule("util-test").isOptional());
    // A ModulesNode holds only its own file's modules, so core, declared in the imported file, is
    // missing here.
    assertNull(modulesNode.getModule("core"));

    ModuleGraph graph = modulesNode.toModuleGraph();
    assertEquals("[app, util, core]", graph.buildModuleList("app").toString());
    // Lookup by modules file accepts a path with .. segments.
    assertEquals("[core, util]", graph.getModulesForModulesFile(file("m/sub/../sub/more.xml")).toString());
    List<TFile> moduleFiles = graph.getModuleFiles();
    assertEquals(Arrays.asList(file("m/modules.xml").getPath(), file("m/sub/more.xml").getPath()),
        Arrays.asList(moduleFiles.get(0).path(), moduleFiles.get(1).path()));

    Module appModule = graph.get("app");
    // Module dependencies leave out the jar entry. Compile dependencies are expected to hold only
    // core, leaving out util, the one marked export='false'.
    assertEquals(Arrays.asList("core", "util"), Arrays.asList(appModule.getModuleDependencies().get(0).getValue(), appModule.getModuleDependencies().get(1).getValue()));
    assertEquals("[core]", appModule.getCompileModuleDependencies().toString());
    // The jar text core/lib/a.jar splits into the parent module core and the relative path
    // lib/a.jar.
    Module.JarDependency jar = appModule.getJarDependencies().get(0);
    assertEquals(DependencyType.jar, jar.getType());
    assertEquals("core", jar.getParentModule());
    assertEquals("lib/a.jar", jar.getRelPath());
    // app is the only module with a META-INF/MANIFEST.MF written and the only one expected to be a
    // plugin. With no gwmodule.xml, it has no descriptor.
    assertTrue(appModule.isPlugin());
    assertFalse(graph.get("core").isPlugin());
    assertNull(appModule.getDescriptor());
    // util-test, named with a -test suffix, is the one module expected to be test source.
    assertTrue(graph.get("util-test").isTestSource());
    assertFalse(appModule.isTestSource());
    // Renaming the graph's Module renames the ModulesNode's first module, so both share one node.
    appModule.setName("application");
    assertEquals("application", modulesNode.getModules().get(0).getName());
    assertEquals(file("m/app"), appModule.getDir());

    ModuleDependencyNode dep = new ModuleDependencyNode();
    dep.setType(DependencyType.module);
    dep.setAttributeValue(ModuleDependencyNode.EXPORT, "false");
    modulesNode.getModule("util-test").addDependency(dep);
    assertEquals(1, modulesNode.getModule("util-test").getDependencies().size());
    assertFalse(dep.shouldExport());
    // Removing app's first dependency, core, leaves util first.
    app.removeDependency(app.getDependencies().get(0));
    assertEquals("util", app.getDependencies().get(0).getText());

    modulesNode.setTarget("util");
    modulesNode.setLocalServletRoot("/srv/web");
    assertEquals("util", modulesNode.getTarget());
    assertEquals("/srv/web", modulesNode.getLocalServletRoot());
    ModuleNode added = new ModuleNode();
    added.setName("extra");
    modulesNode.addModule(added);
    assertSame(added, modulesNode.getModule("extra"));
  }

  @Test
  public void modelRefusesBadInput() throws IOException {
    ModulesNode modulesNode = ModulesNode.fromFile(write("m/modules.xml", "<modules><module name='a'><dependency type='module'>b</dependency></module></modules>"));
    try {
      // A null name is refused naming the moduleName argument. A dependency on an undeclared
      // module fails graph building with a message naming both modules. A missing file is wrapped,
      // with a cause that names it.
      modulesNode.getModule(null);
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("moduleName"));
    }
    try {
      modulesNode.toModuleGraph();
      fail();
    } catch (IllegalStateException e) {
      assertTrue(e.getMessage().contains("a") && e.getMessage().contains("b"));
    }
    try {
      ModulesNode.fromFile(file("m/none.xml"));
      fail();
    } catch (RuntimeException e) {
      assertTrue(e.getCause().getMessage().contains("none.xml"));
    }
  }
}
