/*
 * Shows one group study-room reservation as a card built from the argument bundle, and forwards
 * cancel, return, extend and confirm taps to the hosting MySeatActivity once the user agrees in a
 * dialog. onCreateView fills the text views and decides which buttons show: confirm when
 * "sBeaconChkYN" is "Y", the reserve holder when "sRoomStat" is "5", and extension when
 * "sRoomMainChk" is "Y". It also stores that main flag in mainCheck, which onClick later reads to
 * pick between the _1 and _2 message strings. The extension dialog and its positive button share
 * selectedIndex, which maps to a number of minutes sent as text.
 */
package norlelor.ui.myseat;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import mmm.slpck.dankook.R;
import norlelor.ui.common.BaseFragment;
import mmm.slpck.dankook.ui.dialog.DialogCallback;

/**
 * 그룹스터디 예약 카드입니다
 */

public class GroupCardFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Position picked in the extension list. It is reset to 0 when the dialog opens, written by
     * the item listener and read by the positive button.
     */
    private int selectedIndex = 0;
    /**
     * Copy of the "sRoomMainChk" argument, set in onCreateView. A value of "Y" shows the extension
     * button and selects the _1 message variants in onClick.
     */
    private String mainCheck;


    private void showChoiceDialog(String[] extensionTimes) {

        // The reset keeps a choice from an earlier dialog from carrying over, and it matches the
        // first item being pre-checked below.
        selectedIndex = 0;

        // Wrapping the context applies the AlertDialogCustom style to the dialog.
        ContextThemeWrapper context = new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("연장 시간 선택하여 주십시오");

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.checked_text_view, extensionTimes);

        // The checked item starts at selectedIndex (0), so pressing extend without tapping a row
        // sends the first entry, 30 minutes.
        builder.setSingleChoiceItems(extensionTimes, selectedIndex , new DialogInterface
                .OnClickListener
                () {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                Log.i("MyTag", "index: " + selectedIndex);
            }
        })

                .setPositiveButton("연장", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the fragment is detached or hosted by another activity, no request
                        // is sent, but the dialog is still dismissed below.
                        if (getActivity() != null && getActivity() instanceof MySeatActivity) {
                            String reservationNo = getArguments().getString("sRoomReserveNO");
                            int selectedTime = selectedIndex;
                            // Minutes are kept in the same order as the labels passed in. For
                            // example, index 3 gives 120, which is sent as the string "120".
                            int[] extensionTimesArray = {30, 60, 90, 120, 150, 180};
                            String time = String.valueOf(extensionTimesArray[selectedTime]);
                            ((MySeatActivity) getActivity()).extendStudyRoom(reservationNo,time);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Opens the extension picker.
     */
    private void showExtensionDialog() {

        // The order of these labels must match the minutes array in showChoiceDialog, because only
        // the index crosses between them.
        String[] extensionTimes = {"30분", "1시간", "1시간 30분", "2시간", "2시간 30분", "3시간"};
        showChoiceDialog(extensionTimes);

    }

    /**
     * data must carry the keys read in onCreateView and in the click handlers, such as "sRoomReserveNO".
     */
    public static Fragment newInstance(Bundle data) {
        // Arguments are set through setArguments, so the fragment still has its data when the
        // system recreates it.
        GroupCardFragment fragment = new GroupCardFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group_card, container, false);

        TextView tvDay = (TextView) v.findViewById(R.id.tv_day);
        TextView tvRoomNo = (TextView) v.findViewById(R.id.tv_room_no);
        TextView tvLocation = (TextView) v.findViewById(R.id.tv_location);
        TextView tvUseTime = (TextView) v.findViewById(R.id.tv_use_time);
        TextView tvStatus = (TextView) v.findViewById(R.id.tv_status);

        LinearLayout layGroupUseHolder = (LinearLayout) v.findViewById(R.id.ll_group_use_holder);
        LinearLayout layGroupReserveHolder = (LinearLayout) v.findViewById(R.id.ll_group_reserve_holder);
        View btnResCancel1 = v.findViewById(R.id.btn_reservation_cancel_1);
        btnResCancel1.setOnClickListener(this);
        View btnResReturn = v.findViewById(R.id.btn_reservation_return);
        btnResReturn.setOnClickListener(this);
        View btnResExtension = v.findViewById(R.id.btn_reservation_extension);
        btnResExtension.setOnClickListener(this);
        View btnResConfirm = v.findViewById(R.id.btn_reservation_confirm);
        btnResConfirm.setOnClickListener(this);

        // getArguments() is dereferenced without a check, so the fragment must be created through
        // newInstance or otherwise given a bundle.
        Bundle bundle = getArguments();
        String sRoomReserveNO = bundle.getString("sRoomReserveNO");
        mainCheck = bundle.getString("sRoomMainChk");
        String sRoomNm = bundle.getString("sRoomNm");
        String sRoomLoc = bundle.getString("sRoomLoc");
        String sRoomUseDt = bundle.getString("sRoomUseDt");
        String sRoomUseStm = bundle.getString("sRoomUseStm");
        String sRoomUseEtm = bundle.getString("sRoomUseEtm");
        String sRoomStat = bundle.getString("sRoomStat");
        String sRoomStatNm = bundle.getString("sRoomStatNm");
        String beaconChkYn = bundle.getString("sBeaconChkYN");

        tvDay.setText(sRoomUseDt);
        tvRoomNo.setText(sRoomNm);
        tvLocation.setText(sRoomLoc);
        // Start and end are joined with "~". For example, "09:00" and "11:00" display as
        // "09:00~11:00".
        tvUseTime.setText(sRoomUseStm + "~" + sRoomUseEtm);
        tvStatus.setText(sRoomStatNm);

        // Comparing from the literal side handles a missing key: a null value hides the button.
        if ("Y".equals(beaconChkYn)) {
            btnResConfirm.setVisibility(View.VISIBLE);
        } else {
            btnResConfirm.setVisibility(View.GONE);
        }

        // Only status "5" shows the reserve holder. Every other value, including null, hides it.
        if ("5".equals(sRoomStat)) {
            layGroupReserveHolder.setVisibility(View.VISIBLE);
        } else {
            layGroupReserveHolder.setVisibility(View.GONE);
        }

        if ("Y".equals(mainCheck)) {
            btnResExtension.setVisibility(View.VISIBLE);
        } else {
            btnResExtension.setVisibility(View.GONE);
        }

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Main reservers and other members see different confirmation texts for the same
            // cancel action.
            case R.id.btn_reservation_cancel_1:
                int message = "Y".equals(mainCheck) ? R.string.would_you_reservation_cancel_1 : R.string
                        .would_you_reservation_cancel_2;
                showMessageResDialog(message, new DialogCallback() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Object data) {
                        // Only result code 3 from showMessageResDialog leads to the cancel call.
                        // Any other code does nothing.
                        if (resultCode == 3) {
                            if (getActivity() != null && getActivity() instanceof MySeatActivity) {
                                // The reservation number is read from the arguments at tap time
                                // instead of being kept in a field.
                                String reservationNo = getArguments().getString("sRoomReserveNO");
                                ((MySeatActivity) getActivity()).cancelStudyRoom(reservationNo);
                            }
                        }
                    }
                });
                break;
            case R.id.btn_reservation_return:
                // The same main-flag choice picks the return message.
                int message2 = "Y".equals(mainCheck) ? R.string.would_you_reservation_return_1 : R.string
                        .would_you_reservation_return_2;
                showMessageResDialog(message2, new DialogCallback() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Object data) {
                        if (resultCode == 3) {
                            if (getActivity() != null && getActivity() instanceof MySeatActivity) {
                                String reservationNo = getArguments().getString("sRoomReserveNO");
                                ((MySeatActivity) getActivity()).returnStudyRoom(reservationNo);
                            }
                        }
                    }
                });
                break;

            case R.id.btn_reservation_extension:
                showExtensionDialog();
                break;
            case R.id.btn_reservation_confirm:
                // Confirm does not send a request here. It hands the reservation number to the
                // activity through setPendingReserveNo once the dialog returns 3.
                showMessageResDialog(R.string.would_you_reservation_confirm, new DialogCallback() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Object data) {
                        if (resultCode == 3) {
                            if (getActivity() != null && getActivity() instanceof MySeatActivity) {
                                String reservationNo = getArguments().getString("sRoomReserveNO");
                                ((MySeatActivity) getActivity()).setPendingReserveNo(reservationNo);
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
