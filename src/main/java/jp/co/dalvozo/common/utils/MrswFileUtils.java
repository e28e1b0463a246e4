/*
 * Static helpers for local file work on Android: joining and splitting paths, checking existence,
 * creating directories, reading and writing text, bytes, streams and bitmaps, deleting directory
 * trees, and measuring sizes, counts and storage use. createTextFile goes through
 * makeParentDirectory and makeDirectory first and reports their integer codes: 0 for success,
 * -20223 for a directory or write failure, -20222 when the device reports no space. Many readers
 * and writers catch errors themselves and return null, a partial result or nothing, while the
 * stream-to-stream helpers let IOException reach the caller.
 */
package jp.co.dalvozo.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public final class MrswFileUtils
{
	public static final String URI_FILE_SCHEME = "file://";

	private MrswFileUtils() {}

	/**
	 * Rejoins lines with "\n", so a trailing line break is dropped and "\r\n" endings become "\n".
	 * On any failure, including a missing file, it returns what was collected so far, so an
	 * unreadable file yields "" rather than null.
	 */
	private static String readFileText(File file) {
		StringBuilder builder = new StringBuilder();
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			String line = br.readLine();
			if (line != null) {
				builder.append(line);
			}
			while ((line = br.readLine()) != null) {
				builder.append("\n");
				builder.append(line);
			}
			return builder.toString();
		} catch(Exception e) {
			return builder.toString();
		} finally {
			closeSilently(br);
			closeSilently(fr);
		}
	}

	/**
	 * Adds a separator only when path1 lacks one, e.g. "/data" or "/data/" with "a.txt" both give
	 * "/data/a.txt"; a leading separator on path2 is kept.
	 */
	public static String appendPathStrings(String path1, String path2) {

		if (!path1.endsWith(File.separator)) {
			path1 = String.format("%s%s", path1, File.separator);
		}

		return String.format("%s%s", path1, path2);
	}

	/**
	 * A plain file gives its own length; a directory gives the sum over every regular file beneath
	 * it, and an unlistable directory adds 0.
	 */
	private static long sumFileSizes(File parent) {
		long ret = 0L;

		if (parent.isFile()) {
			ret += parent.length();
		} else {
			final File[] files = parent.listFiles();
			if (files == null) {
				return ret;
			}

			for (File file : files) {
				if (file.isFile()) {
					ret += file.length();
				} else {
					ret += sumFileSizes(file);
				}
			}
		}

		return ret;
	}

	/**
	 * Counts regular files at any depth, not directories; a parent that is itself a file gives 0
	 * because listFiles returns null for it.
	 */
	private static long countFiles(File parent) {
		long ret = 0L;
		final File[] files = parent.listFiles();
		if (files == null) {
			return ret;
		}

		for (File file : files) {
			if (file.isFile()) {
				ret++;
			} else {
				ret += countFiles(file);
			}
		}

		return ret;
	}

	/**
	 * Any exception is swallowed, including the NullPointerException from a null argument, so
	 * finally blocks can pass streams that were never opened.
	 */
	public static void closeSilently(Closeable c) {
		try {
			c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when the path is missing, names a directory, or the read fails.
	 */
	public static byte[]  convertFileToByte(String szFullPath) {
		byte[]  aryData = null;
		FileInputStream is = null;

		File file = new File(szFullPath);
		if ( ((file.exists()) == false) || (file.isDirectory()) ) {
			return null;
		}

		try {
			is = new FileInputStream(szFullPath);
			aryData = getByteArrayFromFileInputStream(is, new byte[1024]);
		} catch (Exception e) {
		} finally {
			MrswFileUtils.closeSilently(is);
		}

		return aryData;
	}

	/**
	 * Neither stream is flushed or closed here.
	 */
	public static void convertStreamToStream( InputStream is, OutputStream os ) throws IOException{
		byte[] aryBuf = new byte[8192];
		int len = 0;

		while( ( len = is.read( aryBuf, 0, aryBuf.length ) ) >= 0 ) {
			os.write( aryBuf, 0, len );
		}

		return;
	}

	public static int createTextFile(File parent, String fileName, String text, boolean append) {
		String path = appendPathStrings(parent.getAbsolutePath(), fileName);
		return createTextFile(path, text, append);
	}

	public static int createTextFile( String parent, String fileName, String text, boolean append ) {
		String path = appendPathStrings(parent, fileName);
		return createTextFile(path, text, append);
	}

	/**
	 * Returns 0, -20223 when the parent directory cannot be made, or the write error code set
	 * below.
	 */
	public static int createTextFile(String fullPath, String text, boolean append) {
		int ret = 0;

		ret = makeParentDirectory(fullPath);

		if (ret != 0) {
			return ret;
		}

		BufferedWriter writer = null;

		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fullPath, append), "UTF-8"));
			writer.append(text);
			// Closing inside the try flushes the buffer here, so a full disk surfaces as an
			// IOException and maps to -20222.
			writer.close();
		} catch (IOException e) {

			// -20222: no space left, -20223: file could not be written
			if(e.getMessage() != null && e.getMessage().contains("No space left on device")){
				ret = -20222;
			} else {
				ret = -20223;
			}

		} finally {
			MrswFileUtils.closeSilently(writer);
		}

		return ret;
	}

	public static void deleteContentCache(String parentPath, String contentName) {
		deleteDirectoryFiles(new File(parentPath, contentName));
	}

	/**
	 * Deletes children depth first because File.delete removes only empty directories; a missing
	 * path or plain file is left alone and failed deletions are ignored.
	 */
	public static void  deleteDirectoryFiles(File dir){
		if (!dir.exists() || dir.isFile()) {
			return;
		}

		if(dir.isDirectory()){
			final File[] files = dir.listFiles();
			int len = files == null ? 0 : files.length;

			for(int i = 0 ; i < len; i++){
				if(files[i].isDirectory()){
					deleteDirectoryFiles(files[i]);
				}

				files[i].delete();
			}
		}

		dir.delete();
	}

	public static boolean deleteFile( File file ) {
		return file.delete();
	}

	public static String exchangeFileUrlToString( String url ) {
		return !TextUtils.isEmpty( url ) ? url.replace( URI_FILE_SCHEME, "" ) : null;
	}

	public static String exchangeStringToFileUrl( String path ) {
		return !TextUtils.isEmpty( path ) ? String.format("%s%s", URI_FILE_SCHEME, path ) : null;
	}

	public static boolean existFile( File file ) {
		return file.exists();
	}

	public static boolean existFile( File file, String fileName ) {
		return file == null || TextUtils.isEmpty( fileName ) ? false : existFile( new File( file, fileName ) );
	}

	public static boolean existFile( String path ) {
		return !TextUtils.isEmpty( path ) ? existFile( new File( path ) ) : false;
	}

	public static boolean existFile( String parent, String fileName ) {
		return TextUtils.isEmpty(parent) || TextUtils.isEmpty( fileName ) ? false : existFile( new File( parent, fileName ) );
	}

	/**
	 * e.g. a 2500-byte file with a 1024-byte buffer takes reads of 1024, 1024 and 452 bytes; fis
	 * is left open for the caller.
	 */
	public static byte[] getByteArrayFromFileInputStream(FileInputStream fis, byte[] aryBuf) throws IOException{
		int nBytes;
	    ByteArrayOutputStream bo = new ByteArrayOutputStream();

        try {
            while ((nBytes = fis.read(aryBuf)) != -1) {
                bo.write(aryBuf, 0, nBytes);
            }

            return bo.toByteArray();
        } finally {
            MrswFileUtils.closeSilently(bo);
        }
	}

	/**
	 * length is the count of valid bytes; with the EF BB BF mark present a new array of length - 3
	 * bytes is returned, otherwise aryBuf itself.
	 */
	public static byte[] getBytesRemoveBOM(byte[] aryBuf, int length) {

		byte[] byteBOM = null;

		if (aryBuf.length >= 3) {
			if (aryBuf[0] == (byte) 0xEF && aryBuf[1] == (byte) 0xBB && aryBuf[2] == (byte) 0xBF) {
				byteBOM = new byte[length - 3];
				System.arraycopy(aryBuf, 3, byteBOM, 0, length - 3);
			} else {
				byteBOM = aryBuf;
			}
		} else {
			byteBOM = aryBuf;
		}

		return byteBOM;
	}

	public static long getContentFileCount(File parent) {
		return countFiles(parent);
	}

	public static long getContentFileSize(File parent) {
		// Truncates to whole mebibytes: 3,000,000 bytes gives 2929 KB, then 2.
		return (sumFileSizes(parent) / 1024L / 1024L); 
	}

	/**
	 * e.g. "/a/b/c.txt" gives "/a/b"; no separator gives null.
	 */
	public static String getDirectoryPath(String path) {
		String ret = null;

		if (!TextUtils.isEmpty(path)) {

			int lastIndex= path.lastIndexOf(File.separator);

			if(lastIndex != -1) {
				ret = path.substring(0, lastIndex);
			}
		}

		return ret;
	}

	/**
	 * e.g. "x.tar.gz" gives "gz" and "x." gives ""; no dot gives null.
	 */
	public static String getFileExtension(String fileName) {
		String ret = null;

		if (!TextUtils.isEmpty(fileName)) {

			int lastIndex = fileName.lastIndexOf(".");

			if (lastIndex != -1) {
				ret = fileName.substring(lastIndex + 1);
			}
		}

		return ret;
	}

	/**
	 * Splits on "/" only; a name with no slash gives "", not the name itself.
	 */
	public static String getFileName(String fullPath) {
		String ret = null;

		if (!TextUtils.isEmpty(fullPath)) {

			int lastIndex= fullPath.lastIndexOf("/");

			if (lastIndex != -1) {
				ret = fullPath.substring(lastIndex + 1);
			}
		}

		return MrswTextUtils.getBlankIfEmpty( ret );
	}

	/**
	 * e.g. 4096 bytes gives "1000".
	 */
	public static String getFileSizeHash(File parent) {
		return !existFile(parent) == true ? "0" : Long.toHexString(sumFileSizes(parent));
	}

	/**
	 * Each step divides by 1024 with truncation: 1536 gives "1KB", 5,000,000 gives 4882 KB then
	 * "4MB"; TB is not capped.
	 */
	public static String getFileSizeString(long bytes) {
		String result;
		long unit;
		
		if( bytes < 1024 ) {
			result = bytes + "B";
		} else {
			unit = bytes / 1024;
			if( unit < 1024 ){
				result = unit + "KB";
			} else {
				unit = unit / 1024;
				if( unit < 1024 ){
					result = unit + "MB";
				} else {
					unit = unit / 1024;
					if( unit < 1024 ){
						result = unit + "GB";
					} else {
						unit = unit / 1024;
						result = unit + "TB";
					}
				}
			}
		}
		
		return result;
	}

	public static String getLocalCacheDirectoryPath(Context context, String directoryName) {
		return appendPathStrings(context.getCacheDir().getPath(), directoryName);
	}

	public static String getLocalFileDirectoryPath(Context context, String directoryName) {
		return appendPathStrings(context.getFilesDir().getPath(), directoryName);
	}

	public static float getStorageUsage(String path) {
		float ret = 0.0f;
		
		if (!TextUtils.isEmpty(path)) {
			StatFs statFs = new StatFs(path);
			// Used fraction of blocks: 250 available of 1000 gives 0.75.
			ret = 1 - (float) statFs.getAvailableBlocks() / (float) statFs.getBlockCount();
		}

		return ret;
	}

	/**
	 * Encodes with the platform default charset, UTF-8 on Android, so a leading U+FEFF appears as
	 * EF BB BF and is cut before decoding.
	 */
	public static String getStringRemoveBOM(String str) {
		String retStr = null;

		if (!TextUtils.isEmpty(str)) {
			byte[] aryBuf = str.getBytes();
			if (aryBuf.length >= 3) {
				if (aryBuf[0] == (byte)0xEF && aryBuf[1] == (byte)0xBB && aryBuf[2] == (byte)0xBF) {
					retStr = new String(aryBuf, 3, aryBuf.length - 3);
				} else {
					retStr = str;
				}
			} else {
				retStr = str;
			}
		}

		return retStr;
	}
	
	public static int getUrlProtocol(String url) {
		// 0: other, 1: network URL, 2: file URL
		int protocolType = 0;

		if (URLUtil.isNetworkUrl(url)) {
			protocolType = 1;
		} else if (URLUtil.isFileUrl(url)) {
			protocolType = 2;
		}

		return protocolType;
	}

	/**
	 * Also returns 0 when the path exists as a plain file.
	 */
	public static int makeDirectory(File file) {
		return !file.exists() && !file.mkdirs() ? -20223 : 0;
	}

	public static int makeDirectory(String dir) {
		int ret = 0;
		File file = new File(dir);

		ret = makeDirectory(file);

		return ret;
	}

	/**
	 * path needs a parent component, since new File with a null string throws
	 * NullPointerException.
	 */
	public static int makeParentDirectory(String path) {
		int ret = 0;
		File file = new File(path);
		String parent = file.getParent();
		ret = makeDirectory(parent);

		return ret;
	}

	public static int makeParentDirectory(String path, String fileName) {
		int ret = 0;
		File file = new File(path, fileName);
		String parent = file.getParent();
		ret = makeDirectory(parent);

		return ret;
	}

	public static String readTextFile(String fullPath) {
		return readFileText(new File(fullPath));
	}

	public static String readTextFile(String parent, String fileName) {
		return readFileText(new File(parent, fileName));
	}

	public static void saveBitmap(String path, Bitmap bitmap){

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream (path);

			// PNG is lossless, so the quality value of 100 has no effect; failures are swallowed.
			bitmap.compress( Bitmap.CompressFormat.PNG, 100 , fos);

			fos.close();

		} catch (Exception e) {

		} finally {
			MrswFileUtils.closeSilently(fos);
		}
	}

	public static File[] serachFiles(String directory, String extension) {
		MrswFileSearch fileSearch = new MrswFileSearch();
		// e.g. ".txt" becomes "*.txt".
		return fileSearch.listFiles(directory, "*" + extension);
	}

	public static void writeBufferedOutputStream(InputStream is, String path) {
		writeBufferedOutputStream(is, path, new byte[8192], 8192);
	}
	
	/**
	 * Overwrites path, reading up to buffer.length bytes at a time; buffsize only sizes the two
	 * wrappers. Errors are swallowed, and is gets closed through its wrapper.
	 */
	public static void writeBufferedOutputStream(InputStream is, String path, byte[] buffer, int buffsize) {

		File parent = new File(path).getParentFile();
		if( parent != null ){
			parent.mkdirs();
		}

		BufferedInputStream in = new BufferedInputStream(is, buffsize);
		BufferedOutputStream out = null;

		int readBytes;
		try{
			out = new BufferedOutputStream(new FileOutputStream(path, false), buffsize);

			while((readBytes = in.read(buffer)) != -1) {
				out.write(buffer, 0, readBytes);
			}

			out.flush();
        } catch (FileNotFoundException e) {
        }  catch (IOException e) {
        }  finally {
        	MrswFileUtils.closeSilently(in);
        	MrswFileUtils.closeSilently(out);
        }
    }
	
	/**
	 * Overwrites path through the caller's buffer b; is stays open and IOException propagates.
	 */
	public static void writeFileOutputStream(InputStream is, String path, byte[] b) throws IOException {

		FileOutputStream fos = new FileOutputStream(path);

		try {
            int readBytes;

			while ((readBytes = is.read(b)) != -1) {
				fos.write(b, 0, readBytes);
			}
		} finally {
            MrswFileUtils.closeSilently(fos);
        }
	}
}
