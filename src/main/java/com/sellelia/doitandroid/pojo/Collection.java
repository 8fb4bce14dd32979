/*
 * Passes id, title, summary and type to the shared favourite bean and always null for its last
 * argument.
 */
package com.sellelia.doitandroid.pojo;

/**
 * The older favourite, without a time: com.sellelia.bean.Collection.
 */
public class Collection extends com.sellelia.bean.Collection {

	public Collection(String cid, String title, String summary, int type) {
		super(cid, title, summary, type, null);
	}
}
