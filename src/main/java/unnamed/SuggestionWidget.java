package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.solteno.ioslauncher.R;

import java.util.List;

/**
 * Up to four launchable apps, icon and label; a tap starts the app.
 */
public class SuggestionWidget extends CardWidget {

    public SuggestionWidget(Context context) {
        super(context, R.string.widget_suggestion);
    }

    @Override
    public void onResume() {
        clear();
        PackageManager packageManager = getContext().getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(main, 0);
        for (ResolveInfo app : apps.subList(0, Math.min(4, apps.size()))) {
            Intent launch = new Intent(main).setClassName(app.activityInfo.packageName, app.activityInfo.name)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            TextView line = addLine(app.loadLabel(packageManager));
            setIcon(line, app.loadIcon(packageManager));
            line.setOnClickListener(v -> getContext().startActivity(launch));
        }
    }
}
