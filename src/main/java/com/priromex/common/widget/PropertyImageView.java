/*
 * ImageView with a lazily created key/value map; getProperty returns null both for a missing key
 * and when no property was ever set.
 */
package com.priromex.common.widget;

import android.content.Context;
import android.widget.ImageView;

import java.util.HashMap;

public class PropertyImageView extends ImageView {
	
	private HashMap<String, Object> propMap;
	
	public PropertyImageView(Context context) {
		super(context);
	}
	
	public void setProperty(String key, Object value) {
		if(propMap == null) {
			propMap = new HashMap<String, Object>();
		}
		propMap.put(key, value);
	}
	
	public Object getProperty(String key) {
		return propMap == null ? null : propMap.get(key);
	}

}
