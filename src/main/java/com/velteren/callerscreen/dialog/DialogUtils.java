/*
 * Static helpers that each build and show an AlertDialog for the given context and wire its
 * buttons. There is one for the overlay permission, one for notification access and one for app
 * updates. The two permission dialogs inflate custom layouts and set the regular typeface. They
 * turn off cancelling by an outside touch and log analytics events for show, close and open. The
 * update dialog uses builder buttons and can be made impossible to close. Every helper catches and
 * prints any exception, so a dialog that cannot be built or shown never reaches the caller as an
 * error.
 */
package com.velteren.callerscreen.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.DisplayUtil;
import com.velteren.callerscreen.utils.FirebaseUtils;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.PermissionUtil;
import com.velteren.callerscreen.utils.TypeFaceUtil;
import com.velteren.callerscreen.utils.Utils;

public class DialogUtils {

    /**
     * Shows a dialog asking for the overlay permission if it is not granted yet.
     * @return true if the dialog was shown
     */
    public static boolean openDialogPermissionDialog(final Activity activity, final boolean isFirstTime) {
        // Stays false when the overlay permission is already granted or building the dialog
        // throws; set to true once show() returns.
        boolean result = false;
        try {
            if (!Settings.canDrawOverlays(activity)) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View dialogContent = inflater.inflate(R.layout.dialog_tip, null);
                TextView tvName = dialogContent.findViewById(R.id.dialog_tip_name);
                TextView tvTitle = dialogContent.findViewById(R.id.dialog_tip_title);
                TextView tvMasage = dialogContent.findViewById(R.id.dialog_tip_masage);
                FrameLayout flClick = dialogContent.findViewById(R.id.dialog_tip_click);
                TextView tvClickText = dialogContent.findViewById(R.id.dialog_tip_click_text);
                ImageView ivClose = dialogContent.findViewById(R.id.dialog_tip_close);

                Typeface mTypeface = TypeFaceUtil.getRobotoRegular();
                tvTitle.setTypeface(mTypeface, Typeface.BOLD);
                tvMasage.setTypeface(mTypeface);
                tvClickText.setTypeface(mTypeface);
                tvName.setTypeface(mTypeface);

                final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.CustomAlertDialogBackground)
                        .setView(dialogContent)
                        .create();

                // Only outside touches are blocked; the dialog is still cancelable, so back can
                // close it.
                alertDialog.setCanceledOnTouchOutside(false);

                alertDialog.show();
                result = true;

                FirebaseUtils.getInstance().logEvent("dialog_dialogpermission_show");

                // The listeners are attached after show(); clicks are delivered later on the same
                // thread, so none can be missed.
                ivClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        // isFirstTime only adds an extra first-time event; the all-time event is
                        // logged on every close.
                        if (isFirstTime) {
                            FirebaseUtils.getInstance().logEvent("floating_permission_dialog_frist_close");
                        }
                        FirebaseUtils.getInstance().logEvent("floating_permission_dialog_all_close");
                    }
                });
                flClick.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens the system overlay permission screen for this package. The
                            // activity receives request code 10021 in onActivityResult. If the
                            // screen cannot be opened, the error is printed but the dialog is
                            // still dismissed and the open events are still logged.
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, 10021);
                            FirebaseUtils.getInstance().logEvent("dialog_dialogpermission_clcik");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (alertDialog != null) {
                            alertDialog.dismiss();
                        }
                        if (isFirstTime) {
                            FirebaseUtils.getInstance().logEvent("floating_permission_dialog_frist_open");
                        }
                        FirebaseUtils.getInstance().logEvent("floating_permission_dialog_all_open");
                    }
                });

                // Show events are logged after the listeners are set, with the same first-time and
                // all-time split as the button events.
                if (isFirstTime) {
                    FirebaseUtils.getInstance().logEvent("floating_permission_dialog_frist_show");
                }

                FirebaseUtils.getInstance().logEvent("floating_permission_dialog_all_show");
                result = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Shows a dialog leading to the notification access settings.
     */
    public static void showNotTipDialog(final Activity activity) {
        // Unlike the overlay prompt there is no permission check, so each call shows the dialog.
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View dialogContent = inflater.inflate(R.layout.dialog_not_tip, null);
            TextView tvTitle = dialogContent.findViewById(R.id.dialog_not_tip_set_title);
            FrameLayout flSet = dialogContent.findViewById(R.id.dialog_not_tip_set_click);
            TextView tvSet = dialogContent.findViewById(R.id.dialog_not_tip_set);
            ImageView ivClose = dialogContent.findViewById(R.id.dialog_not_tip_close);

            Typeface mTypeface = TypeFaceUtil.getRobotoRegular();
            tvTitle.setTypeface(mTypeface);
            tvSet.setTypeface(mTypeface);

            final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setView(dialogContent)
                    .create();

            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();

            FirebaseUtils.getInstance().logEvent("notifi_dialog_show");

            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Reacts only to the key-up of a first back press, with repeat count 0.
                    // Returning true consumes it so Dialog's own cancel does not also run. Every
                    // other key, including back's key-down, returns false and goes on as usual.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        FirebaseUtils.getInstance().logEvent("notifi_dialog_back");
                        alertDialog.dismiss();
                        return true;
                    }

                    return false;
                }
            });

            if (alertDialog.getWindow() != null) {
                // Fixes the width to 328 dp converted to pixels, with the height wrapping the
                // content; it is applied to the window once the dialog is showing.
                alertDialog.getWindow().setLayout(DisplayUtil.dip2px(activity, 328), ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseUtils.getInstance().logEvent("notifi_dialog_close");

                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });

            flSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseUtils.getInstance().logEvent("notifi_dialog_click");

                    // Opens the notification access settings, shows the PermissionUtil tips, then
                    // closes the dialog.
                    PermissionUtil.gotoNotificationAccessSetting(activity);

                    PermissionUtil.showTips(activity);

                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the app update dialog.
     *
     * @param isNoClose if true the dialog cannot be cancelled or closed
     */
    public static void showUpdateDialog(final Context context, final String url, final boolean isNoClose) {
        try {
            if (LogE.isLog) {
                LogE.e("updatelog", "isNoCloseDialo: " + isNoClose);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.update_dialog_title);
            builder.setMessage(R.string.update_dialog_msg);
            // A URL whose text contains the Play Store host opens the store page for the package
            // name extracted by Utils.getUpdataPackageName; any other URL opens in a browser. The
            // dialog is dismissed only when it is closable.
            final DialogInterface.OnClickListener update = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (url.contains("play.google.com")) {
                        Utils.showMarket(context, Utils.getUpdataPackageName(url));
                    } else {
                        Utils.jumpBrowser(context, url);
                    }

                    if (!isNoClose) {
                        dialog.dismiss();
                    }
                }
            };
            builder.setPositiveButton(R.string.update_dialog_ok, update);
            // The cancel button exists only when the dialog may be closed.
            if (!isNoClose) {
                builder.setNegativeButton(R.string.update_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

            final AlertDialog dialog = builder.create();

            // With isNoClose the dialog ignores back and outside touches, so the update button is
            // the only way out.
            dialog.setCancelable(isNoClose ? false : true);
            dialog.show();
            // The builder's button dismisses after every click: a forced update's own listener
            // keeps the dialog open.
            if (isNoClose) {
                // getButton returns the button only after show(), so this must follow it. The
                // builder's listener closes the dialog after each click, so this replacement calls
                // the same update listener directly. With isNoClose true it never dismisses, and
                // the dialog stays up after the store or browser opens.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        update.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
