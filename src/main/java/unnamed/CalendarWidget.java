package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.solteno.ioslauncher.R;

/**
 * Today's weekday and date.
 */
public class CalendarWidget extends CardWidget {

    public CalendarWidget(Context context) {
        super(context, R.string.widget_calendar);
    }

    @Override
    public void onResume() {
        clear();
        long now = System.currentTimeMillis();
        addLine(DateFormat.format("EEEE", now));
        addLine(DateUtils.formatDateTime(getContext(), now, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
    }
}
