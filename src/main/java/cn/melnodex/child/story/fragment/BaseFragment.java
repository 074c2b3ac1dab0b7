/*
 * Base for simple fragments that adds an empty arguments bundle and an empty subtitle string for
 * subclasses.
 */
package cn.melnodex.child.story.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected Bundle arguments = new Bundle();
    public String subtitle = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
