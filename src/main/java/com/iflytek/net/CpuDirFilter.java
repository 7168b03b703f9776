/*
 * Lets a directory listing keep only directories named "cpu" followed by one or more digits, so
 * entries such as cpufreq or cpuidle are skipped.
 */
package com.iflytek.net;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core directories cpu0, cpu1, ... under /sys/devices/system/cpu/.
 */
final class CpuDirFilter implements FileFilter
{
  @Override
  public final boolean accept(File file)
  {
    return file.isDirectory() && Pattern.matches("cpu[0-9]+", file.getName());
  }
}
