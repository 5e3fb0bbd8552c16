/*
 * Fetches the help images for one index from the library API and stacks them at full screen width
 * in a vertical container. onCreate reads the index and title from the extras, registers with the
 * shared API singleton and requests. A successful response builds one ImageView per item and
 * starts a Glide load for each. The loading indicator stays up until every load has reported
 * success or failure, which is counted through the overridden hideLoading. A network error, a
 * non-"0" result code or an empty list shows a dialog that closes the screen when answered.
 */
package mmm.slpck.dankook.ui.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.model.HelpResponse;
import app.norlelor.api.ApiCallback;
import app.norlelor.api.LibrarySeatApi;
import app.norlelor.network.ResponseParser;
import mmm.slpck.dankook.util.Logger;
import mmm.slpck.dankook.ui.dialog.DialogCallback;
import mmm.slpck.dankook.ui.dialog.DialogHelper;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.BaseActivity;

public class HelpDetailActivity extends BaseActivity implements RequestListener<String, Bitmap>, ApiCallback {
    private LinearLayout imageContainer;
    /**
     * One-based help index from the "helpGB" extra; 0 or below means nothing is requested.
     */
    private int helpIndex;
    private String helpTitle;
    /**
     * Kept so onDestroy can cancel the Glide request attached to each view.
     */
    private ArrayList<ImageView> imageViews;
    /**
     * Image loads still outstanding; hideLoading decrements it and hides the indicator only at 0
     * or below.
     */
    private int pendingImageCount;

    private void showImages(List<HelpResponse.HelpItem> helpItems) {
        if (imageContainer == null) {
            return;
        }

        imageViews = new ArrayList<>();
        // Example: 3 items need three Glide callbacks, and the first two hideLoading calls leave
        // the indicator up.
        pendingImageCount = helpItems.size();
        // A second response replaces the images rather than appending to them.
        imageContainer.removeAllViews();

        for (HelpResponse.HelpItem helpItem : helpItems) {
            final ImageView imageView = createImageView();
            imageContainer.addView(imageView);
            imageViews.add(imageView);

            String imgUrl = helpItem.getImageUrl();
            Glide.with(this)
                    .load(imgUrl)
                    .asBitmap()
                    .listener(this)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                            int deviceWidth = getScreenWidth();
                            // Scales each image to the screen width and keeps its aspect ratio: a
                            // 1080-pixel screen and a 540x800 bitmap give a ratio of 2.0 and a
                            // height of 1600.
                            double ratio = (double) deviceWidth / bitmap.getWidth();
                            imageView.getLayoutParams().width = deviceWidth;
                            imageView.getLayoutParams().height = (int) (ratio * bitmap.getHeight());
                            imageView.setImageBitmap(bitmap);
                        }
                    });
        }
    }

    private void requestHelp() {
        // The indicator shown here is hidden through the counted hideLoading once the error,
        // response or image callbacks arrive.
        showLoading();
        LibrarySeatApi.getInstance().getHelp(helpIndex);
    }

    private int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        return imageView;
    }

    private void showNetworkError() {
        DialogHelper.createDialog(this, getString(R.string.error_connect_network),
                new DialogCallback() {
                    @Override
                    public void onDialogResult(int which, int buttonId, Object extra) {
                        finish();
                    }
                }).show();
    }

    @Override
    public void onError(final String urlPattern, final VolleyError error) {
        if (isFinishing()) {
            return;
        }
        // The API singleton reports every endpoint to every listener, so only the help endpoint is
        // handled here.
        if ("/help.php".equals(urlPattern)) {
            hideLoading();
            showNetworkError();
        }
    }

    @Override
    public void onResponse(final String urlPattern, final String response) {
        if (isFinishing()) {
            return;
        }
        if ("/help.php".equals(urlPattern)) {
            HelpResponse helpResponse = ResponseParser.parseResponse(urlPattern, response, HelpResponse.class);
            if ("0".equals(helpResponse.getResultCode())) {
                List<HelpResponse.HelpItem> helpItems = helpResponse.getItems();
                if (helpItems != null && !helpItems.isEmpty()) {
                    showImages(helpItems);
                    return; // hideLoading() will be called after images are loaded.
                }
            }

            // Reached for a non-"0" result code or an empty list; pendingImageCount is still 0
            // here, so the decrement takes it below zero and the indicator hides.
            hideLoading();
            showNetworkError();
        }
    }

    @Override
    public boolean onResourceReady(final Bitmap resource, final String model, final Target<Bitmap> target, final boolean isFromMemoryCache, final boolean isFirstResource) {
        // Returning false lets Glide still hand the bitmap to the SimpleTarget, which sizes the
        // view.
        hideLoading();
        return false;
    }

    @Override
    public boolean onException(final Exception e, final String model, final Target<Bitmap> target, final boolean isFirstResource) {
        // A failed image counts down the same as a loaded one, and its error dialog finishes the
        // screen when answered.
        Logger.error("onException: " + e.getMessage());
        hideLoading();
        showNetworkError();
        return false;
    }

    @Override
    protected void hideLoading() {
        // Every hideLoading call in this class passes through this counter, including the ones in
        // the error paths.
        pendingImageCount--;
        if (pendingImageCount <= 0) {
            super.hideLoading();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        imageContainer = (LinearLayout) findViewById(R.id.help_image_layout);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // A missing extra leaves the index at 0, which takes the "not ready" branch below.
                helpIndex = bundle.getInt("helpGB", 0);
                helpTitle = bundle.getString("helpTitle", getString(R.string.help));
            }
        }
        if (helpIndex <= 0) {
            // Without a valid index the screen neither registers as a listener nor sends a
            // request.
            showMessageRes(R.string.ready_release);
        } else {
            LibrarySeatApi.getInstance().addListener(this);
            requestHelp();
        }
    }

    @Override
    protected void onDestroy() {
        if (imageViews != null) {
            for (ImageView imageView : imageViews) {
                // Cancels any Glide load still pending for the view so no callback reaches this
                // activity after it is gone.
                Glide.clear(imageView);
            }
        }
        LibrarySeatApi.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (actionBar != null) {
            actionBar.showWithTitle(ActionBarView.ActionBarMode.BACK_TITLE_ID, helpTitle);
        }
    }
}
