/*
 * Binds group items to list rows that show only the item's name in the title view, with the
 * description and help views hidden. Rows are recycled through a holder kept in the view's tag,
 * and the constructor stores the listener it is given.
 */
package mmm.slpck.dankook.ui.room;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import app.norlelor.model.GroupItems;
import norlelor.ui.common.ItemListAdapter;

public class GroupListAdapter extends ItemListAdapter<GroupItems.GroupItem> {

    private Listener listener;

    public GroupListAdapter(Context context, Listener listener) {
        super(context, new ArrayList<GroupItems.GroupItem>());
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_group_list, parent, false);

            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.descr = (TextView)convertView.findViewById(R.id.tv_descr);
            holder.titleHelp = (TextView)convertView.findViewById(R.id.tv_title_help);
            // Hiding the help view here only covers a freshly inflated row; the bind step below
            // hides it again.
            holder.titleHelp.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        GroupItems.GroupItem item = getItem(position);
        holder.title.setText(item.getName());
        // Visibility is reset on every bind, so a recycled row always shows the title alone,
        // whatever state the layout or an earlier bind left it in.
        holder.titleHelp.setVisibility(View.GONE);
        holder.title.setVisibility(View.VISIBLE);
        holder.descr.setVisibility(View.GONE);


        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView descr;
        TextView titleHelp;
    }
    
    /**
     * The interface declares no methods.
     */
    public interface Listener {
        
    }
}
