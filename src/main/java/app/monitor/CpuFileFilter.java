/*
 * Accepts regular files whose names pass CpuFileNameMatcher; directories are always rejected.
 */
package app.monitor;

import java.io.File;
import java.io.FileFilter;

public final class CpuFileFilter implements FileFilter {
  @Override
  public final boolean accept(File pathname) {
    return pathname.isFile() && CpuFileNameMatcher.matches(pathname.getName());
  }
}
