/*
 * String cache with one UTF-8 file per key in the ACache folder under the app cache directory.
 * Each get call makes a new instance over that same folder, so all instances see each other's
 * writes; I/O errors are printed and swallowed, which makes a failed put silent and a failed read
 * return null.
 */
package com.torsaza.mingyida.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 简单的字符串缓存：每个 key 一个文件，放在应用缓存目录的 ACache 文件夹下，应用重启后仍在
 */
public class ACache {
    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    public void put(String key, String value) {
        // The key is used as the file name unchanged, so it must be a legal file name; a null
        // value throws NullPointerException, which the IOException catch does not take.
        try (OutputStream out = new FileOutputStream(new File(cacheDir, key))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 没有该 key 时返回 null */
    public String getAsString(String key) {
        File file = new File(cacheDir, key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // Bytes are collected whole and decoded once, so a multi-byte character split across
            // two 1024-byte reads still decodes correctly.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        new File(cacheDir, key).delete();
    }

    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
