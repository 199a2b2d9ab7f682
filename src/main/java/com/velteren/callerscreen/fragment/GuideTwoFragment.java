package com.velteren.callerscreen.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.utils.TypeFaceUtil;

/**
 * Page two of the onboarding pager in GuideActivity: a static picture with a title and a
 * short description, drawn in the app's regular font.
 */
public class GuideTwoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_guide_two, container, false);
        Typeface typeface = TypeFaceUtil.getRobotoRegular();
        ((TextView) v.findViewById(R.id.tv_guide_title)).setTypeface(typeface);
        ((TextView) v.findViewById(R.id.tv_guide_content)).setTypeface(typeface);
        return v;
    }
}
