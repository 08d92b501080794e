/*
 * Application subclass that publishes itself through a static field, initializes Fresco before any
 * activity runs, and keeps a list of the activities passed to addActivity.
 */
package com.torsaza.mingyida.utils;

import android.app.Activity;
import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的 Application：初始化 Fresco，并记录打开过的 Activity
 */
public class SysApplication extends Application {
    private static SysApplication instance;
    private List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        Fresco.initialize(this);
    }

    public static SysApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }
}
