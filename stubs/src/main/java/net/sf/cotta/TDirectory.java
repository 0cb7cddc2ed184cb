// Stand-in for outside code (a file library that no registry serves), written from its callers in 001_elnovio.
package net.sf.cotta;

import java.io.File;

public class TDirectory {
  private final TFileFactory _factory;
  private final File _dir;

  TDirectory(TFileFactory factory, File dir) {
    _factory = factory;
    _dir = dir;
  }

  public TDirectory dir(String path) {
    return new TDirectory(_factory, new File(_dir, path));
  }

  public TFile file(String path) {
    return new TFile(_factory, new File(_dir, path));
  }

  public File toJavaFile() {
    return _dir;
  }
}
