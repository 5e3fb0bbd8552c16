// Stand-in for an NFC book tag (ISO 15693, android.nfc.tech.NfcV), which Robolectric has no radio
// for: a test registers it with @Config(shadows = ShadowNfcV.class) and puts a book code on the tag
// with setBookCode. A Read Single Block command (0x20) is answered with the flags byte 0 and that
// block's bytes (blocks 1 and 2 hold the two halves of the code); any other command is recorded in
// written() and answered with 0. Connecting and closing are Robolectric's ShadowBasicTagTechnology.
package stubshadow;

import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Implements(NfcV.class)
public class ShadowNfcV extends ShadowBasicTagTechnology {
    private static final List<byte[]> blocks = new ArrayList<>();
    private static final List<byte[]> written = new ArrayList<>();

    public static void setBookCode(String code) {
        blocks.clear();
        written.clear();
        int half = (code.length() + 1) / 2;
        blocks.add(new byte[0]);
        blocks.add(code.substring(0, half).getBytes(StandardCharsets.UTF_8));
        blocks.add(code.substring(half).getBytes(StandardCharsets.UTF_8));
    }

    public static List<byte[]> written() {
        return written;
    }

    @Implementation
    protected byte[] transceive(byte[] cmd) throws IOException {
        if (cmd.length > 2 && cmd[1] == 0x20) {
            int n = cmd[cmd.length - 1];
            if (n >= blocks.size()) throw new IOException("no block " + n);
            byte[] out = new byte[blocks.get(n).length + 1];
            System.arraycopy(blocks.get(n), 0, out, 1, out.length - 1);
            return out;
        }
        written.add(cmd);
        return new byte[]{0};
    }
}
