package com.solteno.launcher3;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import unnamed.TinyDB;

/**
 * The home screen activity, where the app starts. It shows the left page of widgets and passes
 * its resume and dark mode changes on to the page's widgets.
 */
public class Launcher extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    public TinyDB tinyDB;
    public DeviceProfile deviceProfile;
    public int screenHeight;
    public CustomContentView customContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(this);
        deviceProfile = new DeviceProfile(this);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        customContentView = new CustomContentView(this, null);
        setContentView(customContentView);
        tinyDB.preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        customContentView.getCallBack().onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("dark_mode".equals(key)) {
            customContentView.getCallBack().onDarkModeChanged(prefs.getBoolean(key, false));
        }
    }

    public TinyDB getTinyDB() {
        return tinyDB;
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }

    public interface LauncherCallback {
        void onResume();

        void onDarkModeChanged(boolean enabled);
    }
}
