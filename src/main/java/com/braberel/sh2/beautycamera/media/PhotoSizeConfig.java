/*
 * Stores integer settings in the private preferences file beauty_camera_setting and notifies one
 * SettingsChangeListener when any key there changes.
 */
package com.braberel.sh2.beautycamera.media;

import android.content.Context;
import android.content.SharedPreferences;

public class PhotoSizeConfig
        implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private Context context = null;
    private SharedPreferences preferences = null;
    private SettingsChangeListener changeListener;
    
    public PhotoSizeConfig(final Context context){
        super();
        this.context = context;
        this.preferences = context.getSharedPreferences("beauty_camera_setting", Context.MODE_PRIVATE);
        // The preferences hold only a weak reference to a registered listener, so this object must
        // stay referenced elsewhere to keep receiving changes.
        this.preferences.registerOnSharedPreferenceChangeListener(this);
    }
    
    public int getSettingInt(final String key){
        // Missing keys read as 0.
        return this.preferences.getInt(key, 0);
    }
    
    public void putSettingInt(final String key, final int value){
        this.preferences.edit().putInt(key, value).commit();
    }
    public void setChangeListener(final SettingsChangeListener changeListener) {
        this.changeListener = changeListener;
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change triggers the listener, which is not told which key changed.
        if(this.changeListener != null){
            this.changeListener.onSettingsChanged();
        }
    }
}
