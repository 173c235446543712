package com.evrovan.teemo.r1.view.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.evrovan.teemo.r1.custom.widgit.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bottom sheet with one wheel over a list of strings. The bar shows the title on the left,
 * which closes the sheet, and "确定" on the right, which reports the chosen entry and its
 * position. Closing by the title, Back or a tap outside reports onCancel.
 */
public class DataPickerDialog extends PickerDialog {

    public interface OnDataSelectedListener {
        void onDataSelected(String itemValue, int position);

        void onCancel();
    }

    private DataPickerDialog(Context context, final Builder builder) {
        super(context);
        final WheelView wheel = new WheelView(context);
        buildContent(builder.mTitle, "确定", wheel);
        final List<String> data = builder.mData;
        wheel.setAdapter(new WheelView.StringAdapter(data));
        wheel.setCurrentItem(builder.mSelection);

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                int position = wheel.getCurrentItem();
                if (builder.mListener != null && position < data.size()) {
                    builder.mListener.onDataSelected(data.get(position), position);
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (builder.mListener != null) {
                    builder.mListener.onCancel();
                }
            }
        });
    }

    public static class Builder {
        private final Context mContext;
        private List<String> mData = new ArrayList<>();
        private int mSelection;
        private String mTitle = "";
        private OnDataSelectedListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setData(List<String> data) {
            mData = data;
            return this;
        }

        /** The position selected when the sheet opens. */
        public Builder setSelection(int selection) {
            mSelection = selection;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setOnDataSelectedListener(OnDataSelectedListener listener) {
            mListener = listener;
            return this;
        }

        public DataPickerDialog create() {
            return new DataPickerDialog(mContext, this);
        }
    }
}
