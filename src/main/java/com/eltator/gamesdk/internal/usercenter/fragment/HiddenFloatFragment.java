/*
 * Shows the page that turns the sensor-based hiding of the float view on or off, and stores the
 * choice in SPUtils under SUPPORTSENSOR. The button label is taken from that stored flag when the
 * view is built. A click first asks TurnHideSensorUtils whether the device supports the sensor,
 * then flips the flag and either unregisters the sensor or starts it through TwFloatView. The page
 * also plays a demo GIF through Glide.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.floatView.TwFloatView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TurnHideSensorUtils;
import com.eltator.gamesdk.utils.TwUtils;

public class HiddenFloatFragment extends AbsFragmentController implements View.OnClickListener {
    private ImageView mImageViewBack;
    private Button mButtonHideFloat;
    private ImageView mImageViewGIF;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_hidden_float"), container, false);
        mImageViewBack = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        mImageViewGIF = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_gif"));
        mButtonHideFloat = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_start_hide"));
        mImageViewBack.setOnClickListener(this);
        mButtonHideFloat.setOnClickListener(this);
        // Glide loads the drawable as an animated GIF and caches the decoded source on disk.
        Glide.with(getActivity()).load(TwUtils.addRInfo(getActivity(), "drawable", "eltator_gif_hide_float")).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(mImageViewGIF);
        // The label reflects the stored flag, which defaults to false, and not device support; an
        // unsupported device with no stored value shows "开启隐藏".
        boolean isSupportSensor = (boolean) SPUtils.get(getActivity(), SPUtils.SUPPORTSENSOR, false);
        if (isSupportSensor) {
            mButtonHideFloat.setText("取消隐藏");
        } else {
            mButtonHideFloat.setText("开启隐藏");
        }
        return view;
    }

    @Override
    protected AbsViewModel provide() {
        // No view model is supplied, because this page issues no requests of its own.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewBack) {
            getFragmentManager().popBackStack();
        } else if (v == mButtonHideFloat) {
            // Device support is checked on every click; when it is missing, neither the stored
            // flag nor the label changes.
            if (TurnHideSensorUtils.getInstance().isSupportSensor(getActivity())) {
                boolean isSupportSensor = (boolean) SPUtils.get(getActivity(), SPUtils.SUPPORTSENSOR, false);
                if (isSupportSensor) {
                    // The flag is written before the sensor is unregistered, so the stored state
                    // and the live listener are updated together on the same click.
                    SPUtils.put(getActivity(), SPUtils.SUPPORTSENSOR, false);
                    TurnHideSensorUtils.getInstance().unRegisterSensor();
                    ToastUtils.toastShow(getActivity(), "关闭隐藏悬浮球功能");
                    mButtonHideFloat.setText("开启隐藏");
                } else {
                    SPUtils.put(getActivity(), SPUtils.SUPPORTSENSOR, true);
                    // Turning the feature on goes through TwFloatView.initSensor(true), while
                    // turning it off calls TurnHideSensorUtils directly.
                    TwFloatView.getInstance().initSensor(true);
                    ToastUtils.toastShow(getActivity(), "开启隐藏悬浮球功能");
                    mButtonHideFloat.setText("取消隐藏");
                }
            } else {
                ToastUtils.toastShow(getActivity(), "设备尚不支持该功能");
            }
        }
    }
}
