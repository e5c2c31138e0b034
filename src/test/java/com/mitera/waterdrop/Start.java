package com.mitera.waterdrop;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command: launches the app from its launcher, prints the screen reached and saves it as a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + AppRunner.SERVER.baseUrl());
        Activity screen = AppRunner.launch();
        System.out.println("screen reached: " + screen.getClass().getName() + " -> " + AppRunner.screenshot(screen));
    }
}
