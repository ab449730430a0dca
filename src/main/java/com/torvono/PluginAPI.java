package com.torvono;

import android.content.Intent;
import android.os.Bundle;

/**
 * An interface to a Plugin that can be added to a TorvoNo Engine based APK.
 * 
 *
 */
public interface PluginAPI {
    
	

    /**
     * Each method is meant to be forwarded from the host activity's callback of the same name.
     */
    public void onCreate(Bundle savedInstanceState);
    
    public void onSaveInstanceState(Bundle outState);

    public void onStart();
    
    public void onResume(); //called crom Act.onResume

    public void onPause(); //called crom Act.onPause

    public void onStop();

    public void onDestroy();

    public void onActivityResult(int requestCode, int resultCode, Intent intent);
    
    // If onBackPressed returns false we close the App. The reason is to allow Plugin actions to be performed in the onBackPress Event
    public boolean onBackPressed();
    
}
