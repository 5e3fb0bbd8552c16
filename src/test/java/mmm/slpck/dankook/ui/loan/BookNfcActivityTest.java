/*
 * Exercises lending a book by NFC tag. The ShadowNfcV shadow supplies the book code read from a
 * tag and records every write. touch builds an NFC-V mock tag with a fixed id and delivers it to
 * the running screen as a new TAG_DISCOVERED intent. The tests check that the screen claims
 * foreground dispatch and that a confirmed loan writes one byte array to the tag. They also check
 * that refused or declined tags leave the reader ready for the next tag with nothing written, and
 * that with NFC off the screen offers the settings or closes.
 */
package mmm.slpck.dankook.ui.loan;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.norlelor.pref.AppPrefs;
import mmm.slpck.dankook.AppTestBase;
import mmm.slpck.dankook.R;
import mmm.slpck.dankook.util.AppUtils;
import stubshadow.ShadowNfcV;

import static mmm.slpck.dankook.ui.loan.BookLoanActivityTest.dialogSaying;
import static mmm.slpck.dankook.ui.loan.BookLoanActivityTest.fromHomeTile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ShadowNfcV.class)
public class BookNfcActivityTest extends AppTestBase {
    private static final byte[] TAG_ID = {0x3C, 0x5A, 0x21, 0x17, 0x50, 0x01, 0x04, (byte) 0xE0};

    private static void touch(ActivityController<BookNfcActivity> c, String bookCode) {
        // The book code is set on the shadow before the intent arrives, because the screen reads
        // the tag while handling that intent.
        ShadowNfcV.setBookCode(bookCode);
        Tag tag = Tag.createMockTag(TAG_ID, new int[]{TagTechnology.NFC_V}, new Bundle[]{new Bundle()}, 0);
        // newIntent hands the tag to the activity that is already running, the way foreground
        // dispatch delivers it.
        c.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    private static NfcAdapter nfc(boolean on) {
        // Declaring the NFC feature lets getDefaultAdapter return an adapter, whose enabled state
        // the shadow then sets.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    @Test
    public void homeTileReadsTheTagLendsAndWritesItsSecurityBytes() {
        NfcAdapter adapter = nfc(true);
        Intent next = fromHomeTile("32150001", R.id.ll_book_nfc);
        ActivityController<BookNfcActivity> c = Robolectric.buildActivity(BookNfcActivity.class, next).setup();
        // Once resumed, the screen must have enabled foreground dispatch on the default adapter
        // for itself.
        assertSame(c.get(), shadowOf(adapter).getEnabledActivity());
        touch(c, "EM0000101");
        dialogSaying("'자바 프로그래밍 입문' 도서를 대출하시겠습니까?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        dialogSaying("대출이 완료되었습니다.");
        assertEquals(1, ShadowNfcV.written().size());
        // The write is compared byte for byte with this hex string; the eight TAG_ID bytes appear
        // inside it unchanged, after two leading bytes and before one trailing byte.
        assertArrayEquals(AppUtils.toBytes("22A63C5A2117500104E0C2"), ShadowNfcV.written().get(0));
    }

    @Test
    public void aRefusedTagLetsTheNextTagBeRead() {
        nfc(true);
        AppPrefs.getInstance(RuntimeEnvironment.getApplication()).setUserId("32150001");
        ActivityController<BookNfcActivity> c = Robolectric.buildActivity(BookNfcActivity.class).setup();
        touch(c, "EM0000102");
        dialogSaying("이미 대출중인 도서입니다.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        touch(c, "EM0000301");
        // The negative button declines the loan; idling afterwards lets the dismissal run before
        // the next tag is touched.
        dialogSaying("'알고리즘 문제 해결 전략' 도서를 대출하시겠습니까?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        touch(c, "EM0000401");
        dialogSaying("'현대 소설 읽기' 도서를 대출하시겠습니까?");
        // Neither the refusal nor the declined loan may write anything to a tag.
        assertTrue(ShadowNfcV.written().isEmpty());
    }

    @Test
    public void withNfcOffItOffersTheSettingsAndCancelCloses() {
        nfc(false);
        BookNfcActivity a = Robolectric.buildActivity(BookNfcActivity.class).setup().get();
        // The positive button must open the system NFC settings; a second screen then checks that
        // the negative button finishes the activity.
        dialogSaying(a.getString(R.string.nfc_setting_on)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        BookNfcActivity b = Robolectric.buildActivity(BookNfcActivity.class).setup().get();
        dialogSaying(b.getString(R.string.nfc_setting_on)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(b::isFinishing);
    }
}
