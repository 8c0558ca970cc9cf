// Stand-in for the YouMi SDK's obfuscated token class: the tokens AdConfig and AdProfile store, and a download's temp-file suffix.
package net.youmi.android;

public class c_2 {
	public static String r() {
		return "ym.config";
	}

	public static String s() {
		return "ym.profile";
	}

	public static String ah() {
		return ".tmp";
	}
}
