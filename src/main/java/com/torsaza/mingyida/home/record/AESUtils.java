/*
 * Encrypts and decrypts whole files with AES, deriving the cipher key from a string by hashing it.
 * installKey creates a random per-install key on first use and returns it as text, the kind of
 * string that Encrypt and Decrypt take. Encrypt overwrites the file in place. Decrypt leaves its
 * input untouched and writes the plaintext to a sibling path ending in ".dec". Each file is read
 * fully into memory before processing.
 */
package com.torsaza.mingyida.home.record;

import android.util.Base64;

import com.torsaza.mingyida.utils.SysApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 录音文件的 AES 加解密（密钥取字符串 SHA-256 的前 16 字节）
 */
public class AESUtils {

    /** 本次安装独有的密钥：首次使用时随机生成，存在应用私有目录 */
    public static synchronized String installKey() throws IOException {
        // The method is synchronized so two concurrent first calls cannot both generate and write
        // a key.
        File file = new File(SysApplication.getInstance().getFilesDir(), "record.key");
        if (!file.exists()) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            // Stored as Base64 text, so the key is a printable string; 16 random bytes become 24
            // characters.
            write(file.getPath(), Base64.encode(key, Base64.NO_WRAP));
        }
        // Later calls skip generation and return the same stored text.
        return new String(read(file.getPath()), "UTF-8");
    }

    /** 原地加密文件 */
    public static void Encrypt(String path, String key) throws Exception {
        // The file is overwritten only after doFinal returns, so a failed encryption leaves it as
        // it was. PKCS5 padding rounds up to whole 16-byte blocks, so a 20-byte file becomes 32
        // bytes.
        byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(read(path));
        write(path, data);
    }

    /** 解密到同目录下的副本，返回副本路径 */
    public static String Decrypt(String path, String key) throws Exception {
        byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(read(path));
        // A second decryption of the same file overwrites the earlier .dec copy.
        String outPath = path + ".dec";
        write(outPath, data);
        return outPath;
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // A 16-byte key selects AES-128.
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"));
        return cipher;
    }

    private static byte[] read(String path) throws IOException {
        try (InputStream in = new FileInputStream(new File(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    private static void write(String path, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
