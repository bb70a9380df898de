/*
 * Builds the rows of a watch-side settings screen, with one item class for each kind of control.
 * Each item is given the fetched config DataMap and a key when it is constructed. createView reads
 * the key's current int from that map, or the item's default, and wires the control so that a user
 * change calls save. save wraps the single key in a new DataMap and passes it to
 * WatchFaceUtil.overwriteKeysInConfigDataMap at the application's feature path, which fetches the
 * stored config, merges the key in and puts the whole item back. The button and text items only
 * build views and never call save themselves.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import static fr.beldelin.wear.watch.framework.utils.Utils.dp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;

import fr.beldelin.wear.watch.framework.BaseConfig;
import fr.beldelin.wear.watch.framework.utils.Utils;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.utils.WatchFaceUtil;

/**
 * The items of a settings screen. A row shows the value of its key in the fetched config, else its
 * default; a change writes that key into the config data item.
 */
public class ConfigData {

    /**
     * Base of the items; a disabled one shows locked.
     */
    public abstract static class ConfigItemType {
        final boolean mEnabled;
        final String mKey;
        /**
         * The config as it was fetched when the screen was built; createView reads each row's
         * starting value from it, while save writes through WatchFaceUtil rather than into this
         * map.
         */
        final DataMap mDataMap;

        ConfigItemType(boolean enabled, String key, DataMap dataMap) {
            mEnabled = enabled;
            mKey = key;
            mDataMap = dataMap;
        }

        /**
         * Builds a new view on each call; listeners capture the Context so they can pass it to
         * save.
         */
        abstract View createView(Context context);

        /** A row: its title, then its control (null for none). */
        static LinearLayout row(Context context, int titleRes, View control) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            // Uses the same 16/8 padding as HelperConfigItem's text, so titles and help text line
            // up.
            row.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
            TextView title = new TextView(context);
            title.setText(titleRes);
            title.setTextColor(Color.BLACK);
            title.setTextSize(15);
            row.addView(title);
            // A null control gives a title-only row, which RowButtonConfigItem uses as a tappable
            // row.
            if (control != null) {
                row.addView(control);
            }
            return row;
        }

