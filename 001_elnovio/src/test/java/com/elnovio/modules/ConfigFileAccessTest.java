/*
 * Exercises ConfigFileAccess end to end: init reads a modules file, and the resulting singleton
 * answers where config files live and which module owns or overrides a file. It also copies files
 * into the copy-on-edit customer module. Most tests build the standard tree from ModulesTestCase,
 * ordered custom over app over core over cc-test. Each file there holds its own path as content,
 * so a copied file shows where it came from. init can succeed only while the singleton is empty,
 * so the base class clears it after each test and the first test clears it midway.
 */
package com.elnovio.modules;

import com.elnovio.commons.config.APIConfigFileAccess;
import com.elnovio.commons.product.GWProduct;
import com.elnovio.modules.file.DirectoryBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.PredicateUtils;
import org.junit.Test;

import static org.junit.Assert.*;

public class ConfigFileAccessTest extends ModulesTestCase {
  @Test
  public void initReadsModulesInTargetOrder() throws IOException {
    // The servlet root is given as jettyWebRoot rather than localServletRoot, and it is still
    // expected to resolve to web beside the modules folder. spare is declared but no module
    // depends on it, so it must not appear in the list.
    File modulesFile = write("modules/modules.xml", "<modules product='cc' target='cc-top' jettyWebRoot='../web'>"
        + "<module name='cc-top'><dependency type='module'>mid</dependency></module>"
        + "<module name='mid'><dependency type='module'>base</dependency></module>"
        + "<module name='spare'/><importmodules file='more/modules.xml'/></modules>");
    write("modules/more/modules.xml", "<modules><module name='base'/></modules>");
    write("modules/cc-top/gwmodule.xml", "<module copy-on-edit='true'><resource-trees>"
        + "<resource-tree>com.example.Tree</resource-tree></resource-trees></module>");
    final List<String> calls = new ArrayList<String>();
    // The hook records the order of its calls: execute with the parsed modules node, then
    // verifyBuiltModuleList with the built list.
    ConfigFileAccess.setModulesNodeUtil(new IModulesNodeUtil() {
      public void execute(ModulesNode modulesNode) {
        calls.add("execute " + modulesNode.getTarget());
      }

      public void verifyBuiltModuleList(List<Module> moduleList) {
        calls.add("verify " + moduleList);
      }
    });

    ConfigFileAccess.init(modulesFile);
    ConfigFileAccess access = ConfigFileAccess.INSTANCE.get();
    // cc-top is listed as "top". base comes from the imported file, and its root is expected
    // beside that file, in modules/more.
    assertEquals(Arrays.asList("top", "mid", "base"), access.getAllModuleNames());
    assertEquals(Arrays.asList("execute cc-top", "verify [cc-top, mid, base]"), calls);
    assertEquals(file("modules/more/base"), access.getModuleRoot("base"));
    assertEquals("com.example.Tree", access.getAllModules().get(0).getResourceTrees().get(0).getClassName());
    assertEquals(file("web"), access.getLocalServletRoot());
    // init also enables the product named in the modules file.
    assertTrue(GWProduct.CC.isEnabled());
    assertFalse(access.isTestModuleInConfigFileAccess());

    // The singleton must be cleared before init can run a second time.
    resetConfigFileAccess();
    // The target-modules system property overrides the file's target, so the list starts at mid.
    // finally clears the property so later tests see the file's own target.
    System.setProperty(ConfigFileAccess.SYSTEM_PROP_TARGET_MODULES, "mid");
    try {
      ConfigFileAccess.init(modulesFile);
    } finally {
      System.clearProperty(ConfigFileAccess.SYSTEM_PROP_TARGET_MODULES);
    }
    assertEquals(Arrays.asList("mid", "base"), ConfigFileAccess.INSTANCE.get().getAllModuleNames());
  }

