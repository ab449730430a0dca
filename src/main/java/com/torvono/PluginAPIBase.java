package com.torvono;

import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the engine's plugins: each callback does nothing until a plugin overrides it, and back
 * is left unhandled.
 */
public abstract class PluginAPIBase implements PluginAPI {

    public void onCreate(Bundle savedInstanceState) {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {}

    /**
     * False means not handled; the activity finishes only when every plugin returns false.
     */
    public boolean onBackPressed() {
        return false;
    }
}
