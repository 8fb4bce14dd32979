/*
 * Holds a content string and a string-to-string map; no logic.
 */
package com.priromex.sina.blog;

import java.util.HashMap;

public class ParsedBlogContent {
	public String parsedcontent;
	public HashMap<String,String> parsedinfo;
}
