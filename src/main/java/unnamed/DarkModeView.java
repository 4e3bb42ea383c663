package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.widget.Switch;

import com.solteno.ioslauncher.R;

/**
 * The dark mode toggle: a tap stores "dark_mode", and setDarkMode shows the state.
 */
public class DarkModeView extends Switch {

    public DarkModeView(Context context) {
        super(context);
        setText(R.string.dark_mode);
        setTextColor(Color.WHITE);
        setOnClickListener(v -> new TinyDB(context).preferences.edit().putBoolean("dark_mode", isChecked()).apply());
    }

    public void setDarkMode(boolean enabled, boolean animate) {
        setChecked(enabled);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
