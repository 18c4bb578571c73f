package com.sollevel.data;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Encapsulates the concept of an OM XML filename.
 */
public class OMFilename {
	/**
	 * Filename without the extension -- for example, "ServerXml" or "GlobalCMPolicy"
	 */
	final String mFilenameWithoutExtn;

	/**
	 * Extension for the filename -- for example, "XML"
	 */
	final String mFileExtn;

	/**
	 * Creates an OM filename.
	 * @param filenameWithoutExtn the filename without extension
	 * @param extn the file extension
	 */
	public OMFilename(String filenameWithoutExtn, String extn) {
		mFilenameWithoutExtn = filenameWithoutExtn;
		mFileExtn = extn;
	}

	/**
	 * Returns the filename component of this file without extension.
	 * For example if the full filename is "InteropDescriptionV01.xml",
	 * this returns "InteropDescriptionV01".
	 * @return "InteropDescriptionV01".
	 */
	public String getFilenameWithoutExtn() {
		return mFilenameWithoutExtn;
	}

	/**
	 * Returns the file's extension
	 * @return second part of the full filename. If the full filename is
	 *  "InteropDescriptionV01.xml", this method will return "xml".
	 */
	public String getFileExtn() {
		return mFileExtn;
	}

	/**
	 * Returns the full filename, the combination of name and extension.
	 * @return the "this.name + FILE_EXTN_SEPARATOR + this.extn"
	 */
	public String getFullFilename() {
		// Example: ("GlobalCMPolicy", "XML") gives "GlobalCMPolicy.XML".
		return combine(mFilenameWithoutExtn, mFileExtn);
	}

	@Override
	public String toString() {
		return getFullFilename();
	}

	private static final String FILE_EXTN_SEPARATOR = ".";

	/**
	 * Combines a filename and extension to create a full filename
	 * @param filenameWithoutExtn the filename without the extension
	 * @param extn the extension
	 * @return combined name, like "filename.extn"
	 */
	public static String combine(String filenameWithoutExtn, String extn) {
		return filenameWithoutExtn + FILE_EXTN_SEPARATOR + extn;
	}

	/**
	 * Get a list of possible filenames that this OM file could have. The extension can
	 * be in uppercase or lowercase.
	 * @return a list of 2 filenames, one with the extension in lowercase and one
	 * with the extension in uppercase.
	 */
	public List<String> getFileNamesWithVariedExtn() {
		List<String> filenames = new LinkedList<String>();
		// Lowercase is tried first, so searchIgnoringExtnCase prefers "name.xml" over "name.XML"
		// when both exist. Locale.US keeps case mapping independent of the device locale.
		filenames.add(combine(mFilenameWithoutExtn, mFileExtn.toLowerCase(Locale.US)));
		// Mixed-case extensions such as "Xml" are never tried.
		filenames.add(combine(mFilenameWithoutExtn, mFileExtn.toUpperCase(Locale.US)));
		return filenames;
	}

	/**
	 * Looks for this OM file in the given directory allowing for case variations in
	 * the filename extension. Doesn't vary case in the filename itself -- if you need
	 * to do that, search via File.listFiles and compare name fields to an independent
	 * OMFilename object.
	 * @param dirName the name of the directory to find the config file in.
	 * @return a File object that points at an existing OM file, or
	 * null if no such file could be found.
	 */
	public File searchIgnoringExtnCase(String dirName) {
		File f;
		for(String filename : getFileNamesWithVariedExtn()) {
			f = new File(dirName, filename);
			if (f.exists()) {
				return f;
			}
		}
		return null;
	}
}
