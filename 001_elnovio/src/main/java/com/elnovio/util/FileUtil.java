package com.elnovio.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil {
  public static boolean isFile(File file) {
    return file.isFile();
  }

  public static boolean isRelativePath(String path) {
    return !new File(path).isAbsolute();
  }

  /**
   * Copies the bytes of from into to, making the missing parent folders of to.
   */
  public static void copyFile(File from, File to) throws IOException {
    File parent = to.getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Returns the path of file relative to parent, compared in canonical form, or null when file
   * does not lie under parent. The parent itself gives the empty path.
   */
  public static String fileUnderParent(File parent, File file) {
    try {
      String parentPath = parent.getCanonicalPath();
      String filePath = file.getCanonicalPath();
      if (filePath.equals(parentPath)) {
        return "";
      }
      String prefix = parentPath.endsWith(File.separator) ? parentPath : parentPath + File.separator;
      return filePath.startsWith(prefix) ? filePath.substring(prefix.length()) : null;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
