/*
 * Builds the volume page from its layout, sets the title and the back arrow, and ties the seek bar
 * to the progress value kept by AppSettingRepository. The value is read once when the view is made
 * and written on every change of the bar.
 */
package com.evrovan.teemo.r1.business.home.mine.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrovan.teemo.r1.R;
import com.evrovan.teemo.r1.base.BaseFragment;
import com.evrovan.teemo.r1.datasource.repository.AppSettingRepository;

/**
 * The chat volume page: a bar showing the stored volume, which each move of the bar stores.
 */
public class VolumeFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_volume, container, false);
        ((TextView) view.findViewById(R.id.activity_base_title_tv)).setText(R.string.chat_volume);
        // The back arrow acts like the system Back key of the host activity.
        view.findViewById(R.id.activity_base_title_left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        SeekBar volume = (SeekBar) view.findViewById(R.id.sb_volume);
        // The stored value is set before the listener is attached, so this first setProgress does
        // not write the same value back.
        volume.setProgress(AppSettingRepository.getInstance().getProgress());
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is stored, whether from a drag or from code, so during a drag the
                // stored value follows the bar step by step.
                AppSettingRepository.getInstance().setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return view;
    }
}
