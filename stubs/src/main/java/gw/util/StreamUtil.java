// Stand-in for outside code (the platform's stream helpers), written from its callers in 001_elnovio.
package gw.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {
  /**
   * Closes each stream in turn, skipping nulls.
   */
  public static void close(Closeable[] closeables) throws IOException {
    for (Closeable closeable : closeables) {
      if (closeable != null) {
        closeable.close();
      }
    }
  }
}
