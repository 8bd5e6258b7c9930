/*
 * Produces an MD5 digest of a string as hex. It also builds a quick fingerprint of a large file
 * from its length plus the bytes of a few evenly spaced 1 KB blocks, instead of hashing the whole
 * file.
 */
package com.didi.common.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public class MD5 {

    /** readRandomByte 取样的块大小和块数 */
    private static final int SAMPLE_SIZE = 1024;
    /**
     * In readRandomByte these give a step of max(length / 10, 1024) between reads.
     */
    private static final int SAMPLE_COUNT = 10;

    /**
     * 字符串的 MD5，32 位大写十六进制
     */
    public static String toMD5(String source) {
        // A null input is hashed as the empty string.
        if (source == null) {
            source = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(source.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // %02X prints two uppercase hex digits per byte, so the 16-byte digest becomes 32
                // characters.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // If the algorithm or charset is unavailable, the result is an empty string.
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * 从文件中均匀取若干块内容拼成字符串（连同文件长度），用来快速比对大文件（安装包）
     */
    public static String readRandomByte(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "r");
            long length = raf.length();
            // The file length comes first, so files of different sizes always give different
            // strings.
            StringBuilder sb = new StringBuilder().append(length);
            byte[] buffer = new byte[SAMPLE_SIZE];
            // For example, a 100000-byte file gives a step of 10000 and reads at 0, 10000, …,
            // 90000: ten blocks of 1024 bytes. A 5000-byte file gives a step of 1024 and reads at
            // 0 through 4096, where the last read returns only 904 bytes.
            long step = Math.max(length / SAMPLE_COUNT, SAMPLE_SIZE);
            for (long pos = 0; pos < length; pos += step) {
                raf.seek(pos);
                int read = raf.read(buffer);
                for (int i = 0; i < read; i++) {
                    // toHexString does not pad, so a byte 0x0A adds "a" and 0xFF adds "ff".
                    sb.append(Integer.toHexString(buffer[i] & 0xff));
                }
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        } finally {
            FileUtil.closeInputStream(raf);
        }
    }
}
