/*
 * Builds a launcher page that shows a vertical list of widgets, picked from a saved preference,
 * followed by a dark-mode view and a status text. The constructor inflates the layout, sizes the
 * overscroll area to the screen height and calls loadWidgets. loadWidgets turns each saved widget
 * name into a widget view and registers it as a WidgetListener. The callback from getCallBack
 * passes resume and dark-mode events on to those listeners, while onSharedPreferenceChanged keeps
 * the dark-mode view and status text colour in step with their preferences.
 */
package com.solteno.launcher3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solteno.ioslauncher.R;
import com.solteno.launcher3.util.overscroll.OverScrollLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import unnamed.CalendarWidget;
import unnamed.StatusTextView;
import unnamed.BatteryWidget;
import unnamed.ClockWidget;
import unnamed.TinyDB;
import unnamed.ListUtils;
import unnamed.WidgetListener;
import unnamed.DarkModeView;
import unnamed.SuggestionWidget;
import unnamed.WeatherWidget;
import unnamed.FavoriteWidget;

public class CustomContentView extends FrameLayout implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

	public static final int INITIAL_STATE = 0;
	public DarkModeView darkModeView;
	/**
	 * Filled by loadWidgets with each widget view it adds; the callback below walks this set to
	 * pass events on.
	 */
	public final HashSet<WidgetListener> widgetListeners = new HashSet<>();
	/**
	 * Used in this order when no saved list exists or reading it throws.
	 */
	public final ArrayList<String> defaultWidgets = new ArrayList<>(Arrays.asList("widget_weather", "widget_favorite", "widget_suggestion"));

	/**
	 * Handed out by getCallBack; each event goes to every widget currently in widgetListeners.
	 */
	public final Launcher.LauncherCallback callback = new Launcher.LauncherCallback() {
		@Override
		public void onResume() {
			if (!widgetListeners.isEmpty()) {
				for (WidgetListener listener : widgetListeners) {
					listener.onResume();
				}
			}
		}

		public void onDarkModeChanged(boolean enabled) {
			if (!widgetListeners.isEmpty()) {
				for (WidgetListener listener : widgetListeners) {
					listener.onDarkModeChanged(enabled);
				}
			}
		}
	};
	public Context context;
	public Launcher launcher;
	public TinyDB tinyDB;
	public LinearLayout widgetContainer;
	public ConstraintLayout searchPage;
	public StatusTextView statusTextView;

	public CustomContentView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;

		// Only a Launcher context provides tinyDB. Registering here makes later writes to the
		// dark_mode or icon_text_color preferences reach onSharedPreferenceChanged.
		if (context instanceof Launcher) {
			launcher = (Launcher) context;
			tinyDB = launcher.getTinyDB();
			tinyDB.preferences.registerOnSharedPreferenceChangeListener(this);
		}

		setX(0.0F);
		setY(0.0F);
		setTranslationX(0.0F);
		setTranslationY(0.0F);
		// The view is padded left and right by twice the device profile's horizontal margin, e.g.
		// a margin of 16 px gives 32 px on each side. This line reads launcher, so the view is
		// expected inside a Launcher.
		int horizontalMargin = launcher.getDeviceProfile().horizontalMargin;
		final int padding = horizontalMargin * 2;
		setPadding(padding, 0, padding, 0);

		// With attachToRoot set to true, the layout's children become children of this view, so
		// the findViewById calls below can find them.
		LayoutInflater.from(this.context).inflate(R.layout.layout_custom_content, this, true);
		widgetContainer = findViewById(R.id.list_widget);
		searchPage = findViewById(R.id.search_view_left_page);
		// Created before loadWidgets runs, because loadWidgets adds it to the container.
		statusTextView = new StatusTextView(this.context);

		final OverScrollLayout overScrollLayout = findViewById(R.id.overscroll_layout);
		overScrollLayout.getLayoutParams().height = launcher.screenHeight;
        loadWidgets();
        searchPage.setOnClickListener(this);
	}

	/**
	 * The outer try logs any failure instead of letting it escape the constructor. The container
	 * always ends with the chosen widgets, then the dark-mode view, then the status text.
	 */
	public final void loadWidgets() {
		try {
			ArrayList<String> widgets;
			try {
				// The chosen widgets are stored as one string joined by a separator
				String savedWidgets = tinyDB.preferences.getString("list_choose_widget", null);
				if (savedWidgets != null) {
					// For example, a saved string of two widget names joined by the separator
					// gives a two-element list.
					widgets = new ArrayList<>(Arrays.asList(TextUtils.split(savedWidgets, "‚‗‚")));
				} else {
					// widgets then refers to defaultWidgets itself, not a copy, so changes made to
					// widgets below also change that list.
					widgets = defaultWidgets;
				}
			} catch (Throwable e) {
				widgets = defaultWidgets;
			}
			ListUtils.sanitize(widgets);

			if (widgetContainer != null) {
				int viewType, count;
				LinearLayout.LayoutParams layoutParams;
				ConstraintLayout view;
				// Clears earlier widgets so that a second call does not stack duplicates.
				widgetContainer.removeAllViewsInLayout();

				if (widgets != null) {
					layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// One params object, with equal top and bottom margins from a dimension
					// resource, is shared by every widget view.
					layoutParams.topMargin = layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.widget_margin_top_bottom);
					count = 0;
					for (String widget : widgets) {
                        // Reset on each pass so that a null or unknown name cannot re-add the view
                        // from the previous pass.
                        view = null;
						if (widget != null) {
                            // Names map first to a type index and then to a view. An unknown name
                            // gets -1, matches no case below, and is skipped.
                            switch (widget) {
                                case "widget_weather":
                                    viewType = 0;
                                    break;
                                case "widget_favorite":
                                    viewType = 1;
                                    break;
                                case "widget_suggestion":
                                    viewType = 2;
                                    break;
                                case "widget_calendar":
                                    viewType = 3;
                                    break;
                                case "widget_clock":
                                    viewType = 4;
                                    break;
                                case "widget_battery":
                                    viewType = 5;
                                    break;
                                default:
                                    viewType = -1;
                                    break;
                            }
							switch (viewType) {
								case 0:
									view = new WeatherWidget(context);
									view.setId(R.id.weather_content);
									break;
								case 1:
									view = new FavoriteWidget(context);
									view.setId(R.id.favorite_content);
									break;
								case 2:
									view = new SuggestionWidget(context);
									view.setId(R.id.suggestion_content);
									break;
								case 3:
									view = new CalendarWidget(context);
									view.setId(R.id.calendar_content);
									break;
                                case 4:
                                    view = new ClockWidget(context);
                                    view.setId(R.id.clock_content);
                                    break;
                                case 5:
                                    view = new BatteryWidget(context);
                                    view.setId(R.id.battery_content);
                                    break;
							}
						}
						if (view != null) {
							widgetContainer.addView(view, count, layoutParams);
							// The cast needs every widget class above to implement WidgetListener.
							widgetListeners.add((WidgetListener) view);
							// count advances only for an added view, so it stays a valid index.
							++count;
						}
					}
				}

				// The initial state comes from the dark_mode preference, default false, with false
				// as the second argument. Preference changes later pass true.
				darkModeView = new DarkModeView(this.context);
				darkModeView.setDarkMode(tinyDB.preferences.getBoolean("dark_mode", false), false);
				widgetContainer.addView(darkModeView);

				// Text colour defaults to white when the preference is unset.
				statusTextView.setTextColor(tinyDB.preferences.getInt("icon_text_color", Color.WHITE));
				widgetContainer.addView(statusTextView);
			}
		} catch (Throwable e) {
			Log.e("CustomContentView", "Widget list", e);
		}
	}

	public Launcher.LauncherCallback getCallBack() {
		return callback;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any of the three search ids starts a search; the constructor sets this listener only on
		// the search page.
		if (id == R.id.ic_search || id == R.id.search_box || id == R.id.search_view_left_page) {
			final Activity activity = (Activity) context;
			// Opens the system search with an empty query, no text selected, no extra app data and
			// global search on.
			activity.startSearch("", false, null, true);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// A null key or prefs is ignored, as is any key other than the two below.
		if (prefs != null && key != null) {
			switch (key) {
				case "dark_mode":
					// darkModeView stays null until loadWidgets reaches it, which it does only
					// when widgetContainer exists.
					if (darkModeView != null) {
						darkModeView.setDarkMode(prefs.getBoolean(key, false), true);
					}
					break;
				case "icon_text_color":
					statusTextView.setTextColor(prefs.getInt(key, Color.WHITE));
					break;
			}
		}
	}
}
