/*
 * Inflates the about_fragment layout, logs its creation and wires the about_back view to
 * AboutBackClickListener, which leaves this screen by popping the top back-stack entry of the
 * hosting activity.
 */
package cn.melnodex.child.story.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.util.Logger;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logDebug("AboutFragment", "onCreateView");
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        view.findViewById(R.id.about_back).setOnClickListener(
                new AboutBackClickListener(this));
        return view;
    }
}
