/*
 * Shows one locker rental card from the argument bundle (locker number, key number and use time),
 * and after the user confirms, asks the hosting MySeatActivity to return the locker. The
 * "lockerNO" argument is both displayed and sent as the locker to return.
 */
package norlelor.ui.myseat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mmm.slpck.dankook.R;
import norlelor.ui.common.BaseFragment;
import mmm.slpck.dankook.ui.dialog.DialogCallback;

public class LockerCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The bundle must hold "lockerNO", "lockerKeyNo" and "lockerUseTime", which onCreateView
     * reads.
     */
    public static Fragment newInstance(Bundle data) {
        LockerCardFragment fragment = new LockerCardFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_locker_card, container, false);

        // The layout's tv_seat_no and tv_extension_cnt_2 views carry the locker number and key
        // number on this card.
        TextView tvLockerNo = (TextView) v.findViewById(R.id.tv_seat_no);
        TextView tvLockerKeyNo = (TextView) v.findViewById(R.id.tv_extension_cnt_2);
        TextView tvUseTime = (TextView) v.findViewById(R.id.tv_use_time);
        View btnResReturn = v.findViewById(R.id.btn_repayment);
        btnResReturn.setOnClickListener(this);

        Bundle bundle = getArguments();
        String lockerNO = bundle.getString("lockerNO");
        String lockerKeyNo = bundle.getString("lockerKeyNo");
        String lockerUseTime = bundle.getString("lockerUseTime");

        // The locker number is inserted into the no_num format string instead of being shown bare.
        tvLockerNo.setText(String.format(getContext().getString(R.string.no_num), lockerNO));
        tvLockerKeyNo.setText(lockerKeyNo);
        tvUseTime.setText(lockerUseTime);


        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_repayment:
                showMessageResDialog(R.string.would_you_repayment, new DialogCallback() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Object data) {
                        // Only result code 3 from the dialog triggers the return call. Any other
                        // code leaves the locker as it is.
                        if (resultCode == 3) {
                            if (getActivity() != null && getActivity() instanceof MySeatActivity) {
                                // The locker number is reread from the arguments, so it is the
                                // same value the card displays.
                                String lockerNo = getArguments().getString("lockerNO");
                                ((MySeatActivity) getActivity()).returnLocker(lockerNo);
                            }
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
