/*
 * AlertDialog whose custom view is a ListView over the given items. The adapter labels each row
 * with the item's text and disables rows whose flag is false, so those rows ignore taps. Each way
 * of closing the dialog reports once through the one DialogCallback.
 */
package mmm.slpck.dankook.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Titled list of rows. Tapping an enabled row closes the dialog and reports buttonId 2 with the
 * row index; back reports buttonId 1.
 */
public class ListDialog extends AlertDialog {

    public static class ListDialogItem {
        private final String text;
        private final boolean enabled;

        public ListDialogItem(String text, boolean enabled) {
            this.text = text;
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            // ArrayAdapter labels each row with toString, so this text is what the row shows.
            return text;
        }
    }

    public ListDialog(Context context, String title, final List<ListDialogItem> items,
                      final DialogCallback callback) {
        super(context);
        setTitle(title);

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<ListDialogItem>(context,
                android.R.layout.simple_list_item_1, items) {
            @Override
            public boolean isEnabled(int position) {
                // Reads the same list the adapter holds, so position i is always items.get(i); a
                // disabled row never reaches onItemClick.
                return items.get(position).enabled;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dismiss does not fire the cancel listener, so a row tap reports only 2, never 1.
                dismiss();
                // position is autoboxed to an Integer as the data.
                if (callback != null) callback.onDialogResult(0, 2, position);
            }
        });
        setView(listView);

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) callback.onDialogResult(0, 1, null);
            }
        });
    }
}
