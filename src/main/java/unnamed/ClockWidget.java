package unnamed;

import android.content.Context;
import android.widget.TextClock;

import com.solteno.ioslauncher.R;

/**
 * The current time; TextClock keeps it current.
 */
public class ClockWidget extends CardWidget {

    public ClockWidget(Context context) {
        super(context, R.string.widget_clock);
    }

    @Override
    public void onResume() {
        clear();
        addLine(new TextClock(getContext())).setTextSize(32);
    }
}
