package unnamed;

public interface WidgetListener {
    void onResume();

    void onDarkModeChanged(boolean enabled);
}
