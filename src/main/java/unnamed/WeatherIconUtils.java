package unnamed;

import com.solteno.ioslauncher.R;

/**
 * Groups the weather API's condition codes (0 to 47) into the app's weather icons.
 */
public final class WeatherIconUtils {

    public static int getIconResource(int code) {
        if (code <= 4 || (code >= 37 && code <= 39) || code == 45 || code == 47) {
            return R.drawable.ic_thunder;
        }
        if ((code >= 5 && code <= 7) || (code >= 13 && code <= 18) || (code >= 41 && code <= 43) || code == 46) {
            return R.drawable.ic_snow;
        }
        if ((code >= 8 && code <= 12) || code == 35 || code == 40) {
            return R.drawable.ic_rain;
        }
        if ((code >= 19 && code <= 22) || (code >= 26 && code <= 30) || code == 44) {
            return R.drawable.ic_cloudy;
        }
        return R.drawable.ic_sunny;
    }
}
