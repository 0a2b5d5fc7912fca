/*
 * Declares two native methods that take and return byte arrays; all their work happens natively.
 */
package com.brineria.gwjniutils.gwcoreutils.apk;

public class IOUtils {
	public static native byte[] encrypt(byte[] data);
	public static native byte[] decrypt(byte[] data);
}
