package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.solteno.launcher3.widget.widgetprovider.service.BatteryService;

/**
 * Keeps BatteryService's level as a percentage and redraws the widget when it changes.
 */
public class BatteryChangedReceiver extends BroadcastReceiver {

    public final BatteryService service;

    public BatteryChangedReceiver(BatteryService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        service.batteryLevel = level * 100 / scale;
        if (service.batteryLevel != service.lastLevel) {
            service.lastLevel = service.batteryLevel;
            service.onStartCommand(intent, 0, 0);
        }
    }
}
