package com.solteno.launcher3;

import android.content.Context;

import com.solteno.ioslauncher.R;

public class DeviceProfile {

    public final int horizontalMargin;

    public DeviceProfile(Context context) {
        horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.horizontal_margin);
    }
}
