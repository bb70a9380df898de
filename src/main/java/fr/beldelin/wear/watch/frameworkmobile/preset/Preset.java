package fr.beldelin.wear.watch.frameworkmobile.preset;

import com.google.android.gms.wearable.DataMap;

/**
 * A named set of config values, in the text form "KEY=value;KEY=value;": numbers are ints, the
 * rest texts.
 */
public class Preset {

    private String mName;
    private final DataMap mDataMap = new DataMap();

    public void loadFromData(String name, String data) {
        mName = name;
        for (String pair : data.split(";")) {
            int equals = pair.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            String key = pair.substring(0, equals);
            String value = pair.substring(equals + 1);
            try {
                mDataMap.putInt(key, Integer.parseInt(value));
            } catch (NumberFormatException e) {
                mDataMap.putString(key, value);
            }
        }
    }

    /**
     * The text form of config values.
     */
    public static String toData(DataMap dataMap) {
        StringBuilder data = new StringBuilder();
        for (String key : dataMap.keySet()) {
            data.append(key).append('=').append(dataMap.get(key)).append(';');
        }
        return data.toString();
    }

    public String getName() {
        return mName;
    }

    public DataMap getDataMap() {
        return mDataMap;
    }
}