  @Test
  public void initRefusesBadInput() throws IOException {
    final String modules = "<module name='m'/></modules>";
    assertInitFails(null, IllegalArgumentException.class, "cannot be null");
    assertInitFails(file("missing.xml"), IllegalArgumentException.class, "existing file");
    // Without modulesRoot the servlet root must be given (a.xml) and must be relative (b.xml).
    // With modulesRoot, that root must be absolute (c.xml), and so must the servlet root (d.xml).
    assertInitFails(write("a.xml", "<modules product='cc' target='m'>" + modules), RuntimeException.class, "must be specified");
    assertInitFails(write("b.xml", "<modules product='cc' target='m' localServletRoot='" + file("web") + "'>" + modules),
        RuntimeException.class, "must be a relative path");
    assertInitFails(write("c.xml", "<modules product='cc' target='m' modulesRoot='x' localServletRoot='" + file("web") + "'>" + modules),
        RuntimeException.class, "must be an absolute path");
    assertInitFails(write("d.xml", "<modules product='cc' target='m' modulesRoot='" + file("") + "' localServletRoot='web'>" + modules),
        RuntimeException.class, "localServletRoot attribute must be an absolute path");
    // An unknown product code raises an IllegalStateException naming the code, and an unclosed XML
    // document fails with a message naming the file.
    assertInitFails(write("e.xml", "<modules product='zz' target='m' localServletRoot='web'>" + modules),
        IllegalStateException.class, "Illegal product code zz");
    assertInitFails(write("f.xml", "<modules product='cc' target='m' localServletRoot='web'><module name='m'>"), RuntimeException.class, "f.xml");

    // Failed inits leave no instance, so this valid file still starts. With modulesRoot set,
    // module m's root is m under that absolute folder, and a second init on the live instance is
    // refused.
    ConfigFileAccess.init(write("g.xml", "<modules product='cc' target='m' modulesRoot='" + file("") + "' localServletRoot='" + file("web") + "'>" + modules));
    assertEquals(file("m"), ConfigFileAccess.INSTANCE.get().getModuleRoot("m"));
    assertInitFails(file("g.xml"), IllegalStateException.class, "only be called once");
  }

  @Test
  public void apiFindsConfigFilesInModuleOrder() throws IOException {
    // Lookups go through the modules in order and the first one holding the path wins: a.xml from
    // custom, c.xml only from core, and null when none has it. getConfigFiles returns every holder
    // in that same order.
    APIConfigFileAccess api = initStandardTree().getAPIAccess();
    assertEquals(file("modules/cc-custom/config/a.xml"), api.getConfigFile("config/a.xml"));
    assertEquals(file("modules/core/config/c.xml"), api.getConfigFile("config/c.xml"));
    assertNull(api.getConfigFile("config/none.xml"));
    assertEquals(Arrays.asList(file("modules/cc-custom/config/a.xml"), file("modules/app/config/a.xml"), file("modules/core/config/a.xml")),
        api.getConfigFiles("config/a.xml"));
    assertEquals(file("modules/app"), api.getModuleRoot("app"));
    // Modules are looked up by name, so the folder name cc-custom is not found.
    try {
      api.getModuleRoot("cc-custom");
      fail();
    } catch (ConfigFileAccess.ModuleNotFoundException e) {
      assertTrue(e.getMessage().contains("cc-custom"));
    }
  }

