// Stand-in for cocos2d-x: engine helpers (no native engine to tear down here).
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    /**
     * Does nothing here; in cocos2d-x it kills the app's process.
     */
    public static void terminateProcess() {
    }
}
