/*
 * Builds the app's small dialogs on an AlertDialog or an ActionSheet and reports the user's choice
 * through a callback. Each show method first checks canShow, then shows the dialog, and only
 * afterwards replaces its window content with an inflated layout, looks up the views by id and
 * wires the buttons. Closing is routed so that a dialog reports at most one choice: confirming
 * buttons dismiss and call ok(), while other ways out go through a cancel listener where one is
 * set. A null callback still lets every dialog close.
 */
package com.evrovan.teemo.r1.custom.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.view.ActionSheet;

import java.util.Map;

/**
 * The app's confirm dialogs. The two-button dialogs use the handledialog layout and the
 * one-button dialog the knowdialog layout, as view.CommonDialog does; the delete dialog is a
 * bottom action sheet and the long-press menu uses the chatcollectionpopup layout.
 * <p>
 * Every dialog needs an Activity context; nothing is shown for a finishing activity.
 */
@SuppressLint("InflateParams")
public class CommonDialog {

    /** ok() for the confirming choice, cancel() for the other button, Back or a tap outside. */
    public interface Callback {
        void ok();

        void cancel();
    }

    /** Receives the key of the chosen long-press entry: "copy", "share_single", "share_mutiple" or "delete". */
    public interface PopUpDialogCallBack {
        void clicked(String result);
    }

    /**
     * A null context or a finishing Activity skips the dialog; a context that is not an Activity
     * passes the check.
     */
    private static boolean canShow(Context context) {
        return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }

    /** Message with an ok and a cancel button. */
    public static void showTwoBtnDialog(Context context, String content, String okStr, String cancelStr,
                                        Callback callback) {
        showTwoBtn(context, null, content, okStr, cancelStr, callback);
    }

    /** Title, message, an ok and a cancel button. */
    public static void showTwoBtnWithTitleDialog(Context context, String title, String content, String okStr,
                                                 String cancelStr, Callback callback) {
        showTwoBtn(context, title, content, okStr, cancelStr, callback);
    }

    private static void showTwoBtn(Context context, String title, String content, String okStr, String cancelStr,
                                   final Callback callback) {
        if (!canShow(context)) {
            return;
        }
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // Fires for Back, a tap outside and the cancel button, but not for dismiss(), so the ok
        // path never also reports cancel.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.cancel();
                }
            }
        });
        // The content is set after show(), so the AlertDialog's own layout, installed when it is
        // first shown, does not replace it.
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
        window.setContentView(view);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // The title row shows only for a non-empty title; showTwoBtnDialog passes null, so its
        // dialog never has one.
        if (title != null && title.length() > 0) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.content)).setText(content);

        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        ok.setText(okStr);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() rather than cancel(), so the cancel listener stays silent.
                dlg.dismiss();
                if (callback != null) {
                    callback.ok();
                }
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        cancel.setText(cancelStr);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() runs the cancel listener, which tells the callback.
                dlg.cancel();
            }
        });
    }

    /** Message with one button; Back and a tap outside close it without a callback. */
    public static void showOneBtnDialog(Context context, String content, String btnStr, Callback callback) {
        showOneBtnDialog(context, content, btnStr, callback, true);
    }

    /**
     * Message with one button whose tap calls ok(). With cancelable false only the button closes
     * the dialog.
     */
    public static void showOneBtnDialog(Context context, String content, String btnStr, final Callback callback,
                                        boolean cancelable) {
        if (!canShow(context)) {
            return;
        }
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        // Both flags follow cancelable; no cancel listener is set, so closing by Back or a tap
        // outside calls neither ok() nor cancel().
        dlg.setCancelable(cancelable);
        dlg.setCanceledOnTouchOutside(cancelable);
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
        window.setContentView(view);
        // Of the knowdialog layout's variants only the plain one shows, and without a title.
        view.findViewById(R.id.soslayout).setVisibility(View.GONE);
        view.findViewById(R.id.layout_normal).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.content)).setText(content);
        TextView btn = (TextView) view.findViewById(R.id.btn_know);
        btn.setText(btnStr);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                if (callback != null) {
                    callback.ok();
                }
            }
        });
    }

    /**
     * A bottom action sheet with one action (actionStr, e.g. "clear chat") and a cancel button
     * labelled cancelStr. The action calls ok(); cancel, Back or a tap outside call cancel().
     */
    public static void showDeleteDialog(Context context, String actionStr, String cancelStr, final Callback callback) {
        if (!canShow(context)) {
            return;
        }
        // The sheet has a single item, so the clicked position is never checked.
        ActionSheet sheet = new ActionSheet(context);
        sheet.setCancelButtonTitle(cancelStr);
        sheet.addItems(actionStr);
        sheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (callback != null) {
                    callback.ok();
                }
            }
        });
        // cancel() is reported only through this listener; the item listener never calls it.
        sheet.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.cancel();
                }
            }
        });
        // A tap outside the menu closes the sheet.
        sheet.setCancelableOnTouchMenuOutside(true);
        sheet.showMenu();
    }

    /**
     * The long-press menu of a chat message. keyMap names the entries to show ("copy",
     * "share_single", "share_mutiple", "delete"); an entry shows when its value is true. A tap
     * closes the menu and reports the entry's key.
     */
    public static void showLongPressPopUpDialog(Context context, Map<String, Boolean> keyMap,
                                                final PopUpDialogCallBack callBack) {
        if (!canShow(context)) {
            return;
        }
        // A tap outside closes the menu without reporting any key.
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(context).inflate(R.layout.chatcollectionpopup, null);
        window.setContentView(view);
        // The collection entry is always hidden; keyMap cannot bring it back.
        view.findViewById(R.id.colllayout).setVisibility(View.GONE);
        // Each bindEntry call shows or hides one row, and the key passed here is what clicked()
        // receives.
        bindEntry(dlg, view.findViewById(R.id.rl_copy), "copy", keyMap, callBack);
        bindEntry(dlg, view.findViewById(R.id.sharelayout), "share_single", keyMap, callBack);
        bindEntry(dlg, view.findViewById(R.id.sharemorelayout), "share_mutiple", keyMap, callBack);
        bindEntry(dlg, view.findViewById(R.id.layout_delete), "delete", keyMap, callBack);
    }

    private static void bindEntry(final AlertDialog dlg, View entry, final String key, Map<String, Boolean> keyMap,
                                  final PopUpDialogCallBack callBack) {
        // A row shows only for a true value: with copy true and delete false, only copy is shown;
        // a null map or a missing key hides the row.
        Boolean show = keyMap == null ? null : keyMap.get(key);
        if (show == null || !show) {
            entry.setVisibility(View.GONE);
            return;
        }
        entry.setVisibility(View.VISIBLE);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu closes before the key is reported.
                dlg.dismiss();
                if (callBack != null) {
                    callBack.clicked(key);
                }
            }
        });
    }
}
