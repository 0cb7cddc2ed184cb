/*
 * Checks how the directory types walk and resolve files over the standard tree. VirtualDirectory
 * merges one folder per module, with higher modules hiding same-named entries below them.
 * MultiDirectory groups same-named files from all modules, and SingleDirectory walks one folder.
 * Collector gathers results into a sorted set of paths relative to modules, so walk order does not
 * matter.
 */
package com.elnovio.modules.file;

import com.elnovio.commons.file.FileBlock;
import com.elnovio.modules.ModulesTestCase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import static org.junit.Assert.*;

public class DirectoryTest extends ModulesTestCase {
  @Test
  public void virtualDirectoryHidesLaterModulesFiles() throws IOException {
    initStandardTree();
    VirtualDirectory dir = DIR.getDir();
    Collector files = new Collector();
    dir.eachFile(files);
    // There is one entry per name, taken from the highest module holding it. x.xml from custom
    // hides core's copy, y.xml comes from core because app's folder is appdir, and sub is listed
    // as a folder.
    assertEquals("[app/appdir/z.xml, cc-custom/dir/x.xml, core/dir/sub, core/dir/y.xml]", files.toString());

    files = new Collector();
    // The tree walk descends into folders and yields only files.
    dir.eachFileInTree(files);
    assertEquals("[app/appdir/z.xml, cc-custom/dir/x.xml, core/dir/sub/w.xml, core/dir/y.xml]", files.toString());

    files = new Collector();
    dir.eachFileForModule(files, "core");
    assertEquals("[core/dir/sub, core/dir/x.xml, core/dir/y.xml]", files.toString());
    files = new Collector();
    // From custom every entry is visible: x.xml, z.xml, y.xml and sub/w.xml make 4.
    dir.eachFileInTreeForModule(files, "custom");
    assertEquals(4, files._files.size());
    files = new Collector();
    // A virtual directory built from a single folder yields nothing for core.
    new VirtualDirectory(file("modules/app/dir")).eachFileInTreeForModule(files, "core");
    assertEquals("[]", files.toString());

    assertEquals(file("modules/core/dir/sub/w.xml"), dir.getDir("sub").getFile("w.xml"));
    assertEquals(file("modules/core/dir/sub"), dir.getDir("sub").getDirForModule("core"));
    assertEquals(file("modules/core/dir/x.xml"), dir.getFile("x.xml", "core"));
    // y.xml is expected to come from core when asked from custom, but to be null when asked from
    // app.
    assertEquals(file("modules/core/dir/y.xml"), dir.getFile("y.xml", "custom"));
    assertNull(dir.getFile("y.xml", "app"));
    assertEquals("core", dir.getModuleForDir(file("modules/core/dir")));
    assertEquals(file("modules/core/dir"), dir.getRootDirForFile(file("modules/core/dir/sub/w.xml")));
    // mightContain checks each module's folder, so app's appdir counts but app/dir does not, and
    // null gives false.
    assertTrue(dir.mightContain(file("modules/core/dir/sub/w.xml")));
    assertTrue(dir.mightContain(file("modules/app/appdir")));
    assertFalse(dir.mightContain(file("modules/app/dir/y.xml")));
    assertFalse(dir.mightContain(null));
  }

  @Test
  public void multiAndSingleDirectoriesListFiles() throws IOException {
    initStandardTree();
    MultiDirectory dirs = LOCKED_DIRS.getDirs();
    // The multi-directory lookup returns both copies of l.xml in module order, custom's included,
    // and a name that no module has gives an empty array.
    assertArrayEquals(new File[]{file("modules/cc-custom/locked/l.xml"), file("modules/app/locked/l.xml")}, dirs.getFiles("l.xml"));
    assertEquals(0, dirs.getFiles("none.xml").length);
    final List<List<File>> groups = new ArrayList<List<File>>();
    // eachFile calls the block once per name; here there is only l.xml, with its two files.
    dirs.eachFile(new MultiFileBlock() {
      public void run(List<File> files) {
        groups.add(files);
      }
    });
    assertEquals(1, groups.size());
    assertEquals(2, groups.get(0).size());
    // resolve lists every module's sub folder, whether it exists or not.
    assertArrayEquals(new File[]{file("modules/cc-custom/locked/sub"), file("modules/app/locked/sub"), file("modules/core/locked/sub"),
        file("modules/cc-test/locked/sub")}, dirs.getDir("sub").resolve());

    Collector files = new Collector();
    // CONFIG is a single-dir key, so only the top module's config folder, which holds a.xml, is
    // walked.
    Directory.UTIL.eachFileWithSuffix(CONFIG.getDir(), files, ".xml");
    assertEquals("[cc-custom/config/a.xml]", files.toString());
    files = new Collector();
    new SingleDirectory(file("modules/core")).eachFileInTree(files);
    assertEquals("[core/config/a.xml, core/config/c.xml, core/dir/sub/w.xml, core/dir/x.xml, core/dir/y.xml]", files.toString());
    files = new Collector();
    DirectoryBuilder builder = new DirectoryBuilder();
    // The module added first wins: core's a.xml hides app's, and only app's b.xml is added.
    builder.addModule("core", file("modules/core/config"));
    builder.addModule("app", file("modules/app/config"));
    Directory.UTIL.eachFileWithSuffix(builder.buildVirtualDirectory(), files, ".xml");
    assertEquals("[app/config/b.xml, core/config/a.xml, core/config/c.xml]", files.toString());
  }

  private class Collector implements FileBlock {
    private final Set<String> _files = new TreeSet<String>();

    /**
     * Strips the temp modules prefix and its separator, so entries read like core/dir/y.xml.
     */
    public void run(File file) {
      try {
        _files.add(file.getPath().substring(file("modules/").getPath().length() + 1));
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    public String toString() {
      return _files.toString();
    }
  }
}
