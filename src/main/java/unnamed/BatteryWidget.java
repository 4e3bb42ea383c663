package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.solteno.ioslauncher.R;

/**
 * The phone's battery level and whether it is charging, from the sticky ACTION_BATTERY_CHANGED.
 */
public class BatteryWidget extends CardWidget {

    public BatteryWidget(Context context) {
        super(context, R.string.battery_widget);
    }

    @Override
    public void onResume() {
        clear();
        Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            addLine(getContext().getString(status == BatteryManager.BATTERY_STATUS_CHARGING
                    ? R.string.battery_charging : R.string.battery_level, level));
        }
    }
}
