package com.solteno.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.stream.Collectors.toList;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;
import android.widget.TextView;

import com.solteno.ioslauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.IntStream;

import unnamed.BatteryWidget;
import unnamed.CalendarWidget;
import unnamed.ClockWidget;
import unnamed.DarkModeView;
import unnamed.FavoriteWidget;
import unnamed.StatusTextView;
import unnamed.SuggestionWidget;
import unnamed.TinyDB;
import unnamed.WeatherWidget;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private final SharedPreferences preferences = new TinyDB(RuntimeEnvironment.getApplication()).preferences;

    public static class SearchLauncher extends Launcher {
        String query;

        @Override
        public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
            query = initialQuery;
        }
    }

    @Test
    public void showsTheDefaultsThenTheToggleAndStatusAndTapOnSearchStartsSearch() {
        SearchLauncher launcher = Robolectric.buildActivity(SearchLauncher.class).setup().get();
        assertEquals(List.of(WeatherWidget.class, FavoriteWidget.class, SuggestionWidget.class, DarkModeView.class,
                StatusTextView.class), classes(launcher));
        assertTrue(text(widget(launcher, 1)).contains(launcher.getString(R.string.no_favorites)));
        assertTrue(text(widget(launcher, 2)).contains(launcher.getString(R.string.app_name)));

        launcher.findViewById(R.id.search_view_left_page).performClick();
        assertEquals("", launcher.query);
    }

    @Test
    public void showsSavedWidgetsOnceInSavedOrderWithTheirContent() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        preferences.edit().putString("list_choose_widget", String.join("‚‗‚", "widget_clock", " ",
                "widget_unknown", "widget_battery", "widget_clock", "widget_calendar")).apply();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertEquals(List.of(ClockWidget.class, BatteryWidget.class, CalendarWidget.class, DarkModeView.class,
                StatusTextView.class), classes(launcher));
        assertTrue(((ViewGroup) widget(launcher, 0).getChildAt(0)).getChildAt(1) instanceof TextClock);
        assertTrue(text(widget(launcher, 1)).contains("42%"));
        assertTrue(text(widget(launcher, 2)).contains(DateFormat.format("EEEE", System.currentTimeMillis())));
    }

    @Test
    public void toggleAndSettingsReachTheToggleStatusAndWidgets() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        DarkModeView toggle = launcher.customContentView.darkModeView;
        TextView title = (TextView) ((ViewGroup) widget(launcher, 0).getChildAt(0)).getChildAt(0);
        assertEquals(Color.BLACK, title.getCurrentTextColor());

        toggle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences.getBoolean("dark_mode", false) && toggle.isChecked());
        assertEquals(Color.WHITE, title.getCurrentTextColor());

        preferences.edit().putBoolean("dark_mode", false).putInt("icon_text_color", Color.YELLOW).apply();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(toggle.isChecked());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals(Color.YELLOW, launcher.customContentView.statusTextView.getCurrentTextColor());
    }

    @Test
    public void resumeRefreshesTheWidgets() {
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        preferences.edit().putString("city", "Hanoi").apply();
        assertFalse(text(widget(controller.get(), 0)).contains("Hanoi"));
        controller.pause().resume();
        assertTrue(text(widget(controller.get(), 0)).contains("Hanoi"));
    }

    private static ViewGroup widget(Launcher launcher, int index) {
        return (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.list_widget)).getChildAt(index);
    }

    private static List<Class<?>> classes(Launcher launcher) {
        ViewGroup page = launcher.findViewById(R.id.list_widget);
        return IntStream.range(0, page.getChildCount()).mapToObj(i -> page.getChildAt(i).getClass()).collect(toList());
    }

    private static String text(View view) {
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append('\n').append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
