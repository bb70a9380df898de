/*
 * Builds the rating prompt dialog from a DialogOptions object. The message, optional title,
 * cancelable flag and optional custom view come straight from the options. Each button first
 * stores the user's choice through PreferenceHelper and then passes the clicked button id to the
 * options' listener, if one is set. Positive opens the store page for the chosen store type,
 * neutral sets the remind interval, and negative turns the prompt off.
 */
package fr.beldelin.wear.watch.frameworkmobile.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import fr.beldelin.wear.watch.frameworkmobile.utils.PreferenceHelper;

final class DialogManager {

    static Dialog create(final Context context, final DialogOptions options) {

        AlertDialog.Builder builder = Utils.getDialogBuilder(context);

        builder.setMessage(options.getMessageText(context));

        if (options.shouldShowTitle()) {
            builder.setTitle(options.getTitleText(context));
        }
        builder.setCancelable(options.getCancelable());

        View view = options.getView();
        if (view != null) {
            builder.setView(view);
        }

        final OnClickButtonListener listener = options.getListener();
        builder.setPositiveButton(options.getPositiveText(context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;

                        // Any store type other than GOOGLEPLAY, null included, falls through to
                        // the Amazon Appstore intent.
                        if (options.getStoreType() == AppRate.StoreType.GOOGLEPLAY) {
                            intent = IntentHelper.createIntentForGooglePlay(context);
                        } else {
                            intent = IntentHelper.createIntentForAmazonAppstore(context);
                        }

                        context.startActivity(intent);
                        // This runs after startActivity, so if that call throws, for example when
                        // no app can handle the intent, the prompt stays enabled.
                        PreferenceHelper.setAgreeShowDialog(context, false);

                        if (listener != null) {
                            // which is the DialogInterface button constant, so a single listener
                            // can tell the three buttons apart.
                            listener.onClickButton(which);
                        }
                    }
                });

        // The positive and negative buttons are always added; the neutral one appears only when
        // the options ask for it.
        if (options.shouldShowNeutralButton()) {
            builder.setNeutralButton(options.getNeutralText(context),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This button postpones the prompt instead of disabling it, so the
                            // dialog can be offered again later.
                            PreferenceHelper.setRemindInterval(context);
                            if (listener != null) {
                                listener.onClickButton(which);
                            }
                        }
                    });
        }

        builder.setNegativeButton(options.getNegativeText(context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceHelper.setAgreeShowDialog(context, false);
                        if (listener != null) {
                            listener.onClickButton(which);
                        }
                    }
                });

        return builder.create();
    }

    private DialogManager() {}
}
