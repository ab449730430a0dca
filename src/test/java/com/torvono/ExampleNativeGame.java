package com.torvono;

/** An example NativeActivity game on the engine: it loads the engine stand-in, and nothing more. */
public class ExampleNativeGame extends TorvoNoEngineNativeActivity {
    static {
        // Loaded in the static block, so the library is in place before any of the class's native
        // methods are called.
        System.loadLibrary("_mini_dash_ndk");
    }
}
