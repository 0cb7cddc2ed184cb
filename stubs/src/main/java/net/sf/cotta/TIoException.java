// Stand-in for outside code (a file library that no registry serves), written from its callers in 001_elnovio.
package net.sf.cotta;

public class TIoException extends Exception {
  public TIoException(String message, Throwable cause) {
    super(message, cause);
  }
}
