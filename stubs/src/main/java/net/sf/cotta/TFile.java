// Stand-in for outside code (a file library that no registry serves), written from its callers in 001_elnovio.
package net.sf.cotta;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file, equal to another of the same path.
 */
public class TFile {
  private final TFileFactory _factory;
  private final File _file;

  TFile(TFileFactory factory, File file) {
    _factory = factory;
    _file = file;
  }

  public String name() {
    return _file.getName();
  }

  public String path() {
    return _file.getPath();
  }

  public TDirectory parent() {
    return new TDirectory(_factory, _file.getAbsoluteFile().getParentFile());
  }

  public TFileFactory factory() {
    return _factory;
  }

  public String toCanonicalPath() {
    try {
      return _file.getCanonicalPath();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  public Io io() {
    return new Io();
  }

  public class Io {
    public InputStream inputStream() throws TIoException {
      try {
        return new FileInputStream(_file);
      } catch (IOException e) {
        throw new TIoException("Cannot read " + _file, e);
      }
    }
  }

  public boolean equals(Object o) {
    return o instanceof TFile && _file.equals(((TFile) o)._file);
  }

  public int hashCode() {
    return _file.hashCode();
  }
}
