package com.evrovan.teemo.r1.view.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.evrovan.teemo.r1.custom.widgit.OnWheelChangedListener;
import com.evrovan.teemo.r1.custom.widgit.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A bottom sheet with year, month and day wheels. Years run from 1900 to the maximum year; in the
 * maximum year the months stop at the maximum month, and in that month the days stop at the
 * maximum day, so no later date can be picked. "完成" reports the date as [year, month, day] with
 * the month counted from 1; "取消", Back or a tap outside report onCancel.
 */
public class DatePickerDialog extends PickerDialog {
    private static final int MIN_YEAR = 1900;

    public interface OnDateSelectedListener {
        void onDateSelected(int[] dates);

        void onCancel();
    }

    private final Params mParams;
    private WheelView mYearWheel;
    private WheelView mMonthWheel;
    private WheelView mDayWheel;
    private boolean mCanFinish;

    private DatePickerDialog(Context context, Params params) {
        super(context);
        mParams = params;
        mCanFinish = params.enableFinish;
        init();
    }

    private void init() {
        Context context = getContext();
        mYearWheel = new WheelView(context);
        mMonthWheel = new WheelView(context);
        mDayWheel = new WheelView(context);
        buildContent("取消", "完成", mYearWheel, mMonthWheel, mDayWheel);

        int year = Math.max(MIN_YEAR, Math.min(mParams.selectYear, mParams.maxYear));
        mYearWheel.setAdapter(new WheelView.StringAdapter(numbers(MIN_YEAR, mParams.maxYear, "年")));
        mYearWheel.setCurrentItem(year - MIN_YEAR);
        updateMonths(mParams.selectMonth);
        updateDays(mParams.selectDay);

        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (wheel == mYearWheel) {
                    updateMonths(getMonth());
                    updateDays(getDay());
                } else if (wheel == mMonthWheel) {
                    updateDays(getDay());
                }
                mCanFinish = true;
                updateFinishButton();
            }
        };
        mYearWheel.addChangingListener(listener);
        mMonthWheel.addChangingListener(listener);
        mDayWheel.addChangingListener(listener);
        updateFinishButton();

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCanFinish) {
                    return;
                }
                dismiss();
                if (mParams.listener != null) {
                    mParams.listener.onDateSelected(new int[]{getYear(), getMonth(), getDay()});
                }
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mParams.listener != null) {
                    mParams.listener.onCancel();
                }
            }
        });
    }

    private int getYear() {
        return MIN_YEAR + mYearWheel.getCurrentItem();
    }

    private int getMonth() {
        return mMonthWheel.getCurrentItem() + 1;
    }

    private int getDay() {
        return mDayWheel.getCurrentItem() + 1;
    }

    private void updateMonths(int month) {
        int maxMonth = getYear() == mParams.maxYear ? mParams.maxMonth : 12;
        mMonthWheel.setAdapter(new WheelView.StringAdapter(numbers(1, maxMonth, "月")));
        mMonthWheel.setCurrentItem(Math.max(1, Math.min(month, maxMonth)) - 1);
    }

    private void updateDays(int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(getYear(), getMonth() - 1, 1);
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (getYear() == mParams.maxYear && getMonth() == mParams.maxMonth) {
            maxDay = Math.min(maxDay, mParams.maxDay);
        }
        mDayWheel.setAdapter(new WheelView.StringAdapter(numbers(1, maxDay, "日")));
        mDayWheel.setCurrentItem(Math.max(1, Math.min(day, maxDay)) - 1);
    }

    private void updateFinishButton() {
        mRightBtn.setTextColor(mCanFinish ? BUTTON_COLOR : BUTTON_DISABLED_COLOR);
        mRightBtn.setEnabled(mCanFinish);
    }

    private static List<String> numbers(int from, int to, String suffix) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i + suffix);
        }
        return list;
    }

    private static final class Params {
        boolean enableFinish = true;
        int selectYear;
        int selectMonth;
        int selectDay;
        int maxYear;
        int maxMonth = 12;
        int maxDay = 31;
        OnDateSelectedListener listener;
    }

    public static class Builder {
        private final Context mContext;
        private final Params mParams = new Params();

        public Builder(Context context) {
            mContext = context;
            Calendar today = Calendar.getInstance();
            mParams.maxYear = today.get(Calendar.YEAR);
            mParams.selectYear = mParams.maxYear;
            mParams.selectMonth = today.get(Calendar.MONTH) + 1;
            mParams.selectDay = today.get(Calendar.DAY_OF_MONTH);
        }

        /** With false the finish button stays disabled until a wheel is moved. */
        public Builder setEnableFinish(boolean enable) {
            mParams.enableFinish = enable;
            return this;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            mParams.listener = listener;
            return this;
        }

        /** The first selected year, given minus one: 2014 selects 2015. */
        public Builder setSelectYear(int year) {
            mParams.selectYear = year + 1;
            return this;
        }

        /** The first selected month, counted from 0: 2 selects March. */
        public Builder setSelectMonth(int month) {
            mParams.selectMonth = month + 1;
            return this;
        }

        /** The first selected day, counted from 0: 6 selects the 7th. */
        public Builder setSelectDay(int day) {
            mParams.selectDay = day + 1;
            return this;
        }

        public Builder setMaxYear(int maxYear) {
            mParams.maxYear = maxYear;
            return this;
        }

        /** The last month, counted from 1, that can be picked in the maximum year. */
        public Builder setMaxMonth(int maxMonth) {
            mParams.maxMonth = maxMonth;
            return this;
        }

        /** The last day that can be picked in the maximum year's maximum month. */
        public Builder setMaxDay(int maxDay) {
            mParams.maxDay = maxDay;
            return this;
        }

        public DatePickerDialog create() {
            return new DatePickerDialog(mContext, mParams);
        }
    }
}
