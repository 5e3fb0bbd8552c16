/*
 * Builds one card for a carrel reservation from its argument bundle. The card shows the date,
 * room, location and status, plus either the use time or the time to return from an outing. The
 * cancel, return and extension buttons all go through onClick. Cancel and return first ask for
 * confirmation; extension first asks for a duration. Each then calls cancelCarrel, returnCarrel or
 * extendCarrel on the hosting MySeatActivity, passing the reserve number read from the arguments.
 * The extension dialog's list listener and its positive button share selectedIndex.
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
 * Card for one carrel reservation. The cancel button appears only in state "5", and the extension and
 * return controls only in state "7". Keys read from getArguments() must match those in the bundle given to
 * newInstance.
 */
public class CarrelCardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set from the "sRoomMainChk" argument each time the view is created.
     */
    private String roomMainChk;

    /**
     * Stores the bundle as the fragment arguments. The framework keeps arguments when it recreates
     * the fragment, so onCreateView and the click handlers read them from there.
     */
    public static Fragment newInstance(Bundle bundle) {
        CarrelCardFragment fragment = new CarrelCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public CarrelCardFragment() {
    }

    /**
     * Indexes both the labels in showExtensionDialog and the minutes array. It is reset to 0 each time
     * the dialog opens, to match the preselected item 0.
     */
    private int selectedIndex = 0;

    /**
     * Builds a single-choice dialog from the given labels, with item 0 preselected. Tapping an
     * item only records its index. The positive button turns that index into minutes and sends the
     * extension request through the activity. The negative button closes the dialog without a
     * request.
     */
    private void showDurationDialog(final String[] durations){
        selectedIndex = 0;
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        builder.setTitle("연장 시간 선택하여 주십시오");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.checked_text_view, durations);
        // No request is sent here. The index is only read when the positive button is pressed.
        builder.setSingleChoiceItems(durations, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                Log.i("MyTag", "index: " + selectedIndex);
            }
        })

                .setPositiveButton("연장", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // If getActivity() is null or is not a MySeatActivity, no request is sent, but the
                        // dialog is still dismissed.
                        if(getActivity() != null && getActivity() instanceof MySeatActivity) {
                            // The reserve number is read from the arguments when the button is
                            // pressed, not captured when the dialog opens.
                            String roomReserveNo = getArguments().getString("sRoomReserveNO");
                            // This array runs parallel to the labels in showExtensionDialog, so index 1
                            // sends "120". The two arrays must stay the same length, or a
                            // selection will index past the end.
                            int[] minutes = new int[]{60, 120, 180};
                            String duration = String.valueOf(minutes[selectedIndex]);

                            ((MySeatActivity) getActivity()).extendCarrel(roomReserveNo, duration);
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // show() creates and displays the dialog in one step. The builder is not kept.
        builder.show();

    }

    /**
     * The label at index 0 matches 60 minutes. If the user confirms without tapping an item, "60"
     * is sent.
     */
    private void showExtensionDialog(){
        String[] durations = new String[]{"1시간", "2시간", "3시간"};
        showDurationDialog(durations);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the caller's container adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_carrel_card, container, false);

        TextView tvDay = (TextView) view.findViewById(R.id.tv_day);
        TextView tvRoomNo = (TextView) view.findViewById(R.id.tv_room_no);
        TextView tvLocation = (TextView) view.findViewById(R.id.tv_location);
        TextView tvUseTime = (TextView) view.findViewById(R.id.tv_use_time);
        TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
        TextView tvSubTitle2 = (TextView) view.findViewById(R.id.tv_subtitle_2);
        View deleteButton = view.findViewById(R.id.btn_reservation_cancel);
        // All three buttons share this fragment's onClick, which tells them apart by view id.
        deleteButton.setOnClickListener(this);

        LinearLayout carrelWrapper = (LinearLayout) view.findViewById(R.id.ll_carrel_wrapper);

        view.findViewById(R.id.btn_reservation_return).setOnClickListener(this);
        view.findViewById(R.id.btn_reservation_extension).setOnClickListener(this);

        Bundle args = getArguments();
        String sRoomReserveNO = args.getString("sRoomReserveNO");
        roomMainChk = args.getString("sRoomMainChk");
        String sRoomNm = args.getString("sRoomNm");
        String sRoomLoc = args.getString("sRoomLoc");
        String sRoomUseDt = args.getString("sRoomUseDt");
        String sRoomUseStm = args.getString("sRoomUseStm");
        String sRoomUseEtm = args.getString("sRoomUseEtm");
        String sRoomStat = args.getString("sRoomStat");
        String sRoomStatNm = args.getString("sRoomStatNm");
        String cRoomOutYn = args.getString("cRoomOutYn");
        String cRoomRemTm = args.getString("cRoomRemTm");

        // With cRoomOutYn "Y", the time field shows cRoomRemTm. Otherwise it joins start and end:
        // "09:00" and "12:00" become "09:00~12:00".
        if(cRoomOutYn.equals("Y")) {
            tvSubTitle2.setText("외출 복귀 시간");
            tvUseTime.setText(cRoomRemTm);
        }
        else {
            tvSubTitle2.setText(R.string.use_time);
            tvUseTime.setText(sRoomUseStm + "~" + sRoomUseEtm);
        }

        tvDay.setText(sRoomUseDt);
        tvRoomNo.setText(sRoomNm);
        tvLocation.setText(sRoomLoc);
        tvStatus.setText(sRoomStatNm);

        // A null or unknown status makes both equals checks false, so both the cancel button and
        // the wrapper are hidden.
        boolean canCancel = "5".equals(sRoomStat);
        deleteButton.setVisibility(canCancel ? View.VISIBLE : View.GONE);
        carrelWrapper.setVisibility("7".equals(sRoomStat) ? View.VISIBLE : View.GONE);
        return view;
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
            case R.id.btn_reservation_cancel:
                // Cancel and return act only on resultCode 3, and only while the fragment is
                // attached to a MySeatActivity. Any other result, or a detached fragment, sends
                // nothing.
                showMessageResDialog(R.string.would_you_reservation_cancel_3, new DialogCallback() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Object data) {
                        if(resultCode == 3 && getActivity() != null){
                            if(getActivity() instanceof MySeatActivity){
                                String roomReserveNo = getArguments().getString("sRoomReserveNO");
                                ((MySeatActivity) getActivity()).cancelCarrel(roomReserveNo);
                            }
                        }
                    }
                });
                break;
            case R.id.btn_reservation_return:
                showMessageResDialog(R.string.would_you_repayment, new DialogCallback() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Object data) {
                        if(resultCode == 3 && getActivity() != null){
                            if(getActivity() instanceof MySeatActivity){
                                String roomReserveNo = getArguments().getString("sRoomReserveNO");
                                ((MySeatActivity) getActivity()).returnCarrel(roomReserveNo);
                            }
                        }
                    }
                });
                break;
            case R.id.btn_reservation_extension:
                // Extension opens the duration dialog directly, with no separate confirmation
                // step.
                showExtensionDialog();
                break;
            default:
                break;
        }
    }
}
