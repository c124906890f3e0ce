package com.b2b.impm;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every snackbar the app shows reachable until the next test. SnackbarManager holds a
 * snackbar that waits behind the one on screen by a weak reference only, and the app keeps none
 * (Snackbar.make(...).show()), so a garbage collection while the one before animates out drops it
 * and it never shows. The tests' JVM collects often enough for that to fail a wait now and then.
 */
@Implements(value = BaseTransientBottomBar.class, isInAndroidSdk = false)
public class ShadowBaseTransientBottomBar {

    static final List<BaseTransientBottomBar<?>> SHOWN = new ArrayList<>();

    @RealObject
    private BaseTransientBottomBar<?> realBar;

    @Implementation
    protected void show() {
        SHOWN.add(realBar);
        reflector(BarReflector.class, realBar).show();
    }

    @ForType(BaseTransientBottomBar.class)
    interface BarReflector {
        @Direct
        void show();
    }
}
