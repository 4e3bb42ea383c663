package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solteno.ioslauncher.R;

/**
 * A card on the left page: a title over lines of content, light or dark by "dark_mode". The
 * content is filled on each resume, which follows the launcher's create.
 */
public abstract class CardWidget extends ConstraintLayout implements WidgetListener {

    public final SharedPreferences preferences;
    public final LinearLayout column;
    public int textColor;

    public CardWidget(Context context, int titleId) {
        super(context);
        preferences = new TinyDB(context).preferences;
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.horizontal_margin);
        column.setPadding(padding, padding, padding, padding);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        onDarkModeChanged(preferences.getBoolean("dark_mode", false));
        addLine(context.getString(titleId));
    }

    /** Removes the lines below the title. */
    public void clear() {
        column.removeViews(1, column.getChildCount() - 1);
    }

    public TextView addLine(CharSequence text) {
        TextView line = new TextView(getContext());
        line.setText(text);
        return addLine(line);
    }

    public TextView addLine(TextView line) {
        line.setTextColor(textColor);
        column.addView(line);
        return line;
    }

    public void setIcon(TextView line, Drawable icon) {
        int size = getResources().getDimensionPixelSize(R.dimen.widget_icon_size);
        icon.setBounds(0, 0, size, size);
        line.setCompoundDrawablesRelative(icon, null, null, null);
    }

    @Override
    public void onDarkModeChanged(boolean enabled) {
        setBackgroundResource(enabled ? R.drawable.card_dark : R.drawable.card_light);
        textColor = enabled ? Color.WHITE : Color.BLACK;
        for (int i = 0; i < column.getChildCount(); i++) {
            View child = column.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
            }
        }
    }
}
