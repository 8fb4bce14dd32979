/*
 * Works like ConfigData: it loads key=value settings into a lowercased-key map on first
 * getInstance and rewrites the whole file through a temp file after each change. It uses the same
 * appconfig.ini and appconfig.initemp paths as ConfigData. Each class holds its own map loaded at
 * construction, and each rewrite writes out only that class's map.
 */
package com.priromex.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HostoryConfigData {
	private HashMap<String, String> configs = new HashMap<String, String>();
	private static HostoryConfigData instance = null;
	public String configFileName;
	public String configTempFileName;
	
	private HostoryConfigData()
	{
		configFileName = Util.getAppStoreDir() + "appconfig.ini";
		configTempFileName = Util.getAppStoreDir() + "appconfig.initemp";
		try {
			File fcfg = new File(configFileName);
			if (fcfg.exists())
			{
				InputStream is = new FileInputStream(fcfg);
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(isr);
				String line = reader.readLine();
				while (line != null)
				{
					// Blank-prefixed '#' lines are skipped before any parsing.
					if (line.trim().startsWith("#"))
					{
						line = reader.readLine();
						continue;
					}
					// Lines without an '=' strictly inside them are ignored, as are lines whose
					// key is blank after trimming. For example, " =x" yields an empty key and is
					// dropped.
					if ((line.indexOf("=") > 0) &&
						(line.indexOf("=") < line.length() - 1))
					{
						String key = line.substring(0, line.indexOf("=")).trim();
						if (key.length() > 0)
						{
							String value = line.substring(line.indexOf("=") + 1).trim();
							configs.put(key.toLowerCase(), value);
						}
					}
					
					line = reader.readLine();
				}
				reader.close();
				isr.close();
				is.close();
			}
		} catch (IOException e) {
			Trace.debug(e);
		}
	}
	
	public static HostoryConfigData getInstance()
	{
		if (instance == null)
			instance = new HostoryConfigData();
		
		return instance;
	}

	public void setConfig(String key, String value)
	{
		if ((key == null) || (key.trim().length() == 0))
			return;
		
		// A null value becomes "", written as "key=", and that line is not read back on the next
		// load.
		if (value == null)
			configs.put(key.trim().toLowerCase(), "");
		else
			configs.put(key.trim().toLowerCase(), value);
		
		writeFile();
	}
	
	/**
	 * The temp file is recreated fresh, filled from the map, and closed, then swapped in by
	 * deleting configFileName and renaming. The rename result is not checked.
	 */
	private void writeFile() {
		try {
			File tempFile = new File(configTempFileName);
			if (tempFile.exists())
			{
				tempFile.delete();
			}
			
			tempFile.createNewFile();
			
			FileOutputStream fos = new FileOutputStream(tempFile);
			
			PrintWriter pw = new PrintWriter(fos, true);

			Iterator<Map.Entry<String, String>> it = configs.entrySet().iterator();
			while (it.hasNext())
			{
				Map.Entry<String, String> entry = it.next();
				String skey = entry.getKey();
				String svalue = entry.getValue();
				pw.println(skey + "=" + svalue);
			}
			
			pw.flush();
			pw.close();
			fos.close();
			
			File cfgFile = new File(configFileName);
			if (cfgFile.exists())
				cfgFile.delete();
			
			tempFile.renameTo(cfgFile);
			
		} catch (IOException e) {
			// Errors are logged only, and the map keeps its change even if the file was not
			// updated.
			Trace.debug(e);
		}
	}
	
	public boolean containsConfig(String key)
	{
		if ((key == null) || (key.trim().length() == 0))
			return false;
		
		return configs.containsKey(key.trim().toLowerCase());
	}
	
	public void removeConfig(String key)
	{
		if ((key == null) || (key.trim().length() == 0))
			return;

		// Removing a missing key skips the file rewrite.
		if (!configs.containsKey(key.trim().toLowerCase()))
			return;
		
		configs.remove(key.trim().toLowerCase());
		
		writeFile();
	}
	
	public String getConfig(String key) 
	{
		if ((key == null) || (key.trim().length() == 0))
			return null;

		if (!configs.containsKey(key.trim().toLowerCase()))
			return null;
		
		return configs.get(key.trim().toLowerCase());
	
	}
	
}