        /**
         * Read-modify-write: only mKey is sent, and WatchFaceUtil fetches the stored config item,
         * merges this one key over it and puts it back, so other keys keep their stored values.
         * The callback is null, so nothing here waits for the write. The value is the raw int the
         * item chose: a colour, a position or widget type, or 1/0.
         */
        void save(Context context, int value) {
            DataMap keys = new DataMap();
            keys.putInt(mKey, value);
            WatchFaceUtil.overwriteKeysInConfigDataMap(context, AbstractWearApplication.getInstance().getFeaturePath(), keys, null);
        }
    }

    /**
     * A colour picked from the colours of an array.
     */
    public static class ColorConfigItem extends ConfigItemType {
        private final int mDefaultColor;
        private final int mColorsRes;
        private final int mTitleRes;

        public ColorConfigItem(boolean enabled, String key, DataMap dataMap, int defaultColor, int colorsArrayRes, int titleRes) {
            super(enabled, key, dataMap);
            mDefaultColor = defaultColor;
            mColorsRes = colorsArrayRes;
            mTitleRes = titleRes;
        }

        @Override
        View createView(Context context) {
            LinearLayout swatches = new LinearLayout(context);
            // The array holds colour ints, and the saved value is the colour itself, not its
            // index, so the current selection is found by comparing colours.
            int[] colors = context.getResources().getIntArray(mColorsRes);
            // Uses mDefaultColor when the config has no such key.
            int value = mDataMap.getInt(mKey, mDefaultColor);
            for (int i = 0; i < colors.length; i++) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(colors[i]);
                circle.setStroke(dp(context, 1), Color.GRAY);
                View swatch = new View(context);
                swatch.setBackground(circle);
                // A final copy, so each lambda captures its own swatch's index rather than the
                // loop variable.
                final int index = i;
                // A tap passes the index to Utils.select and saves that colour; for example,
                // tapping the third swatch saves colors[2].
                swatch.setOnClickListener(v -> {
                    Utils.select(swatches, index);
                    save(context, colors[index]);
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36));
                params.setMargins(dp(context, 2), dp(context, 2), dp(context, 2), dp(context, 2));
                swatches.addView(swatch, params);
                // Runs after addView, so the swatch at i is already a child of swatches when
                // Utils.select receives i. When the stored colour is not in the array, no swatch
                // matches and select is never called.
                if (colors[i] == value) {
                    Utils.select(swatches, i);
                }
            }
            // Each swatch is 36dp plus 2dp margins on both sides, so 40dp wide; the scroller lets
            // a long palette run past the screen width.
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            scroll.addView(swatches);
            return row(context, mTitleRes, scroll);
        }
    }

    /**
     * A spinner of names, each with the drawable of the same position beside it; the value is the
     * position, or with asWidgetConfig the widget type of the position.
     */
    public static class SpinnerConfigItem extends ConfigItemType {
        /**
         * Held in stored form, either a position or a widget type once asWidgetConfig is set,
         * because getWidgetIndex is applied to it as well.
         */
        private final int mDefaultValue;
        private final int mTitleRes;
        private final int mNamesRes;
        /**
         * Filled from the constructor's valuesArrayRes but read as a typed array of drawable ids,
         * one per name.
         */
        private final int mDrawablesRes;
        private boolean mWidget = false;

        public SpinnerConfigItem(boolean enabled, String key, DataMap dataMap, int defaultValue, int titleRes, int namesArrayRes, int valuesArrayRes) {
            super(enabled, key, dataMap);
            mDefaultValue = defaultValue;
            mTitleRes = titleRes;
            mNamesRes = namesArrayRes;
            mDrawablesRes = valuesArrayRes;
        }

        /**
         * The positions of the list map to widget types (BaseConfig).
         */
        public SpinnerConfigItem asWidgetConfig() {
            // Returns this so the call chains onto the constructor; it must come before
            // createView, which reads the flag when converting in both directions.
            mWidget = true;
            return this;
        }

        @Override
        View createView(Context context) {
            // Copies the ids into a plain int array and recycles the TypedArray at once, so the
            // adapter's methods never hold the TypedArray.
            TypedArray images = context.getResources().obtainTypedArray(mDrawablesRes);
            int[] drawables = new int[images.length()];
            for (int i = 0; i < drawables.length; i++) {
                // Every entry must name a drawable; a 0 here makes getDrawable in withDrawable
                // throw for that position.
                drawables[i] = images.getResourceId(i, 0);
            }
            images.recycle();
            // The 24dp icon size in pixels, computed once and shared by every entry of the list.
            int size = dp(context, 24);
            // Each position's view gets drawables[position], so the drawable array needs at least
            // as many entries as the names array.
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item,
                    context.getResources().getTextArray(mNamesRes)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Both the closed spinner and each dropdown entry go through withDrawable, so
                    // the icon shows in both; the cast holds because simple_spinner_item is a
                    // TextView.
                    return withDrawable((TextView) super.getView(position, convertView, parent), position);
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return withDrawable((TextView) super.getDropDownView(position, convertView, parent), position);
                }

                private TextView withDrawable(TextView text, int position) {
                    Drawable drawable = context.getResources().getDrawable(drawables[position], null);
                    // setCompoundDrawables draws with the drawable's own bounds, so without
                    // setBounds the icon would have zero size.
                    drawable.setBounds(0, 0, size, size);
                    text.setCompoundDrawables(drawable, null, null, null);
                    text.setCompoundDrawablePadding(dp(context, 8));
                    return text;
                }
            };
            int value = mDataMap.getInt(mKey, mDefaultValue);
            // In widget mode, getWidgetIndex turns the stored widget type into a list position for
            // display, and getWrappedWidget turns a chosen position back into a widget type before
            // saving; otherwise the position is stored as it is.
            Spinner spinner = Utils.spinner(context, adapter, mWidget ? BaseConfig.getWidgetIndex(value) : value,
                    chosen -> save(context, mWidget ? BaseConfig.getWrappedWidget(chosen) : chosen));
            return row(context, mTitleRes, spinner);
        }
    }

    /**
     * An on/off row; the value is 1 or 0.
     */
    public static class SwitchConfigItem extends ConfigItemType {
        private final int mDefaultValue;
        private final int mTitleRes;

        public SwitchConfigItem(boolean enabled, String key, DataMap dataMap, int defaultValue, int titleRes) {
            super(enabled, key, dataMap);
            mDefaultValue = defaultValue;
            mTitleRes = titleRes;
        }

        @Override
        View createView(Context context) {
            Switch toggle = new Switch(context);
            // Any non-zero stored int counts as on; the switch only ever saves back 1 or 0.
            toggle.setChecked(mDataMap.getInt(mKey, mDefaultValue) != 0);
            // The listener is attached after setChecked, so setting the starting state does not
            // trigger a save.
            toggle.setOnCheckedChangeListener((button, checked) -> save(context, checked ? 1 : 0));
            return row(context, mTitleRes, toggle);
        }
    }

    /**
     * A row that calls the listener when tapped.
     */
    public static class RowButtonConfigItem extends ConfigItemType {
        /**
         * Package-private so that ButtonConfigItem can reuse the title and listener.
         */
        final int mTitleRes;
        final View.OnClickListener mListener;

        public RowButtonConfigItem(boolean enabled, String key, DataMap dataMap, int titleRes, View.OnClickListener listener) {
            super(enabled, key, dataMap);
            mTitleRes = titleRes;
            mListener = listener;
        }

        @Override
        View createView(Context context) {
            // A title-only row; the listener goes on the whole row, so a tap anywhere on it
            // counts.
            View row = row(context, mTitleRes, null);
            row.setOnClickListener(mListener);
            return row;
        }
    }

    /**
     * A button that calls the listener.
     */
    public static class ButtonConfigItem extends RowButtonConfigItem {

        public ButtonConfigItem(String key, DataMap dataMap, int titleRes, View.OnClickListener listener) {
            // Always passes enabled as true.
            super(true, key, dataMap, titleRes, listener);
        }

        @Override
        View createView(Context context) {
            // Returns a bare Button in place of a row, with no title row and no row padding;
            // mTitleRes becomes the button's label.
            Button button = new Button(context);
            button.setText(mTitleRes);
            button.setOnClickListener(mListener);
            return button;
        }
    }

    /**
     * A text row.
     */
    public static class HelperConfigItem extends ConfigItemType {
        private final int mTextRes;

        public HelperConfigItem(String key, DataMap dataMap, int textRes) {
            // Always enabled; the text has no control and saves nothing.
            super(true, key, dataMap);
            mTextRes = textRes;
        }

        @Override
        View createView(Context context) {
            // A plain TextView rather than a row: default text colour at 13sp, smaller than a row
            // title's 15, with the same padding that row() uses.
            TextView text = new TextView(context);
            text.setText(mTextRes);
            text.setTextSize(13);
            text.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 8));
            return text;
        }
    }

    /**
     * A smaller text, under the row before it.
     */
    public static class InnerHelperConfigItem extends HelperConfigItem {

        public InnerHelperConfigItem(String key, DataMap dataMap, int textRes) {
            super(key, dataMap, textRes);
        }

        @Override
        View createView(Context context) {
            // The cast holds because HelperConfigItem.createView returns a TextView.
            TextView text = (TextView) super.createView(context);
            text.setTextSize(11);
            // Top padding drops to 0 so the text sits against the row above; the parent's 16dp
            // sides and 8dp bottom are kept.
            text.setPadding(text.getPaddingLeft(), 0, text.getPaddingRight(), text.getPaddingBottom());
            return text;
        }
    }
}