  @Test
  public void answersWhichModuleHoldsOrOverridesAFile() throws IOException {
    ConfigFileAccess access = initStandardTree();
    File customA = file("modules/cc-custom/config/a.xml");
    File appA = file("modules/app/config/a.xml");
    File coreA = file("modules/core/config/a.xml");
    File coreC = file("modules/core/config/c.xml");

    assertEquals(Arrays.asList("custom", "app", "core", "cc-test"), access.getAllModuleNames());
    assertEquals("core", access.getModuleForFile(coreC));
    // Ownership is decided on resolved paths, so app/../core still maps to core, and a file
    // outside every module gives null.
    assertEquals("core", access.getModuleForFile(new File(file("modules/app"), "../core/config/c.xml")));
    assertNull(access.getModuleForFile(file("web/WEB-INF/web.xml")));
    assertTrue(access.isFileInModule(appA, "app"));
    // Folder boundaries matter: modules/application is not inside modules/app, even though its
    // path starts with it.
    assertFalse(access.isFileInModule(file("modules/application/a.xml"), "app"));
    assertFalse(access.isFileInModule(appA, "nope"));
    assertTrue(access.areFilesInModule(Arrays.asList(coreA, coreC), "core"));
    assertFalse(access.areFilesInModule(Arrays.asList(coreA, appA), "core"));
    // areFilesInModule needs every file to be in the module, and it is false for an empty list.
    assertFalse(access.areFilesInModule(Collections.<File>emptyList(), "core"));

    // A file is visible from a module when it lives in that module or in one below it; custom sits
    // above app, so its files are not visible from app.
    assertTrue(access.isFileVisibleFromModule(coreC, "app"));
    assertFalse(access.isFileVisibleFromModule(customA, "app"));
    assertTrue(access.fileIsVisibleFromModule(coreA, "app"));
    assertFalse(access.fileIsVisibleFromModule(customA, "app"));

    // Overridden means a higher module holds the same path. core's a.xml is overridden by app and
    // custom, core's c.xml is not, the top module's file never is, and a null module gives false.
    assertTrue(access.fileIsOverridden(coreA, "core"));
    assertFalse(access.fileIsOverridden(coreC, "core"));
    assertFalse(access.fileIsOverridden(customA, "custom"));
    assertFalse(access.fileIsOverridden(coreA, null));
    // Returns the highest module holding the same path, or the empty string when no module has it.
    assertEquals("custom", access.getHighestModuleForFile(coreA, "core"));
    assertEquals("core", access.getHighestModuleForFile(coreC, "core"));
    assertEquals("", access.getHighestModuleForFile(file("modules/core/config/none.xml"), "core"));
    // A module overrides the modules below it, but not itself or the modules above it; core is
    // also treated as overriding a null module.
    assertTrue(access.doesModuleOverride("custom", "core"));
    assertFalse(access.doesModuleOverride("core", "custom"));
    assertFalse(access.doesModuleOverride("core", "core"));
    assertTrue(access.doesModuleOverride("core", null));

    // The copy-on-edit customer module is skipped, so custom's a.xml maps to app's copy; a path
    // that no lower module holds gives null.
    assertEquals(appA, access.getFileInTopNonCopyOnEditModule(customA));
    assertNull(access.getFileInTopNonCopyOnEditModule(file("modules/cc-custom/dir/none.xml")));
    assertEquals("custom", access.getCustomerModule());
    assertTrue(access.isModuleCopyOnEdit("custom"));
    assertFalse(access.isModuleCopyOnEdit("app"));
    assertTrue(access.isTestModuleInConfigFileAccess());
    // Plugins live under each module's plugins folder, and web services under
    // deploy/WEB-INF/services.
    assertEquals(file("modules/app/plugins"), access.getPluginsDir().getDirForModule("app"));
    assertEquals(file("modules/core/deploy/WEB-INF/services"), access.getWebServicesDir().getDirForModule("core"));
    assertEquals(file("web"), access.getLocalServletRoot());
  }

