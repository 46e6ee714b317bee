/*
 * Stand-in for the cocos2d-x engine's activity, which sets up the GL view and drives the
 * game's native library. The engine is not rebuilt here: a plain Activity, nothing more.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
