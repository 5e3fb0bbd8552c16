/*
 * ItemListAdapter of plain strings, starting empty. getView inflates row_help only when no view is
 * recycled and caches its title TextView in a tag holder.
 */
package mmm.slpck.dankook.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import norlelor.ui.common.ItemListAdapter;

/**
 * Help topic rows, one title per row.
 */
public class HelpAdapter extends ItemListAdapter<String> {

    public HelpAdapter(Context context) {
        super(context, new ArrayList<String>());
    }

    /**
     * Tag object caching the row's TextView, so findViewById runs only once per inflated row.
     */
    private class HelpHolder {
        TextView title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpHolder holder;
        // A recycled view already carries its HelpHolder, so only new views are inflated and
        // looked up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_help, parent, false);
            holder = new HelpHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (HelpHolder) convertView.getTag();
        }
        // The string at this position is the whole row text.
        holder.title.setText(getItem(position));
        return convertView;
    }
}