  @Test
  public void copiesOnEditIntoTheCustomerModule() throws IOException {
    ConfigFileAccess access = initStandardTree();
    File customB = file("modules/cc-custom/config/b.xml");
    // For a copy-on-edit module with an accepting predicate, the highest lower copy (app's b.xml)
    // is copied in and the new file is returned. A refusing predicate returns null and copies
    // nothing.
    assertEquals(customB, access.copyOnEditIfNecessary("config/b.xml", "custom", PredicateUtils.truePredicate()));
    assertEquals("app/config/b.xml", read(customB));
    assertNull(access.copyOnEditIfNecessary("config/c.xml", "custom", PredicateUtils.falsePredicate()));
    assertFalse(file("modules/cc-custom/config/c.xml").exists());
    // For a module that is not copy-on-edit, no predicate is passed: the module's own file is
    // returned if it has one, otherwise null.
    assertEquals(file("modules/app/config/b.xml"), access.copyOnEditIfNecessary("config/b.xml", "app", null));
    assertNull(access.copyOnEditIfNecessary("config/c.xml", "app", null));
    // A path that no module holds still yields its place in the customer module.
    assertEquals(file("modules/cc-custom/config/new.xml"), access.copyOnEditIfNecessary("config/new.xml", "custom", PredicateUtils.truePredicate()));

    File coreC = file("modules/core/config/c.xml");
    File customC = file("modules/cc-custom/config/c.xml");
    // File form: asked from app, the given file comes back unchanged. For custom the predicate
    // decides, and once the custom copy exists it is returned even with a refusing predicate.
    assertEquals(coreC, access.copyOnEditIfNecessary(coreC, "app", null));
    assertNull(access.copyOnEditIfNecessary(coreC, "custom", PredicateUtils.falsePredicate()));
    assertEquals(customC, access.copyOnEditIfNecessary(coreC, "custom", PredicateUtils.truePredicate()));
    assertEquals("core/config/c.xml", read(customC));
    assertEquals(customC, access.copyOnEditIfNecessary(coreC, "custom", PredicateUtils.falsePredicate()));

    File customY = file("modules/cc-custom/dir/y.xml");
    // Directory form: app's folder in DIR is appdir, which has no y.xml, so custom gets core's
    // y.xml. Asked from app, the appdir path is returned although the file is not there.
    assertEquals(customY, access.copyOnEditIfNecessary(DIR.getDir(), "y.xml", "custom", PredicateUtils.truePredicate()));
    assertEquals("core/dir/y.xml", read(customY));
    assertNull(access.copyOnEditIfNecessary(DIR.getDir(), "sub", "custom", PredicateUtils.falsePredicate()));
    assertEquals(file("modules/app/appdir/y.xml"), access.copyOnEditIfNecessary(DIR.getDir(), "y.xml", "app", null));
    DirectoryBuilder builder = new DirectoryBuilder();
    builder.addModule("app", file("modules/app/dir"));
    builder.addModule("custom", file("modules/cc-custom/dir"));
    // A directory made by DirectoryBuilder works the same way, giving custom's folder for a new
    // name.
    assertEquals(file("modules/cc-custom/dir/new.xml"), access.copyOnEditIfNecessary(builder.buildVirtualDirectory(), "new.xml", "custom", PredicateUtils.truePredicate()));

    // For the plugins directory, a refusing predicate creates nothing, while an accepting one
    // creates custom's plugins folder.
    assertNull(access.copyOnEditIfNecessary(access.getPluginsDir(), "custom", PredicateUtils.falsePredicate()));
    assertFalse(file("modules/cc-custom/plugins").exists());
    assertEquals(file("modules/cc-custom/plugins"), access.copyOnEditIfNecessary(access.getPluginsDir(), "custom", PredicateUtils.truePredicate()));
    assertTrue(file("modules/cc-custom/plugins").isDirectory());
  }

  private static String read(File file) throws IOException {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  /**
   * Passes only when init throws the given type with the given text; the exception's toString
   * becomes the failure message.
   */
  private void assertInitFails(File modulesFile, Class<? extends RuntimeException> type, String messagePart) {
    try {
      ConfigFileAccess.init(modulesFile);
      fail("init should fail with " + messagePart);
    } catch (RuntimeException e) {
      assertTrue(e.toString(), type.isInstance(e) && e.getMessage().contains(messagePart));
    }
  }
}
