/*
 * Shows a no-title dialog that walks the user through a short questionnaire held in one inflated
 * layout with five panels. Only the first panel starts visible, and each button hides its own
 * panel and shows the next. Answering that a watch is owned leads to a question about which watch.
 * One choice there opens an external store page and the other leads to an "incompatible" panel.
 * Answering that no watch is owned leads to a widget panel, whose checkbox stores a flag in
 * private shared preferences. Every end panel closes the dialog with dismiss().
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import fr.beldelin.wear.watch.frameworkmobile.R;

public class NoWatchFragment extends DialogFragment {

    /**
     * Name of the shared preferences file where the checkbox on the widget panel writes its flag.
     */
    public static final String PREF_NAME = "NOWATCH";

    // Shared pref mode
    public static int PRIVATE_MODE = 0;

    /**
     * Boolean key in the PREF_NAME file; it holds the current state of the widget panel's
     * checkbox.
     */
    public static final String DO_NOT_DISPLAY_AGAIN_KEY = "DO_NOT_DISPLAY_AGAIN";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the base dialog first, so its window exists before the title feature is removed.
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window window = dialog.getWindow();
        if (window != null) {
            // Window features must be requested before any content is added to the window, and
            // onCreateDialog runs before onCreateView sets the content.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All five panels come from this one layout, so each answer only toggles visibility and no
        // new view or fragment is created.
        View view = inflater.inflate(R.layout.fragment_nowatch, container, false);

        final View nowatchQuestion = view.findViewById(R.id.nowatchquestion);
        final View whichWatchQuestion = view.findViewById(R.id.whichwatchquestion);
        final View incompatibleQuestion = view.findViewById(R.id.incompatiblequestion);
        final View samsungQuestion = view.findViewById(R.id.samsungquestion);
        final View widgetQuestion = view.findViewById(R.id.widgetquestion);

        // Fill contents

        // Main question dialog : Have you a smart watch ?
        nowatchQuestion.setVisibility(View.VISIBLE);

        final TextView nowatchTitle = nowatchQuestion.findViewById(R.id.noWatchTitle);
        // The title strings are parsed as HTML, so markup in the string resources is rendered
        // rather than shown as text.
        nowatchTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_noWatchTitle)));

        final Button buttonHasWatch = nowatchQuestion.findViewById(R.id.buttonHasWatch);
        buttonHasWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the current panel before showing the next keeps exactly one panel
                // visible.
                nowatchQuestion.setVisibility(View.GONE);
                whichWatchQuestion.setVisibility(View.VISIBLE);
            }
        });

        final Button buttonNoWatch = nowatchQuestion.findViewById(R.id.buttonNoWatch);
        buttonNoWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The no-watch answer skips the watch-type and store panels and goes straight to
                // the widget panel.
                nowatchQuestion.setVisibility(View.GONE);
                widgetQuestion.setVisibility(View.VISIBLE);
            }
        });

        // What kind of watch you have ?
        whichWatchQuestion.setVisibility(View.GONE);

        final TextView whichWatchTitle = whichWatchQuestion.findViewById(R.id.whichWatchTitle);
        whichWatchTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_whichWatchTitle)));

        final Button buttonSamsung = whichWatchQuestion.findViewById(R.id.buttonSamsung);
        buttonSamsung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This choice leads to the store panel. The other choice, below, leads to the
                // incompatible panel.
                whichWatchQuestion.setVisibility(View.GONE);
                samsungQuestion.setVisibility(View.VISIBLE);
            }
        });

        final Button buttonOther = whichWatchQuestion.findViewById(R.id.buttonOther);
        buttonOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whichWatchQuestion.setVisibility(View.GONE);
                incompatibleQuestion.setVisibility(View.VISIBLE);
            }
        });

        // I'm sorry ...
        incompatibleQuestion.setVisibility(View.GONE);

        final TextView incompatibleTitle = incompatibleQuestion.findViewById(R.id.incompatibleTitle);
        incompatibleTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_incompatibleTitle)));

        final Button buttonIncompatible = incompatibleQuestion.findViewById(R.id.buttonIncompatible);
        buttonIncompatible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The incompatible panel ends the flow and stores no preference.
                dismiss();
            }
        });

        // Would you like a Samsung ?
        samsungQuestion.setVisibility(View.GONE);

        final TextView samsungTitle = samsungQuestion.findViewById(R.id.samsungTitle);
        samsungTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_samsungTitle)));

        final Button buttonGoSamsung = samsungQuestion.findViewById(R.id.buttonGoSamsung);
        buttonGoSamsung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ACTION_VIEW intent with an https URI is normally handled by a browser or a
                // matching store app.
                Intent samsungLink = new Intent(Intent.ACTION_VIEW);
                samsungLink.setData(Uri.parse("https://apps.samsung.com/gear/brandPage.as?sellerId=SELLER_ID&brandId=BRAND_ID"));
                startWebActivity(samsungLink);
                // The dialog closes whether or not an activity was started.
                dismiss();
            }
        });

        // Use widgets ...
        widgetQuestion.setVisibility(View.GONE);

        final TextView widgetTitle = widgetQuestion.findViewById(R.id.widgetTitle);
        widgetTitle.setText(Html.fromHtml(getResources().getString(R.string.nowatch_widgetTitle)));

        final Button buttonWidget = widgetQuestion.findViewById(R.id.buttonWidget);
        buttonWidget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing here does not touch the preference. Only the checkbox listener writes
                // it.
                dismiss();
            }
        });

        final CheckBox checkboxWidget = widgetQuestion.findViewById(R.id.checkboxWidget);
        checkboxWidget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Uses the application context, so the write does not depend on the dialog's own
                // context.
                SharedPreferences.Editor editor = buttonView.getContext()
                        .getApplicationContext()
                        .getSharedPreferences(PREF_NAME, PRIVATE_MODE)
                        .edit();

                // Every toggle writes the current state, so unchecking stores false rather than
                // removing the key.
                editor.putBoolean(DO_NOT_DISPLAY_AGAIN_KEY, isChecked);
                // apply() updates the in-memory preferences at once and saves to disk in the
                // background.
                editor.apply();
            }
        });

        return view;
    }

    /**
     * Opens the intent only when it resolves to an exported activity. If nothing resolves, nothing
     * happens and no message is shown.
     */
    private void startWebActivity(final Intent intent) {
        try {
            ActivityInfo activityInfo = intent.resolveActivityInfo(getActivity().getPackageManager(), intent.getFlags());
            // Guards startActivity, which would otherwise throw when no exported activity can
            // handle the intent.
            if (activityInfo != null && activityInfo.exported) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            // Reached only if startActivity still throws after resolution, for example when the
            // resolved activity has vanished.
            Toast.makeText(getActivity(), R.string.error_no_browser, Toast.LENGTH_LONG).show();
        }
    }
}
