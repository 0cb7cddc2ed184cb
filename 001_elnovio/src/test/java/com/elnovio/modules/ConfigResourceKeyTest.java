/*
 * Checks that the resource keys, registered as static fields in ModulesTestCase, resolve across
 * the standard tree's modules. It also checks that the registry keeps key names and paths unique.
 */
package com.elnovio.modules;

import com.elnovio.modules.key.ConfigResourceKey;
import com.elnovio.modules.key.SingleFileKey;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

public class ConfigResourceKeyTest extends ModulesTestCase {
  @Test
  public void keysFindResourcesAcrossModules() throws IOException {
    initStandardTree();
    assertEquals(file("modules/cc-custom/config/a.xml"), A.getFile());
    assertEquals(file("modules/core/config/c.xml"), C.getFile());
    // Asking a key for a named module gives that module's path even where the file is absent, as
    // with app's c.xml. NONE likewise resolves into the top module.
    assertEquals(file("modules/app/config/c.xml"), C.getFile("app"));
    assertEquals(file("modules/cc-custom/config/none.xml"), NONE.getFile());

    // System.err is swapped for a buffer to catch the warning, and it is restored in finally.
    PrintStream err = System.err;
    ByteArrayOutputStream warnings = new ByteArrayOutputStream();
    System.setErr(new PrintStream(warnings, true));
    try {
      // LOCKED is a locked key, so custom's l.xml is skipped with a warning and app's copy is
      // used.
      assertEquals(file("modules/app/locked/l.xml"), LOCKED.getFile());
    } finally {
      System.setErr(err);
    }
    assertTrue(warnings.toString(), warnings.toString().contains("locked resource type - ignoring the instance found in the [custom] module"));

    // Only modules that hold y.xml are returned. app's copy comes from app/dir because Y is a
    // plain file key without DIR's appdir mapping.
    assertArrayEquals(new Object[]{file("modules/app/dir/y.xml"), file("modules/core/dir/y.xml")}, Y.getFiles());
    assertArrayEquals(new Object[]{file("modules/core/dir/y.xml"), file("modules/app/dir/y.xml")}, Y.getFilesInReverseOrder());
    assertEquals(file("modules/cc-custom/config"), CONFIG.getDir().getBackingDir());
    assertEquals(file("modules/core/config"), CONFIG.getDir("core"));
    // resolveFiles lists every module's folder in order, whether it exists or not, using appdir
    // for app.
    assertEquals(Arrays.asList(file("modules/cc-custom/dir"), file("modules/app/appdir"), file("modules/core/dir"), file("modules/cc-test/dir")),
        DIR.getDir().resolveFiles());
    assertEquals(file("modules/app/locked"), LOCKED_DIRS.getDirs().getFileForModule("app"));
  }

  @Test
  public void keysAreLookedUpByNameOrPathAndNeverRepeated() {
    assertSame(A, ConfigResourceKey.get("test.a"));
    // Paths are normalised before lookup, and a path inside a directory key's folder finds that
    // key.
    assertSame(A, ConfigResourceKey.getByPath("./config//a.xml"));
    assertSame(DIR, ConfigResourceKey.getByPath("dir/sub/w.xml"));
    assertNull(ConfigResourceKey.getByPath("elsewhere/a.xml"));
    // A duplicate name, or a duplicate path after normalisation, is refused with a message quoting
    // the clash.
    try {
      new SingleFileKey("test.a", "config/other.xml", false, false, "same name");
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("test.a"));
    }
    try {
      new SingleFileKey("test.other", "config/./a.xml", false, false, "same path");
      fail();
    } catch (IllegalArgumentException e) {
      assertTrue(e.getMessage().contains("config/./a.xml"));
    }
  }
}
