/*
 * Shows the user's library card. On creation it registers for library API responses and, when it
 * may, forces the screen brightness to full in manual mode; its view then requests the card. When
 * the "/idCard.php" response arrives with result code "0", the text fields and photo are filled
 * and the QR payload is drawn into a bitmap on a background task, which hides the loading view
 * when it finishes. The brightness and mode read on the first change are written back in onPause,
 * and the brightness is written back again in onDestroy. The arguments flag picks a compact layout
 * and makes the close button finish the activity.
 */
package norlelor.ui.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import mmm.slpck.dankook.R;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.model.CardInfo;
import app.norlelor.network.ResponseParser;
import mmm.slpck.dankook.qr.QrEncoder;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import mmm.slpck.dankook.util.Logger;

public class IdCardFragment extends Fragment implements View.OnClickListener,
        ApiCallback {
    private TextView nameView;
    private TextView studentIdView;
    private TextView departmentView;
    private TextView levelView;
    private TextView cardTypeView;

    private ImageView photoView;
    private ImageView qrCodeView;
    private View loadingView;
    /**
     * Read from the arguments in onCreate; it selects both the layout and what the close button
     * does.
     */
    private boolean widgetType;
    /**
     * Brightness and mode as they were before this fragment first changed them. A value of -1
     * means not yet read or the read failed, and setBrightness skips any negative target.
     */
    private int savedBrightness = -1;
    private int savedBrightnessMode = -1;

    /**
     * Stores the flag under "is_widget_type", the key onCreate reads back with false as its
     * default.
     */
    public static Fragment newInstance(boolean widgetType) {
        IdCardFragment idCardFragment = new IdCardFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_widget_type", widgetType);
        idCardFragment.setArguments(args);
        return idCardFragment;
    }

    /**
     * Reads the current system brightness and mode only while the saved fields are still -1, so
     * later calls that pass 255 cannot overwrite the originals. It then writes the mode and the
     * value to system settings when each is non-negative, and mirrors the value onto this window
     * as a fraction of 255: 255 gives 1.0 and 128 gives about 0.5. Each step catches its own
     * exception, so a failed read or write does not stop the steps after it.
     */
    private void setBrightness(int value, int mode) {
        if (savedBrightness == -1) {
            try {
                savedBrightness = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (savedBrightnessMode == -1) {
            try {
                savedBrightnessMode = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mode >= 0) {
            try {
                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (value >= 0) {
            try {
                Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);

                WindowManager.LayoutParams window_params = getActivity().getWindow().getAttributes();
                window_params.screenBrightness = value / 255f;
                getActivity().getWindow().setAttributes(window_params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Encodes the QR payload off the main thread. onPreExecute captures the view size on the UI
     * thread, doInBackground builds the bitmap, and onPostExecute shows it.
     */
    private class QrCodeTask extends AsyncTask {
        private int width;
        private int height;

        /**
         * Returns null when the activity is gone or finishing, or when encoding or bitmap creation
         * throws; those exceptions are only printed.
         */
        protected Bitmap encodeQr(Object... params) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                String qrData = (String) params[0];
                Bitmap bmp = null;

                // generate
                QrEncoder qrEncoder = new QrEncoder();

                try {
                    BitMatrix bitMatrix = qrEncoder.encode(qrData, BarcodeFormat.QR_CODE, width, height);

                    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    // Copies the matrix one cell per pixel, with true cells black and false cells
                    // white, so the bitmap has exactly the view's width and height.
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            boolean value = bitMatrix.get(x, y);
                            bmp.setPixel(x, y, value ? Color.BLACK : Color.WHITE);
                        }
                    }
                } catch (WriterException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bmp;
            } else {
                return null;
            }
        }

        /**
         * Keeps the previous image when bmp is null, but still hides the loading view as long as
         * the activity is alive.
         */
        protected void showQrCode(Bitmap bmp) {

            if (getActivity() != null && !getActivity().isFinishing()) {
                if (bmp != null) {
                    qrCodeView.setImageBitmap(bmp);
                    qrCodeView.invalidate();
                }

                hideLoading();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return encodeQr(params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            showQrCode((Bitmap) obj);
        }

        @Override
        protected void onPreExecute() {
            // Read on the UI thread before the background step runs, so the bitmap matches the
            // view's laid-out size at that moment.
            width = qrCodeView.getWidth();
            height = qrCodeView.getHeight();
        }
    }

    private void generateQrCode(String qrData) {
        QrCodeTask qrCodeTask = new QrCodeTask();
        qrCodeTask.execute(qrData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        // widgetType is already set here because onCreate runs before onCreateView.
        View rootView = inflater.inflate(
                widgetType ? R.layout.fragment_widget_idcard : R.layout.fragment_idcard, container, false);

        cardTypeView = (TextView) rootView.findViewById(R.id.cardType);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        studentIdView = (TextView) rootView.findViewById(R.id.tv_student_id);
        departmentView = (TextView) rootView.findViewById(R.id.tv_department);
        levelView = (TextView) rootView.findViewById(R.id.tv_student_level);
        photoView = (ImageView) rootView.findViewById(R.id.iv_photo);
        qrCodeView = (ImageView) rootView.findViewById(R.id.iv_qr_code);
        loadingView = rootView.findViewById(R.id.loading);

        // 이벤트 등록
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.iv_refresh).setOnClickListener(this);

        // Called only after loadingView has been found, because loadCard shows it immediately.
        loadCard();

        return rootView;
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the arguments without a null check, so the fragment relies on being built through
        // newInstance.
        widgetType = getArguments().getBoolean("is_widget_type", false);
        Logger.log("is_widget_type : " + widgetType);

        // Receives every LibrarySeatApi response until removeListener in onDestroy().
        LibrarySeatApi.getInstance().addListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0 마시멜로(API 23) 버전에서는 런타임에 이 권한을 시스템으로부터 획득해야 시스템 설정을 바꿀 수 있습니다.
            if (Settings.System.canWrite(getContext())) {
                // Brightness is only set here when write permission is already granted. Otherwise
                // the settings screen is opened, and onResume() checks canWrite again and applies it
                // there.
                setBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } else {
                // 여기서 시스템 설정 쓸 수 있는 권한을 요청
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                // The package URI opens this app's page of the write-settings screen, and NEW_TASK
                // starts that screen as a separate task.
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        else {
            // Below API 23 no runtime grant is checked, so brightness is written directly.
            setBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    @Override
    public void onError(String path, VolleyError error) {
        // Responses can arrive after the activity has started closing, so UI updates are skipped
        // then. Other paths are ignored because this listener receives every API response.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if ("/idCard.php".equals(path)) {
                // 오류 메시지 보여줌
                showError(R.string.error_connect_network);
                hideLoading();
            }
        }
    }

    @Override
    public void onResponse(String path, String response) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if ("/idCard.php".equals(path)) {
                CardInfo cardInfo = ResponseParser.parseResponse(path, response,
                        CardInfo.class);
                // Result code "0" is the only success case; any other code shows the same network
                // error as a transport failure.
                if ("0".equals(cardInfo.getResultCode())) {
                    cardTypeView.setText("이용증");
                    nameView.setText(cardInfo.getUserName());
                    studentIdView.setText(cardInfo.getUserNo());
                    departmentView.setText(cardInfo.getDepartment());
                    levelView.setText(cardInfo.getLevel());

                    Glide.with(this).load(cardInfo.getPhotoUrl()).centerCrop()
                            .placeholder(R.drawable.img_photo_default_rect).into(photoView);
                    // Raises the photo to the top of the drawing order among its sibling views.
                    photoView.bringToFront();

                    // The loading view stays visible until showQrCode hides it after encoding.
                    generateQrCode(cardInfo.getQrData());
                } else {
                    // 오류 메시지 보여줌
                    showError(R.string.error_connect_network);
                    hideLoading();
                }
            }
        }
    }

    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Shared by onCreateView and the refresh button. The result arrives later through onResponse
     * or onError.
     */
    public void loadCard() {
        // 로딩 보여줌
        showLoading();
        LibrarySeatApi.getInstance().getIdCard();
    }

    protected void showError(int resId) {
        DialogHelper.createDialog(getContext(), getString(resId), null).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // A widget-hosted card closes its whole activity. Otherwise a BaseActivity host
                // gets its back action, and any other host ignores the tap.
                if (widgetType) {
                    getActivity().finish();
                } else {
                    if (getContext() != null) {
                        if (getContext() instanceof BaseActivity) {
                            ((BaseActivity) getContext()).onBackKeyPressed();
                        }
                    }
                }
                break;
            case R.id.iv_refresh:
                loadCard();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs again after the user returns from the write-settings screen, so a permission
        // granted there takes effect now. The values saved on the first call are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 6.0 마시멜로(API 23) 버전에서는 런타임에 이 권한을 시스템으로부터 획득해야 시스템 설정을 바꿀 수 있습니다.
            if (Settings.System.canWrite(getContext())) {
                setBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        }
        else {
            setBrightness(255, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Passes the saved values back. A -1 left by a failed read makes setBrightness skip that
        // setting.
        setBrightness(savedBrightness, savedBrightnessMode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Restores the system and window brightness from the value saved on the first
            // setBrightness call.
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, savedBrightness);

            WindowManager.LayoutParams window_params = getActivity().getWindow().getAttributes();
            window_params.screenBrightness = savedBrightness / 255f;
            getActivity().getWindow().setAttributes(window_params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pairs with addListener in onCreate(Bundle).
        LibrarySeatApi.getInstance().removeListener(this);
        // Cancels any pending photo load and drops both images, so the views hold no bitmaps once
        // the fragment is destroyed.
        Glide.clear(photoView);
        photoView.setImageDrawable(null);
        qrCodeView.setImageDrawable(null);
        hideLoading();
    }

}
