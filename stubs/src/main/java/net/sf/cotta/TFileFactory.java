// Stand-in for outside code (a file library that no registry serves), written from its callers in 001_elnovio.
package net.sf.cotta;

import java.io.File;

/**
 * Hands out files and directories of the physical file system.
 */
public class TFileFactory {
  private static final TFileFactory PHYSICAL = new TFileFactory();

  public static TFile physicalFile(File file) {
    return new TFile(PHYSICAL, file);
  }

  public static TDirectory physicalDir(File dir) {
    return new TDirectory(PHYSICAL, dir);
  }

  public TFile file(String path) {
    return new TFile(this, new File(path));
  }
}
