package com.iflytek.util;

import android.os.SystemClock;

import java.io.File;
import java.util.Random;

public final class FileUtils
{
  /**
   * Returns name or a numbered variant for which neither name+suffixES1 nor name+suffixES2 exists,
   * or null after 81 tries.
   */
  public static String generateUniqueName(String name, String suffixES1, String suffixES2)
  {
    String fileES1 = name + suffixES1;
    String fileES2 = name + suffixES2;
    if ((new File(fileES1).exists()) || (new File(fileES2).exists())) {
      String prefix = name + "-";
      Random random = new Random(SystemClock.uptimeMillis());
      int suffix = 1;
      int factor = 1;
      int i = 0;
      // try numbered names with growing random steps until neither file exists
      while (i < 9) {
        for (int j = 0; j < 9; j++) {
          name = prefix + suffix;
          fileES1 = name + suffixES1;
          fileES2 = name + suffixES2;
          if ((!new File(fileES1).exists()) && (!new File(fileES2).exists()))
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
