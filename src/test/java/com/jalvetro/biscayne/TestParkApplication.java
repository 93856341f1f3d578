package com.jalvetro.biscayne;

import com.facebook.soloader.SoLoader;

/** Robolectric runs on the JVM, where no native libraries are unpacked: SoLoader is told so before Fresco starts. */
public class TestParkApplication extends ParkApplication {
    @Override
    public void onCreate() {
        // This must come before super.onCreate(), which starts Fresco.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
