package mmm.slpck.dankook.ui.dialog;

/**
 * Result of a DialogHelper dialog. dialogType is always 0. buttonId is 1 for cancel (also the back
 * key), 2 for a chosen list row (data is then the row index as an Integer) and 3 for confirm or the
 * single OK button; data is null otherwise.
 */
public interface DialogCallback {
    void onDialogResult(int dialogType, int buttonId, Object data);
}
