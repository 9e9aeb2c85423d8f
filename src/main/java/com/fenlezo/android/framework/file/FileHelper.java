/*
 * Maps a file's extension to a MIME type for an ACTION_VIEW intent. APKs are forced to the
 * package-archive type so that the installer handles them.
 */
package com.fenlezo.android.framework.file;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

public class FileHelper {

	/** MIME type from the file's extension, for opening it with ACTION_VIEW; "*\/*" when unknown. */
	public static String getMIMEType(File file) {
		String name = file.getName();
		// With no dot, lastIndexOf gives -1 and the whole name is used, so "README" looks up
		// "readme".
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		if (ext.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return type == null ? "*/*" : type;
	}
}
