/*
 * Application built on MultiDexApplication; its onCreate adds nothing beyond the superclass.
 */
package com.platform.main;

import androidx.multidex.MultiDexApplication;

public class MiApplication extends MultiDexApplication {
    public void onCreate() {
        super.onCreate();
    }

}
