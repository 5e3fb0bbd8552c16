/*
 * Shows a placeholder card with no data or actions. MySeatActivity adds it with null arguments
 * when there is nothing else to show, and its click handler does nothing.
 */
package norlelor.ui.myseat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mmm.slpck.dankook.R;
import norlelor.ui.common.BaseFragment;

public class EmptyCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Called with a null bundle from showSeats. The view never reads its arguments, so null is
     * harmless.
     */
    public static Fragment newInstance(Bundle bundle) {
        EmptyCardFragment fragment = new EmptyCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public EmptyCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty_card, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }
}
