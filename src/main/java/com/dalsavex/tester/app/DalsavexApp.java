/*
 * Sets up process-wide services when the application starts: the ScreenUtil singleton is
 * initialised with the application, then Timber gets a debug tree.
 */
package com.dalsavex.tester.app;

import android.app.Application;

import com.dalsavex.tester.BuildConfig;
import com.dalsavex.tester.utils.ScreenUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

public class DalsavexApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initScreen();
        initLog();
    }

    private void initScreen() {
        ScreenUtil.getInstance().init(this);
    }

    private void initLog() {
        Timber.plant(new Timber.DebugTree() {

            @Override
            protected boolean isLoggable(@Nullable String tag, int priority) {
                // Logs are emitted only in debug builds, whatever the tag or priority.
                return BuildConfig.DEBUG;
            }

            @Nullable
            @Override
            protected String createStackElementTag(@NotNull StackTraceElement element) {
                // Every log line uses one fixed tag instead of a tag derived from the calling
                // class.
                return "王五-LOG";
            }
        });
    }
}
