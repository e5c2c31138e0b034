/*
 * Launches the app from WelcomeAct through AppRunner against the stub server, and prints the
 * server URL and the class of the screen reached. A PNG of that screen is written only when
 * Robolectric's configured graphics mode is NATIVE; otherwise just the class name is reported.
 */
package com.mitera.waterdrop;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/** The start command: launches the app from its launcher and prints the screen reached; under native graphics it also saves it as a PNG. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        System.out.println("server: " + AppRunner.SERVER.baseUrl());
        Activity screen = AppRunner.launch();
        System.out.println("screen reached: " + screen.getClass().getName());
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            System.out.println("picture: " + AppRunner.screenshot(screen));
        }
    }
}
