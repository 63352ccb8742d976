/*
 * Sorts a clicked directory's listing in BrowserItemClickListener: directories first, then by
 * case-sensitive name, so uppercase names precede lowercase.
 */
package com.lorlenor.tiles.game;

import java.io.File;
import java.util.Comparator;

final class FileListComparatorSorted implements Comparator {
  
  FileListComparatorSorted(BrowserItemClickListener browserItemClickListener) {
  }

  @Override
public final int compare(Object a, Object b) {
    File file1 = (File) a;
    File file2 = (File) b;
    return (file1.isDirectory() && file2.isFile()) ? -1 : ((file1
        .isFile() && file2.isDirectory()) ? 1 : (file1.getName()
        .compareTo(file2.getName())));
  }
}
