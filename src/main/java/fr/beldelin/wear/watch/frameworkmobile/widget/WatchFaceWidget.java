package fr.beldelin.wear.watch.frameworkmobile.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

/**
 * The home-screen widget: UpdateWidgetService draws the face into it.
 */
public class WatchFaceWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Bundle options = appWidgetIds.length > 0 ? appWidgetManager.getAppWidgetOptions(appWidgetIds[0]) : new Bundle();
        startService(context, UpdateWidgetService.getWidgetDrawAction(), options);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        startService(context, UpdateWidgetService.getWidgetResizeAction(), newOptions);
    }

    /**
     * The face is square: its size (dp) is the smaller of the widget's largest width and height.
     */
    static int getSize(Bundle options) {
        return Math.min(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
    }

    /**
     * Asks UpdateWidgetService to act (draw, weather...) when the home screen holds the widget.
     */
    public static void notifyService(Context context, String action) {
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WatchFaceWidget.class)).length > 0) {
            ContextCompat.startForegroundService(context, new Intent(context, UpdateWidgetService.class).setAction(action));
        }
    }

    private static void startService(Context context, String action, Bundle options) {
        Intent intent = new Intent(context, UpdateWidgetService.class);
        intent.setAction(action);
        intent.putExtra(UpdateWidgetService.WIDGET_MAX_SIZE_EXTRA, getSize(options));
        ContextCompat.startForegroundService(context, intent);
    }
}
