/*
 * Keeps key-value settings in memory and mirrors them to a plain text file of key=value lines
 * under the SD card directory. The single instance reads that file once, when it is first
 * requested. After that, each change made through setConfig or removeConfig rewrites the whole
 * file from the map, while reads come only from the map. Keys are trimmed and lowercased on every
 * path, so lookups ignore case.
 */
package com.sellelia.bean;

import com.sellelia.utils.Utils;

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
import java.util.Set;

public class HostoryConfigData {
	private static HostoryConfigData instance=null;
	/**
	 * Holds lowercased keys; during loading, a later line with the same key overwrites an earlier
	 * one.
	 */
	private HashMap<String,String> configs=new HashMap<String, String>();
	
	public String configFileName=null;
	public String configTempFileName=null;
	
	/**
	 * 读写配置文件
	 */
	private HostoryConfigData(){
		
		configFileName = Utils.getSDCardDir()+"appconfig.ini";
		configTempFileName = Utils.getSDCardDir()+"appconfig.initemp";
		
		try{
			File fcfg=new File(configFileName);
			if (fcfg.exists()){
				InputStream is = new FileInputStream(fcfg);
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(isr);

				String line = reader.readLine();
				while (line!=null){
					// Lines whose trimmed text starts with # are skipped and never enter the map,
					// so they are gone after the next write.
					if (line.trim().startsWith("#")){
						// 当前行是注释。跳过
						line = reader.readLine();
						continue;
					}

					// The first = must be neither the first nor the last character. For a=1 it
					// sits at index 1, which is above 0 and below 2, so the line loads; =1 and a=
					// are both skipped.
					if (line.indexOf("=")>0 &&
							line.indexOf("=")<line.length()-1){
						// 正常的参数行，解析 Key 和 value，并且保存。
						String key = line.substring(0,line.indexOf("=")).trim();
						if (key.length()>0){
							String value = line.substring(line.indexOf("=")+1).trim();
							configs.put(key.toLowerCase(), value);
						}
					}
					line = reader.readLine();
				}

				reader.close();
				isr.close();
				is.close();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first call reads the file, so changes made to it later by other means are not seen.
	 */
	public static HostoryConfigData getInstance(){
		if (instance==null){
			instance = new HostoryConfigData();
		}
		return instance;
	}
	
	public void setConfig(String key,String value){
		
		if (key==null || key.trim().length()==0){
			return ;
		}
		// A null value is kept as an empty string rather than removing the key.
		if (value==null){
			configs.put(key.trim().toLowerCase(),"");
		}else{
			configs.put(key.trim().toLowerCase(),value);
		}
		writeFile();
	}
	
	private void writeFile(){
		try{
			
			File tempFile = new File(configTempFileName);
			// Entries go to a temp file in HashMap order, not the order of the old file, and the
			// temp file then replaces the config file after the old one is deleted.
			if(tempFile.exists()){
				tempFile.delete();
			}
			
			tempFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(tempFile);
			PrintWriter pw = new PrintWriter(fos,true);
			
			Set<Map.Entry<String,String>> kvSet = configs.entrySet();
			Iterator<Map.Entry<String,String>> it= kvSet.iterator();
			while (it.hasNext()){
				Map.Entry<String,String> entry= it.next();
				String skey = entry.getKey();
				String svalue = entry.getValue();
				pw.println(skey+"="+svalue);
			}
			pw.flush();
			pw.close();
			fos.close();
			
			File cfgFile=new File(configFileName);
			if (cfgFile.exists()){
				cfgFile.delete();
			}
			tempFile.renameTo(cfgFile);
		}catch(IOException e){
			e.printStackTrace();
		}		
	}
	
	public boolean containsConfig(String key){
		if (key==null || key.trim().length()==0){
			return false;
		}else{
			return configs.containsKey(key.trim().toLowerCase());
		}
	}
	
	public void removeConfig(String key){
		if (key==null || key.trim().length()==0){
			return;
		}else if (configs.containsKey(key.trim().toLowerCase())){
			configs.remove(key.trim().toLowerCase());
			writeFile();
		}
	}			
	
	public String getConfig(String key){
		if (key==null || key.trim().length()==0){
			return null;
		}else if (configs.containsKey(key.trim().toLowerCase())){
			return configs.get(key.trim().toLowerCase());
		}else{
			return null;
		}
	}	
}
