/*
 * Static file helpers built on java.io: buffered stream copying, saving a stream to a file, and
 * path tests, deletes, renames and directory creation. Blank paths are screened with
 * StringUtility. The name, parent and existence helpers answer null or false for them, while
 * saveFile and copy throw CommonRuntimeException.
 */
package com.obmelio.commonLib.io;

import com.obmelio.commonLib.StringUtility;
import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.exception.CommonRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtility {
	private IOUtility() {
	}

	private static final String CLS_NM = IOUtility.class.getSimpleName();

	/**
	 * Copies until read returns -1, or 0, which only a zero-length buffer yields. A bufferLen of 0
	 * therefore copies nothing, and a negative one fails when the array is created. Neither stream
	 * is flushed or closed here.
	 */
	public static final void copy(InputStream inStream, OutputStream outStream, int bufferLen) throws IOException {
		if (inStream == null)
			throw new CommonRuntimeException("InputStream Object is null.");
		if (outStream == null)
			throw new CommonRuntimeException("OutputStream Object is null.");
		final byte[] buffer = new byte[bufferLen];
		int readLen = 0;
		while (true) {
			readLen = inStream.read(buffer);
			if (readLen <= 0)
				break;
			outStream.write(buffer, 0, readLen);
		}
	}

	/**
	 * Deletes each existing path and skips blank ones. A true result only means no exception
	 * occurred, since delete() results are ignored. An exception stops the remaining paths and
	 * gives false; a null array ends up this way too.
	 */
	public static final boolean deleteFiles(String... filePathes) {
		File deleteFile = null;
		boolean isSuccess = true;
		try {
			for (int i = 0; i < filePathes.length; i++) {
				String filePath = filePathes[i];
				if (StringUtility.isNullOrWhiteSpace(filePath))
					continue;
				deleteFile = new File(filePath);
				if (deleteFile.exists())
					deleteFile.delete();
			}
		} catch (Exception ex) {
			Logger.w(CLS_NM, ex);
			isSuccess = false;
		}
		return isSuccess;
	}

	public static final String getFileName(String fullPath) {
		String fileName = null;
		if (!StringUtility.isNullOrWhiteSpace(fullPath)) {
			File file = new File(fullPath);
			fileName = file.getName();
		}
		return fileName;
	}

	public static final String getParent(String filePath) {
		String parent = null;
		if (!StringUtility.isNullOrWhiteSpace(filePath)) {
			File file = new File(filePath);
			parent = file.getParent();
		}
		return parent;
	}

	public static final boolean isExists(String path) {
		boolean isExists = false;
		if (!StringUtility.isNullOrWhiteSpace(path)) {
			File outputPath = new File(path);
			isExists = outputPath.exists();
		}
		return isExists;
	}

	/**
	 * True when the path already exists, even as a plain file, or when mkdirs created it. A null
	 * path throws NullPointerException from the File constructor.
	 */
	public static final boolean makeDirs(String path) {
		File makePath = new File(path);
		boolean isSuccess = true;
		if (!makePath.exists()) {
			isSuccess = makePath.mkdirs();
		}
		return isSuccess;
	}

	/**
	 * Returns the result of renameTo; a SecurityException is logged and then rethrown.
	 */
	public static final boolean moveFile(String srcPath, String desPath) {
		File srcFile = new File(srcPath);
		File dstFile = new File(desPath);
		boolean isSuccess = false;
		try {
			isSuccess = srcFile.renameTo(dstFile);
		} catch (SecurityException ex) {
			Logger.w(CLS_NM, ex);
			throw ex;
		}
		return isSuccess;
	}

	/**
	 * The file is created or truncated before copying and is closed in finally. A failed copy,
	 * including a null inStream, can therefore leave an empty or partial file behind.
	 */
	public static final void saveFile(InputStream inStream, String outPath, int bufferLen) throws IOException {
		if (StringUtility.isNullOrWhiteSpace(outPath))
			throw new CommonRuntimeException("Output File Path is null or empty.");
		OutputStream outStream = new FileOutputStream(outPath);
		try {
			IOUtility.copy(inStream, outStream, bufferLen);
			outStream.flush();
		}
		finally {
			outStream.close();
		}
	}
}
