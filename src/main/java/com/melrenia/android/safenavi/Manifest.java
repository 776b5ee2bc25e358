/*
 * Declares one permission-name string constant inside a nested permission class.
 */
package com.melrenia.android.safenavi;

public final class Manifest {
	public static final class permission {
		public static final String safenavi = "getui.permission.GetuiService.com.melrenia.android.safenavi";
	}
}
