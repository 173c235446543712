package com.evrovan.teemo.r1.view.picker;

import android.content.Context;
import android.view.View;

import com.evrovan.teemo.r1.custom.widgit.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A bottom sheet with hour (00-23) and minute (00-59) wheels, both cyclic. The right button
 * reports [hour, minute]; the left button, Back or a tap outside only close it.
 */
public class TimePickerDialog extends PickerDialog {

    public interface OnTimeSelectedListener {
        void onTimeSelected(int[] times);
    }

    private TimePickerDialog(Context context, final Builder builder) {
        super(context);
        final WheelView hourWheel = new WheelView(context);
        final WheelView minuteWheel = new WheelView(context);
        buildContent(builder.mLeftBtnName, builder.mRightBtnName, hourWheel, minuteWheel);
        hourWheel.setAdapter(new WheelView.StringAdapter(numbers(24)));
        hourWheel.setCyclic(true);
        hourWheel.setCurrentItem(builder.mDefaultHour);
        minuteWheel.setAdapter(new WheelView.StringAdapter(numbers(60)));
        minuteWheel.setCyclic(true);
        minuteWheel.setCurrentItem(builder.mDefaultMinute);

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
                if (builder.mListener != null) {
                    builder.mListener.onTimeSelected(new int[]{hourWheel.getCurrentItem(), minuteWheel.getCurrentItem()});
                }
            }
        });
    }

    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }

    public static class Builder {
        private final Context mContext;
        private int mDefaultHour;
        private int mDefaultMinute;
        private String mLeftBtnName = "取消";
        private String mRightBtnName = "确定";
        private OnTimeSelectedListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setDefaultHour(int hour) {
            mDefaultHour = hour;
            return this;
        }

        public Builder setDefaultMinute(int minute) {
            mDefaultMinute = minute;
            return this;
        }

        public Builder setLeftBtnName(String name) {
            mLeftBtnName = name;
            return this;
        }

        public Builder setRightBtnName(String name) {
            mRightBtnName = name;
            return this;
        }

        public Builder setOnTimeSelectedListener(OnTimeSelectedListener listener) {
            mListener = listener;
            return this;
        }

        public TimePickerDialog create() {
            return new TimePickerDialog(mContext, this);
        }
    }
}
