/*
 * ItemListAdapter of reading rooms from the reserve list, starting empty. getView inflates
 * row_prefer_room only when no view is recycled, keeps its title TextView in a tag holder, and
 * fills it from the item at the position.
 */
package mmm.slpck.dankook.ui.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import app.norlelor.model.ReserveListResponse;
import norlelor.ui.common.ItemListAdapter;

/**
 * Reading room rows for choosing a preferred seat, one room name per row.
 */
public class PreferRoomAdapter extends ItemListAdapter<ReserveListResponse.ReserveItem> {

    public PreferRoomAdapter(Context context) {
        super(context, new ArrayList<ReserveListResponse.ReserveItem>());
    }

    /**
     * Tag object caching the row's TextView, so findViewById runs only once per inflated row.
     */
    private class RoomHolder {
        TextView title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoomHolder holder;
        // A recycled view already carries its RoomHolder, so only new views are inflated and
        // looked up.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_prefer_room, parent, false);
            holder = new RoomHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (RoomHolder) convertView.getTag();
        }
        ReserveListResponse.ReserveItem item = getItem(position);
        // Only the room name is shown; no other ReserveItem field reaches the row.
        holder.title.setText(item.getRoomName());
        return convertView;
    }
}
