/*
 * Static helpers for files on disk. They create and delete files and directory trees, copy a
 * stream or file to a path, serialize an object, read a text file as lines, zip files, and map
 * content or document Uris to paths. I/O failures are logged through LogUtil and reported as false
 * or null rather than thrown. Streams are closed in finally blocks. saveFile writes from its input
 * but does not close it, so copyFile, which opens that input, closes it.
 */
package com.didi.common.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件读写
 */
public class FileUtil {

    /**
     * 8 KiB buffer used by the copy loops in saveFile and zipFile.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    /**
     * mkdirs also creates missing parents. Its result is ignored, and an existing path is left as
     * it is even if it is a regular file.
     */
    public static void mkDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Gives false for an empty path or a missing file, otherwise File.delete's result, which is
     * false for a directory that still has content.
     */
    public static boolean delete(String path) {
        if (TextUtil.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * 删除应用私有目录下的文件
     */
    public static boolean delete(Context context, String name) {
        // Context.deleteFile works only inside the app's private files directory, so name is a
        // plain file name there, not a path.
        return context.deleteFile(name);
    }

    /**
     * 删除文件；是目录时连同其中的内容一起删除
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children are removed first, depth first, because File.delete removes only empty
        // directories. If listFiles returns null, the final delete of the directory usually fails
        // without notice.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // The result is ignored, so callers cannot tell whether the delete worked.
        file.delete();
    }

    public static void deleteDir(File dir) {
        deleteFile(dir);
    }

    public static void deleteDir(String path) {
        // An empty path is ignored instead of resolving to a File.
        if (!TextUtil.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    /**
     * 文件大小，不存在为 0
     */
    public static long getFileSize(String path) {
        if (TextUtil.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // A missing file gives 0, so an empty file and a missing one both give 0.
        return file.exists() ? file.length() : 0;
    }

    /**
     * 扩展名（不含点），没有时为空串
     */
    public static String getExtensionName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // Uses the last dot. "a.tar.gz" gives "gz", while "name." and "README" give an empty
        // string.
        return dot < 0 || dot == fileName.length() - 1 ? "" : fileName.substring(dot + 1);
    }

    /**
     * 目录下以 suffix 结尾的文件，目录不存在时为 null
     */
    public static File[] getFiles4Filter(String dir, final String suffix) {
        // dir must not be null; a path that is a file or does not exist gives null.
        File directory = new File(dir);
        if (!directory.isDirectory()) {
            return null;
        }
        // Keeps only regular files whose names end with suffix, which is case-sensitive.
        // Subdirectories are not searched, and listFiles can still return null on an I/O error.
        return directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(suffix);
            }
        });
    }

    public static boolean copyFile(String src, String dest) {
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return saveFile(dest, in);
        } catch (IOException e) {
            LogUtil.e("copyFile: " + e);
            return false;
        } finally {
            closeInputStream(in);
        }
    }

    /**
     * 把流写到文件，父目录不存在时先创建；流由调用者关闭
     */
    public static boolean saveFile(String path, InputStream in) {
        OutputStream out = null;
        try {
            File file = new File(path);
            // The parent directories are created so a copy into a new folder works.
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // Copies in BUFFER_SIZE chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e("saveFile: " + e);
            return false;
        } finally {
            closeInputStream(out);
        }
    }

    /**
     * 对象序列化到文件
     */
    public static boolean save(File file, Object object) {
        // Checked before touching the file, so a non-Serializable object creates nothing. A
        // non-serializable field deeper in the object fails as an IOException and also gives
        // false.
        if (!(object instanceof Serializable)) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e("save: " + e);
            return false;
        } finally {
            closeInputStream(out);
        }
    }

    /**
     * 关闭流（输入、输出、读写都可），忽略异常
     */
    public static void closeInputStream(Closeable in) {
        // Accepts any Closeable despite its name; a null stream is skipped and close errors are
        // swallowed.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 按行读文本文件，每行一项；文件不存在时为 null
     */
    public static String[] getUrlFromTxt(String path) {
        // Each line is kept without its line terminator, blank lines included. An empty file gives
        // a zero-length array, while a missing file or a read error gives null.
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            LogUtil.e("getUrlFromTxt: " + e);
            return null;
        } finally {
            closeInputStream(reader);
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * 压缩一个文件，返回压缩文件路径；源文件不存在或失败时为 null
     */
    public static String zipFile(String src, String zipPath) {
        // Wraps the path in a one-element array, so the single-file rules of the array version
        // apply.
        return zipFile(new File[] {new File(src)}, zipPath);
    }

    /**
     * 压缩多个文件（不存在的跳过），返回压缩文件路径；一个都没有或失败时为 null
     */
    public static String zipFile(File[] files, String zipPath) {
        List<File> exists = new ArrayList<File>();
        for (File file : files) {
            // Only existing regular files are kept; null entries and directories are skipped.
            if (file != null && file.isFile()) {
                exists.add(file);
            }
        }
        if (exists.isEmpty()) {
            return null;
        }
        ZipOutputStream zip = null;
        try {
            zip = new ZipOutputStream(new FileOutputStream(zipPath));
            byte[] buffer = new byte[BUFFER_SIZE];
            for (File file : exists) {
                // Entries use the bare file name, so two files with the same name from different
                // folders raise a duplicate-entry ZipException, an IOException that makes the
                // result null.
                zip.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zip.write(buffer, 0, len);
                    }
                } finally {
                    // Each input is closed even if copying it fails, before the exception reaches
                    // the outer catch.
                    in.close();
                }
                zip.closeEntry();
            }
            // finish writes the zip's closing directory; the stream itself is closed in the
            // finally block.
            zip.finish();
            return zipPath;
        } catch (IOException e) {
            LogUtil.e("zipFile: " + e);
            return null;
        } finally {
            closeInputStream(zip);
        }
    }

    /**
     * 图库、文档等 Uri 对应的文件路径
     */
    @SuppressLint("NewApi")
    public static String getPath(Context context, Uri uri) {
        // Document Uris from API 19 on are resolved by their authority; other Uris fall to the
        // scheme checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // For docId "primary:DCIM/a.jpg", the text after the colon gives the SD card path
                // plus "DCIM/a.jpg"; the part before the colon is not used.
                String[] split = docId.split(":");
                return Utils.getSDCardPath() + (split.length > 1 ? split[1] : "");
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // The docId must be a number. Otherwise NumberFormatException is logged and
                    // the method goes on to return null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    LogUtil.e("getPath: " + e);
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // For docId "image:42", only "42" is used, as the _id in the external images
                // table.
                String[] split = docId.split(":");
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?",
                        new String[] {split.length > 1 ? split[1] : ""});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Unknown document authorities and other schemes give null.
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            // Reads only the DATA column of the first row. A null cursor, no rows or any exception
            // gives null, and the cursor is closed in every case.
            cursor = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogUtil.e("getDataColumn: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
