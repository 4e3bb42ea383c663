package unnamed;

import android.content.res.Configuration;
import android.os.LocaleList;

public final class ConfigurationUtils {

    public static LocaleList getLocales(Configuration config) {
        return config.getLocales();
    }
}
