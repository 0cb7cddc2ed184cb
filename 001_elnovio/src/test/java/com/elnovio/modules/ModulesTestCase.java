/*
 * Subclasses write files under the rule's temporary folder with write, build expected paths with
 * file, and call initStandardTree to start the ConfigFileAccess singleton. resetConfigFileAccess
 * runs after every test so the next init is allowed. The keys are shared static registrations, and
 * every test resolves them against whichever tree is current.
 */
package com.elnovio.modules;

import com.elnovio.modules.key.MultiDirKey;
import com.elnovio.modules.key.MultiFileKey;
import com.elnovio.modules.key.SingleDirKey;
import com.elnovio.modules.key.SingleFileKey;
import com.elnovio.modules.key.VDirMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Makes modules trees under a temporary folder and clears what ConfigFileAccess.init leaves
 * behind. The standard tree has the customer module cc-custom (copy-on-edit, named "custom") over
 * app over core over cc-test.
 */
public abstract class ModulesTestCase {
  /**
   * The keys are created once, when the class loads. The registry refuses a second key with the
   * same name or path, so creating them per test instance would fail. The fourth flag marks LOCKED
   * as locked.
   */
  public static final SingleFileKey A = new SingleFileKey("test.a", "config/a.xml", true, false, "in every module");
  public static final SingleFileKey C = new SingleFileKey("test.c", "config/c.xml", false, false, "in core only");
  public static final SingleFileKey NONE = new SingleFileKey("test.none", "config/none.xml", false, false, "nowhere");
  public static final SingleFileKey LOCKED = new SingleFileKey("test.locked", "locked/l.xml", false, true, "locked");
  public static final MultiFileKey Y = new MultiFileKey("test.y", "dir/y.xml", false, false, "in app and core");
  public static final SingleDirKey CONFIG = new SingleDirKey("test.config", "config", false, false, "config dir");
  /**
   * DIR maps app to its appdir folder, while the other modules use dir.
   */
  public static final VDirMap DIR = new VDirMap("test.dir", "dir", false, false, "dir, appdir in app", Collections.singletonMap("app", "appdir"));
  public static final MultiDirKey LOCKED_DIRS = new MultiDirKey("test.lockeddirs", "locked", false, false, "locked dirs");

  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  @After
  public void resetConfigFileAccess() {
    // Clearing both the singleton and the node-util hook lets the next test call init again
    // without a leftover hook.
    ConfigFileAccess.INSTANCE.set(null);
    ConfigFileAccess._nodeUtil = null;
  }

  protected File write(String path, String content) throws IOException {
    File file = file(path);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes("UTF-8"));
    return file;
  }

  /**
   * Resolves against the canonical temp root, so expected Files equal the canonical paths that the
   * lookups produce.
   */
  protected File file(String path) throws IOException {
    return new File(_tmp.getRoot().getCanonicalFile(), path);
  }

  protected ConfigFileAccess initStandardTree() throws IOException {
    // The file sets no modulesRoot, so localServletRoot is relative and resolves to web beside the
    // modules folder.
    write("modules/modules.xml", "<modules product='cc' target='cc-custom' localServletRoot='../web'>"
        + "<module name='cc-custom'><dependency type='module'>app</dependency></module>"
        + "<module name='app'><dependency type='module'>core</dependency></module>"
        + "<module name='core'><dependency type='module'>cc-test</dependency></module>"
        + "<module name='cc-test'/></modules>");
    write("modules/cc-custom/gwmodule.xml", "<module copy-on-edit='true'><resource-trees/></module>");
    write("web/WEB-INF/web.xml", "<web-app/>");
    // Each file's content is its own path under modules, so a copy reveals its source, for example
    // app/config/b.xml.
    for (String path : new String[]{"cc-custom/config/a.xml", "app/config/a.xml", "core/config/a.xml",
        "app/config/b.xml", "core/config/c.xml", "cc-custom/locked/l.xml", "app/locked/l.xml",
        "cc-custom/dir/x.xml", "app/dir/y.xml", "app/appdir/z.xml", "core/dir/x.xml", "core/dir/y.xml",
        "core/dir/sub/w.xml"}) {
      write("modules/" + path, path);
    }
    ConfigFileAccess.init(file("modules/modules.xml"));
    return ConfigFileAccess.INSTANCE.get();
  }
}
