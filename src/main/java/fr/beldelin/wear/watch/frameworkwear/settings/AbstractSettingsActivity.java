package fr.beldelin.wear.watch.frameworkwear.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.android.gms.wearable.DataMap;

import java.util.ArrayList;

import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

/**
 * A settings screen of the watch: fetches the face's config, hands it to onFetched, then shows the
 * items given to setData as rows, in their order; a disabled item shows locked.
 */
public abstract class AbstractSettingsActivity extends Activity {

    private LinearLayout mRows;

    protected abstract void onFetched(DataMap dataMap);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRows = new LinearLayout(this);
        mRows.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(mRows);
        setContentView(scroll);
        WatchFaceUtil.fetchConfigDataMap(this, AbstractWearApplication.getInstance().getFeaturePath(), this::onFetched);
    }

    protected void setData(ArrayList<ConfigData.ConfigItemType> items) {
        mRows.removeAllViews();
        for (ConfigData.ConfigItemType item : items) {
            View row = item.createView(this);
            Utils.setUnlocked(row, item.mEnabled);
            mRows.addView(row);
        }
    }
}
