package com.iflytek.util;

import android.os.SystemClock;

import java.io.File;
import java.util.Random;

public final class FileUtils
{
  /**
   * Returns name or a numbered variant for which neither name+extension nor name+tempSuffix exists,
   * or null after 81 tries.
   */
  public static String generateUniqueName(String name, String extension, String tempSuffix)
  {
    String path = name + extension;
    String tempPath = name + tempSuffix;
    if ((new File(path).exists()) || (new File(tempPath).exists())) {
      String prefix = name + "-";
      Random random = new Random(SystemClock.uptimeMillis());
      int suffix = 1;
      int factor = 1;
      int i = 0;
      // try numbered names with growing random steps until neither path exists
      while (i < 9) {
        for (int j = 0; j < 9; j++) {
          name = prefix + suffix;
          path = name + extension;
          tempPath = name + tempSuffix;
          if ((!new File(path).exists()) && (!new File(tempPath).exists()))
            return name;
          suffix += random.nextInt(factor) + 1;
        }

        // Random steps grow tenfold every nine tries: first 1, then 1 to 10, then 1 to 100.
        factor *= 10;
        i++;
      }
      name = null;
    }
    return name;
  }
}
