/*
 * name and value never change after construction; compareTo gives the order in which OAuth sorts.
 */
package com.priromex.sina.blog;

/**
 * One request parameter, as signed by OAuth.
 */
public class PostParameter implements Comparable<PostParameter> {
	private String name;
	private String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** Order of the OAuth signature base: by encoded name, then encoded value. */
	public int compareTo(PostParameter o) {
		// Encoded order can differ from raw order: "a=1" encodes to "a%3D1" and sorts before
		// "a.b", although '=' is above '.'. Null names and values encode as "".
		int c = OAuth.encode(name).compareTo(OAuth.encode(o.name));
		return c != 0 ? c : OAuth.encode(value).compareTo(OAuth.encode(o.value));
	}
}
