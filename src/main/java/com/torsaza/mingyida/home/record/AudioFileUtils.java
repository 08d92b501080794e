/*
 * Turns file names into absolute paths inside one recording directory. The directory is chosen
 * once, kept in a static field, and created when needed.
 */
package com.torsaza.mingyida.home.record;

import com.torsaza.mingyida.utils.SysApplication;

import java.io.File;

/**
 * 录音文件所在的目录；未设置时用应用私有目录下的 record 文件夹
 */
public class AudioFileUtils {
    private static String rootPath;

    public static void setRootPath(String path) {
        rootPath = path;
    }

    /** 根目录下名为 name 的文件的绝对路径，目录不存在时先创建 */
    public static String getWavFileAbsolutePath(String name) {
        // The default is computed only when no root was set, and it is then kept for later calls.
        if (rootPath == null) {
            rootPath = new File(SysApplication.getInstance().getFilesDir(), "record").getAbsolutePath();
        }
        File dir = new File(rootPath);
        dir.mkdirs();
        return new File(dir, name).getAbsolutePath();
    }
}
