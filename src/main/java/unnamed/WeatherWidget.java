package unnamed;

import android.content.Context;
import android.content.Intent;

import com.solteno.ioslauncher.R;
import com.solteno.launcher3.weather.WeatherActivity;
import com.solteno.launcher3.widget.widgetprovider.service.WeatherService;

/**
 * The cached weather that WeatherService writes; a tap opens the weather screen.
 */
public class WeatherWidget extends CardWidget {

    public WeatherWidget(Context context) {
        super(context, R.string.weather_widget);
        setOnClickListener(v -> context.startActivity(new Intent(context, WeatherActivity.class)));
    }

    @Override
    public void onResume() {
        clear();
        setIcon(addLine(preferences.getString("city", "") + "  " + preferences.getString("current_temp", "")),
                DrawableUtils.getDrawable(getContext(), preferences.getInt("current_drawable_id", R.drawable.ic_sunny)));
        addLine(preferences.getString("weather_state", ""));
        addLine(String.format("H:%s L:%s", preferences.getString("current_temp_high", ""),
                preferences.getString("current_temp_low", "")));
        getContext().startService(new Intent(getContext(), WeatherService.class));
    }
}
