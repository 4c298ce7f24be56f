package com.bellerex;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;
import standin.MixinHost;

/** Installs the stand-in host's Mixin service before any test class loads, as the start does. */
public class MixinSession implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            // A net.minecraft class loaded before this stays unwoven, and repeat calls do nothing.
            MixinHost.install("bellerex.mixins.json");
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
