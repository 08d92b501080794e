/*
 * Holds the service names, two full endpoints and an encryption switch used across the app, plus a
 * thin info-logging wrapper; the switch is a plain mutable static that any code, tests included,
 * may flip.
 */
package com.torsaza.mingyida.utils;

import android.util.Log;

/**
 * 常量：接口服务名、地址，以及日志方法
 */
public class ConstansUtils {
    /**
     * These are compile-time constants, so their values are copied into every class that uses
     * them; changing one needs those classes rebuilt.
     */
    public static final String LOGIN_SERVICE = "App.DoctorApp.Login";
    public static final String INFO_SERVICE = "App.DoctorApp.Info";
    public static final String INFLUENCE_SERVICE = "App.DoctorApp.Influence";
    public static final String FANS_SERVICE = "App.DoctorApp.FansList";
    public static final String ARTICLE_LIST_SERVICE = "App.DoctorApp.ArticleList";
    public static final String HOT_QUESTION_SERVICE = "App.DoctorApp.HotQuestion";
    public static final String TOPIC_LIST_SERVICE = "App.DoctorApp.TopicList";
    public static final String TOPIC_DETAIL_LIST_SERVICE = "App.DoctorApp.TopicQuestionList";
    public static final String ACCOUNT_DETAIL_SERVICE = "App.DoctorApp.AccountDetail";
    public static final String QUESTION_SERVICE = "App.DoctorApp.Question";
    public static final String TOKEN_SERVICE = "App.DoctorApp.Token";

    /** 提交语音回答 */
    public static final String SUBMIT = "https://api.clinic-host.example/answer/submit";
    /** 回答音频不是完整地址时的前缀 */
    public static final String AUDIO_REMOTE = "http://media.example/public/audio/";

    /** 录音文件是否加密（开启时上传转码的是密文） */
    public static boolean isEncrypt = false;

    /**
     * Always logs at info level under the given tag; nothing here filters by build type.
     */
    public static void setLogI(String tag, String msg) {
        Log.i(tag, msg);
    }
}
