/*
 * Application subclass that stores itself as a static singleton in onCreate and initializes the
 * image loader with default settings. It also keeps a static list of open activities, which
 * exipApp finishes before killing its own process.
 */
package com.evtato.hqb.utils.application;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局实例和打开的界面，初始化图片加载
 */
public class MyApp extends Application {

    /**
     * Null until onCreate runs, so getInstance must not be relied on earlier.
     */
    private static MyApp instance;
    /**
     * 已打开的界面，由BaseActivity加入和移除
     */
    public static List<Activity> activities = new ArrayList<>();

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * 关闭所有界面并退出程序
     */
    public static void exipApp() {
        // Iterating a copy keeps the loop valid even if the list is modified while activities
        // finish.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        // Killing the process right after finish means onDestroy of those activities may never
        // run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
