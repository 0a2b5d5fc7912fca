package com.brineria.gwjniutils.gwcoreutils.apk;

/**
 * This interface provides a means of loading a library.
 */
public interface ILibLoader {

	/**
	 * Load the library
	 * 
	 * @throws UnsatisfiedLinkError
	 * @throws SecurityException
	 */
	void loadLibrary(String library_name) throws UnsatisfiedLinkError, SecurityException;
}
