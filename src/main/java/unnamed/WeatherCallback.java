package unnamed;

import com.solteno.launcher3.weather.model.WeatherInfo;
import com.solteno.launcher3.weather.network.YahooWeather;

public interface WeatherCallback {
    void onWeatherReceived(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType);
}
