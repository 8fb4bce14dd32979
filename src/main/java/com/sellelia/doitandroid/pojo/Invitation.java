/*
 * Names the shared Invitation bean in this package and adds nothing.
 */
package com.sellelia.doitandroid.pojo;

public class Invitation extends com.sellelia.bean.Invitation {
}
