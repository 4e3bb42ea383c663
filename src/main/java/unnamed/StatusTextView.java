package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.solteno.ioslauncher.R;

/**
 * One centred line of status text below the page's widgets.
 */
public class StatusTextView extends TextView {

    public StatusTextView(Context context) {
        super(context);
        setText(R.string.status_text);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }
}
