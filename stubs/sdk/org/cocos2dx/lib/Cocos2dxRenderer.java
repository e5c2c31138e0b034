// Stand-in for cocos2d-x: the engine's renderer (no native engine here, so it draws nothing).
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
}
