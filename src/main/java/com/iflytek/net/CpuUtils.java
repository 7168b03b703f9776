/*
 * Reads CPU facts from sysfs: the core count from entries under the cpu directory, and cpu0's
 * current scaling frequency. Failed reads fall back to 1 and 0 respectively.
 */
package com.iflytek.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU info.
 */
public final class CpuUtils {

	public static int getCpuCount() {
		int cpu = 1;
		try 
		{
			File file = new File("/sys/devices/system/cpu/");
			// Counts the entries CpuDirFilter accepts; listFiles returns null for an unreadable
			// directory, and the exception from reading its length is caught to report 1.
			File filelist[] = file.listFiles(new CpuDirFilter());
			cpu = filelist.length;
			return cpu;
		} 
		catch (Exception e) 
		{
			cpu = 1;
			return cpu;
		}
	}

	public static int readCurrentCpuFreq() {
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;
		int currentCpuFreq = 0;
		try 
		{
			fileReader = new FileReader(
					"/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");

			bufferedReader = new BufferedReader(fileReader);

			// Only the first line is parsed; a non-numeric line throws NumberFormatException out
			// of the method, since only file errors are caught here.
			currentCpuFreq = Integer.parseInt(bufferedReader.readLine().trim());
		} 
		catch (FileNotFoundException e) 
		{
		}
		catch (IOException e) {
		} finally {
			try 
			{
				if (null != fileReader) 
				{
					fileReader.close();
				}
			} 
			catch (IOException ie) 
			{
			}

			try 
			{
				if (null != bufferedReader) 
				{
					bufferedReader.close();
				}
			} 
			catch (IOException ie) 
			{
			}
		}
		return currentCpuFreq;
	}
}
