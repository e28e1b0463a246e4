/*
 * Loads a native library by name, and when the system loader cannot find it, extracts the matching
 * .so from the app's own package file (read as a zip) into a given directory and loads that copy
 * by absolute path. A copy already on disk is kept when its MD5 digest equals the packaged
 * entry's, so repeated calls rewrite the file only when it is missing or differs. The private
 * helpers find the entry, copy and hash streams, and close resources while only logging close
 * errors.
 */
package jp.co.dalvozo.mecl;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @~japanese
 * LibraryUtils クラスは、ネイティブライブラリユーティリティ機能を提供するクラスです。
 * 
 * @~english
 * The LibraryUtils class is a class that provides a native library utility.
*/
public class LibraryUtils {
    /**
     * Tries the exact path lib/armeabi/<libName> first, then falls back to the first entry, in zip
     * enumeration order, whose name ends with libName; for libfoo.so that could be
     * lib/x86/libfoo.so. Returns null when nothing matches.
     */
    private static ZipEntry findLibraryEntry(ZipFile zipFile, String libName) {
        ZipEntry zipEntry = zipFile.getEntry("lib/armeabi/" + libName);
        if(zipEntry == null) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while(entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if(e.getName().endsWith(libName)) {
                    zipEntry = e;
                    break;
                }
            }
        }
        return zipEntry;
    }

    /**
     * Accepts null and prints an IOException from close instead of throwing it, so a finally block
     * can close several resources in a row.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1; neither stream is closed here, because the
     * caller owns both.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[8192];
        for(;;) {
            int size = is.read(buf);
            if(size == -1) {
                break;
            }
            os.write(buf, 0, size);
        }
    }

    /**
     * Reads the stream to its end through a DigestInputStream, then closes it, which also closes
     * the wrapped stream. Returns null when MD5 is unavailable or a read fails.
     */
    private static byte[] computeMd5(InputStream is) {
        byte[] md5;

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch(NoSuchAlgorithmException e) {
            return null;
        }

        DigestInputStream dis = null;
        try {
            dis = new DigestInputStream(is, digest);
            byte[] buf = new byte[8192];
            while(dis.read(buf) != -1) {
                // do nothing
            }
            md5 = digest.digest();

        } catch(IOException e) {
            md5 = null;
        } finally {
            closeQuietly(dis);
        }

        return md5;
    }

    /**
     * @~japanese
     * ネイティブライブラリをアンジップして読み込みます
     * @param context コンテキスト
     * @param libraryName ネイティブライブラリ名
     * @param destDir 展開先ディレクトリ
     * @return ファイルを展開して読み込んだ場合は true
     * 
     * @~english
     * Unzip to load the native library
     * @param context context
     * @param libraryName name of native library
     * @param destDir expanded directory
     * @return If the file is decompressed and read, true
    */
    public static boolean loadLibraryWithUnzip(Context context, String libraryName, File destDir) {
        boolean unzipped = false;

        try {
            System.loadLibrary(libraryName);

        } catch(UnsatisfiedLinkError e) {
            // With no destDir the link error is dropped and false is returned without a second
            // load attempt.
            if(destDir != null) {
                // For example, libraryName foo gives libfoo.so, the name looked up both in the
                // package file and in destDir.
                String soName = "lib" + libraryName + ".so";
                File file = new File(destDir, soName);
                String apkPath = context.getPackageResourcePath();
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(apkPath);
                } catch(IOException exception) {
                    // If the package file cannot be opened, nothing is extracted or loaded.
                    return unzipped;
                }
                ZipEntry zipEntry = findLibraryEntry(zipFile, soName);

                if(zipEntry != null) {
                    // .so ファイルの MD5 が一致しない場合は保存)
                    boolean needSave = true;
                    // Only an existing copy is hashed, and a missing file keeps needSave true. A
                    // null digest on one side alone makes the arrays differ and forces a rewrite,
                    // and an IOException while opening either stream also leaves needSave true.
                    if (file.exists()) {
                        InputStream is1 = null;
                        InputStream is2 = null;
                        try {
                            is1 = zipFile.getInputStream(zipEntry);
                            is2 = new FileInputStream(file);
                            needSave = !Arrays.equals(computeMd5(is1), computeMd5(is2));
                        } catch (IOException exception) {
                            // Do nothing
                        } finally {
                            closeQuietly(is1);
                            closeQuietly(is2);
                        }
                    }

                    if(needSave) {
                        File parentFile = file.getParentFile();
                        if (parentFile != null && !parentFile.exists() ) {
                            parentFile.mkdirs();
                        }

                        InputStream is = null;
                        OutputStream os = null;
                        try {
                            is = zipFile.getInputStream(zipEntry);
                            os = new FileOutputStream(file);
                            copyStream(is, os);
                            // Set only after the whole entry has been written.
                            unzipped = true;
                        } catch(IOException exception) {
                            exception.printStackTrace();
                            // The partial copy is removed so that the next call finds no file and
                            // extracts it again.
                            file.delete();
                        } finally {
                            closeQuietly(is);
                            closeQuietly(os);
                        }
                    }
                }

                // The zip is closed before loading because only the extracted file is needed from
                // here on.
                closeQuietly(zipFile);

                // Runs whether the copy was fresh or reused; it sits outside the catch, so an
                // error thrown here reaches the caller.
                System.load(file.getAbsolutePath());
            }
        }

        // True only when this call wrote the file; a library the system loader found, or a reused
        // matching copy, gives false.
        return unzipped;
    }
}
