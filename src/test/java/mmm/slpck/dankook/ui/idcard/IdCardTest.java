/*
 * Drives the ID card screen from the home screen's action bar button, with a saved user id, a
 * granted settings permission and a stored brightness of 102. It checks the card's text filled
 * from the server's reply. It then blanks the name, taps refresh and waits for both the text and
 * the QR image. The QR bitmap is decoded with ZXing and its content checked, and finally the
 * window brightness is read before and after pausing.
 */
package mmm.slpck.dankook.ui.idcard;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.ui.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class IdCardTest extends AppTestBase {
    /**
     * Reads a TextView's current text as a plain String, so the emptiness checks and the
     * concatenation below compare values rather than CharSequence objects.
     */
    private static String text(IdCard card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void idActionShowsTheCardAndRefreshReloadsIt() throws Exception {
        AppPrefs.getInstance(getApplication()).setUserId("32150003");
        shadowOf(getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        // The system level saved here is what pausing must put back: 102 / 255 = 0.4, the value
        // asserted at the end.
        Settings.System.putInt(getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_actionbar_right).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IdCard.class.getName(), next.getComponent().getClassName());

        ActivityController<IdCard> screen = Robolectric.buildActivity(IdCard.class, next).setup();
        IdCard card = screen.get();
        waitFor(() -> !text(card, R.id.user_name).isEmpty());
        assertEquals("최서연 32150003 대학원생", text(card, R.id.user_name) + " " + text(card, R.id.user_no) + " " + text(card, R.id.pat_name));

        ((TextView) card.findViewById(R.id.user_name)).setText("");
        // The name was blanked just before, so the wait below can only end once the refresh's
        // reply has refilled it, not on text left from the first load.
        card.findViewById(R.id.iv_refresh).performClick();
        ImageView qr = card.findViewById(R.id.user_qr);
        waitFor(() -> !text(card, R.id.user_name).isEmpty() && qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The bitmap's ARGB pixels are turned into luminance, binarized and decoded, so the check
        // covers what the QR code carries and not just that an image exists.
        String data = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        // The payload must be the user id followed by exactly fourteen digits; the decoded text is
        // passed as the message so a mismatch shows it.
        assertTrue(data, data.matches("32150003\\d{14}"));
        // Full brightness is the window's fraction 1; pausing puts back the saved level, 102 of 255.
        assertEquals(1f, card.getWindow().getAttributes().screenBrightness, 0.01f);
        screen.pause();
        assertEquals(0.4f, card.getWindow().getAttributes().screenBrightness, 0.01f);
    }
}
