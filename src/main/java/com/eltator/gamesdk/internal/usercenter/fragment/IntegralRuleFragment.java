/*
 * Shows a static page of point rules whose only control is a back arrow that pops the fragment
 * back stack.
 */
package com.eltator.gamesdk.internal.usercenter.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.utils.TwUtils;

public class IntegralRuleFragment extends AbsFragmentController implements View.OnClickListener {

    private ImageView mImageViewBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(),"layout", "eltator_fragment_integral_rule"), container, false);
        // The view id is resolved by name through TwUtils.addRInfo, as in the layout lookup above.
        mImageViewBack = view.findViewById(TwUtils.addRInfo(getActivity(),"id", "eltator_iv_back"));
        mImageViewBack.setOnClickListener(this);
        return view;
    }

    @Override
    protected AbsViewModel provide() {
        // No view model is needed, because the page makes no requests.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == mImageViewBack) {
            // Popping the back stack returns to the page that pushed this one.
            getFragmentManager().popBackStack();
        }
    }
}
