package com.evrovan.teemo.r1.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An iOS-style menu sliding up from the bottom: a block of items and, below it, a cancel button.
 * A tapped item closes the menu and reports its position (from 0 in the order added). The cancel
 * button, Back and (if allowed) a tap outside cancel the dialog, which runs its OnCancelListener.
 */
public class ActionSheet extends Dialog {
    private final List<String> mItems = new ArrayList<>();
    private String mCancelTitle = "取消";
    private MenuItemClickListener mItemClickListener;

    public interface MenuItemClickListener {
        void onItemClick(int position);
    }

    public ActionSheet(Context context) {
        super(context, R.style.BottomDialog);
    }

    public void setCancelButtonTitle(String title) {
        mCancelTitle = title;
    }

    public void addItems(String... titles) {
        Collections.addAll(mItems, titles);
    }

    public void setItemClickListener(MenuItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    public void showMenu() {
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int margin = (int) (8 * density);
        int itemHeight = (int) (48 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(margin, 0, margin, margin);

        LinearLayout block = new LinearLayout(context);
        block.setOrientation(LinearLayout.VERTICAL);
        block.setBackground(rounded(Color.WHITE, density));
        for (int i = 0; i < mItems.size(); i++) {
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(Color.parseColor("#DDDDDD"));
                block.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) (density / 2))));
            }
            final int position = i;
            TextView item = makeButton(context, mItems.get(i), density);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(position);
                    }
                }
            });
            block.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        root.addView(block, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = makeButton(context, mCancelTitle, density);
        cancel.getPaint().setFakeBoldText(true);
        cancel.setBackground(rounded(Color.WHITE, density));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        cancelParams.topMargin = margin;
        root.addView(cancel, cancelParams);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = context.getResources().getDisplayMetrics().widthPixels;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        show();
    }

    private static TextView makeButton(Context context, String text, float density) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        button.setTextColor(Color.parseColor("#333333"));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#EEEEEE")));
        background.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        button.setBackground(background);
        return button;
    }

    private static GradientDrawable rounded(int color, float density) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(10 * density);
        return drawable;
    }
}
