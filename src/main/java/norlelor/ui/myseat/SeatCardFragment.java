/*
 * Builds the card from the fragment arguments and turns its two buttons into requests on the
 * hosting MySeatActivity. newInstance stores the bundle, onCreateView reads six keys from it to
 * fill the text views, and onClick opens a confirmation dialog. The dialog's callback reads
 * "roomNo" and "seatNo" again when the user answers. The only state is the arguments bundle, so
 * the fragment must be created through newInstance before it is shown.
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

/**
 * Card for one reading-room seat, from the bundle of MySeatStatusResponse.RoomSeat.toBundle. Its two
 * buttons ask for confirmation before calling returnSeat (return) or extendSeat (extension).
 */
public class SeatCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The bundle becomes the arguments that both onCreateView and the dialog callbacks read. A
     * fragment built without it has null arguments, so the first getString in onCreateView would
     * throw a NullPointerException.
     */
    public static Fragment newInstance(Bundle data) {
        SeatCardFragment fragment = new SeatCardFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View v = inflater.inflate(R.layout.fragment_seat_card, container, false);

        TextView tvRoomNm = (TextView) v.findViewById(R.id.tv_room_no);
        TextView tvSeatNo = (TextView) v.findViewById(R.id.tv_seat_no);
        TextView tvUseTime = (TextView) v.findViewById(R.id.tv_use_time);
        TextView tvRemainTime = (TextView) v.findViewById(R.id.tv_remain_time);
        TextView tvExtensionCnt = (TextView) v.findViewById(R.id.tv_extension_cnt);
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        v.findViewById(R.id.btn_seat_return).setOnClickListener(this);
        v.findViewById(R.id.btn_seat_extension).setOnClickListener(this);

        Bundle bundle = getArguments();
        // This is the name that is displayed. The return and extension requests use a separate
        // "roomNo" key, so the bundle must carry both keys.
        String roomNm = bundle.getString("roomNm");
        String seatNo = bundle.getString("seatNo");
        String startTm = bundle.getString("startTm");
        String endTm = bundle.getString("endTm");
        String remTm = bundle.getString("remTm");
        String contCnt = bundle.getString("contCnt");

        tvRoomNm.setText(roomNm);
        // no_num is formatted with the seat number as its one argument.
        tvSeatNo.setText(String.format(getContext().getString(R.string.no_num), seatNo));
        // For example, startTm "09:00" and endTm "13:00" show "09:00~13:00". A missing key is
        // joined as the text "null".
        tvUseTime.setText(startTm + "~" + endTm);
        tvRemainTime.setText(remTm);
        tvExtensionCnt.setText(contCnt);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_seat_return:
                // The callback runs later, when the user answers, and may run after this view has
                // gone. That is why it checks getActivity() before using it.
                showMessageResDialog(R.string.would_you_repayment, new DialogCallback() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Object data) {
                        // Only result code 3 returns the seat, and only while hosted by
                        // MySeatActivity.
                        if (resultCode == 3) {
                            if (getActivity() != null && getActivity() instanceof MySeatActivity) {
                                // Room and seat numbers are read from the bundle when the dialog
                                // answers.
                                String roomNo = getArguments().getString("roomNo");
                                String seatNo = getArguments().getString("seatNo");
                                ((MySeatActivity) getActivity()).returnSeat(roomNo, seatNo);
                            }
                        }
                    }
                });
                break;
            case R.id.btn_seat_extension:
                // Same pattern as return: nothing is sent unless the dialog answers with result
                // code 3 while the host is MySeatActivity.
                showMessageResDialog(R.string.would_you_seat_extension, new DialogCallback() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Object data) {
                        if (resultCode == 3) {
                            if (getActivity() != null && getActivity() instanceof MySeatActivity) {
                                String roomNo = getArguments().getString("roomNo");
                                String seatNo = getArguments().getString("seatNo");
                                ((MySeatActivity) getActivity()).extendSeat(roomNo, seatNo);
                            }
                        }
                    }
                });
                break;
        }
    }
}
