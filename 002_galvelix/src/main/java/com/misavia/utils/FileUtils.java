package com.misavia.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
	/**
	 * Creates the directory and its parents; true when it exists afterwards.
	 */
	public static boolean createDirectory(String path) {
		File dir = new File(path);
		// isDirectory comes first because mkdirs returns false for a directory that already
		// exists; a plain file at the path gives false.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean renameFile(String from, String to) {
		// Returns false instead of throwing, and the reason is not reported.
		return new File(from).renameTo(new File(to));
	}

	/**
	 * Writes data to dir/name, replacing the file; false when it could not be written.
	 */
	public static boolean save(byte[] data, String dir, String name) {
		// The directory must already exist; the file itself is created or truncated.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(data);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
		// Sized from one length() read; readFully throws EOFException if the file shrinks before
		// it is read.
		byte[] data = new byte[(int) file.length()];
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			in.readFully(data);
		}
		return data;
	}
}
