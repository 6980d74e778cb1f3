package com.fenvonor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start: launches MainActivity under Robolectric as Android does and, playing the JavaScript,
 * lists what React Native got and caches a grip reading, then reads today's readings back.
 * Run only when named: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        JsSide js = new JsSide();
        System.out.println("main component: " + js.activity.getMainComponentName());
        System.out.println("native modules: " + js.host.getNativeModules().keySet());
        System.out.println("view managers: " + js.host.getViewManagers().keySet());

        js.call("CacheGripModel", "cacheGrip", 12.5);
        Thread.sleep(500);
        System.out.println("getCacheGrip(0, \"\") -> " + Arrays.toString(js.callback("CacheGripModel", "getCacheGrip", 0, "")));
    }
}
