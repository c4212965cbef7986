/*
 * Writes a byte array into a file, creating the file if needed and deleting it on any failure. The
 * same File is returned either way.
 */
package com.galvorix.ptt.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
	public static File writeBytesToFile(File file, byte[] bytes) {
		FileOutputStream fos = null;
		try {
			if (!file.exists())
				file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(bytes, 0, bytes.length);
			fos.flush();
		} catch (final Exception e) {
			e.printStackTrace();
			// Removes the partial or empty file left by the failed write.
			if (null != file && file.exists())
				file.delete();
		} finally {
			try {
				if(null!=fos)fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
