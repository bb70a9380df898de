package fr.beldelin.wear.watch.frameworkmobile.preset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.activity.config.AbstractWatchFaceCompanionConfigActivity;

/**
 * Lists the face's presets; choosing one applies all its values on the config screen.
 */
public abstract class AbstractPresetFragment extends DialogFragment {

    private final List<Preset> mPresets = new ArrayList<>();

    /**
     * Adds the face's presets with addDefaultPreset.
     */
    protected abstract void fillDefault();

    protected void addDefaultPreset(String name, String data) {
        Preset preset = new Preset();
        preset.loadFromData(name, data);
        mPresets.add(preset);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPresets.isEmpty()) {
            fillDefault();
        }
        getDialog().setTitle(R.string.presets);
        List<String> names = new ArrayList<>();
        for (Preset preset : mPresets) {
            names.add(preset.getName());
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            ((AbstractWatchFaceCompanionConfigActivity) requireActivity()).applyPreset(mPresets.get(position));
            dismiss();
        });
        return list;
    }
}
