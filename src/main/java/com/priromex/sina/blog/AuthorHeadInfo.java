/*
 * Plain holder of four public string fields, with no behavior.
 */
package com.priromex.sina.blog;

public class AuthorHeadInfo {
	public String authorization;
	public String timestamp;
	public String nonce;
	public String signature;
}
