/*
 * Hashes a file with MD5 by streaming it through a MessageDigest and renders the 16-byte digest as
 * hex text.
 */
package com.evtato.hqb.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件的MD5值，用于校验下载的安装包
 */
public class MD5Util {

    /**
     * 返回文件MD5的32位小写十六进制串，文件读不出时返回""
     */
    public static String md5file(String path) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int len;
            // Reading in 8 KB chunks keeps memory use flat for large files.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Masking with 0xff turns a negative byte into 0–255, so each byte gives exactly
                // two hex digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (IOException e) {
            // A missing file arrives here as FileNotFoundException, which is a subclass of
            // IOException.
            return "";
        } catch (NoSuchAlgorithmException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
