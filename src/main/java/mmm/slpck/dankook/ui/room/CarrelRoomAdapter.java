/*
 * Binds carrel rooms to list rows. Each row shows the room name with a reservable or
 * not-reservable suffix, colours the name blue or pale grey, and enables or disables the row
 * container to match. Rows are recycled through a holder kept in the view's tag, and the list
 * starts empty until items are supplied through the base adapter.
 */
package mmm.slpck.dankook.ui.room;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import app.norlelor.model.CarrelListResponse;
import norlelor.ui.common.ItemListAdapter;

public class CarrelRoomAdapter extends ItemListAdapter<CarrelListResponse.CarrelItem> {

    public CarrelRoomAdapter(Context context) {
        super(context, new ArrayList<CarrelListResponse.CarrelItem>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder in its tag
        // is reused, so the view lookups run once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_carrel_room, parent, false);

            holder = new ViewHolder();
            holder.carrelLayout = (LinearLayout)convertView.findViewById(R.id.carrel_layout);
            holder.roomName = (TextView)convertView.findViewById(R.id.tv_room_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        CarrelListResponse.CarrelItem item = getItem(position);
        // Only the exact value "Y" counts as available; anything else takes the disabled branch.
        // Both branches set colour, enabled state and text, so a recycled row never keeps the
        // previous room's state.
        if(item.getAvailable().equals("Y")) {
            holder.roomName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_0e69ca));
            holder.carrelLayout.setEnabled(true);
            holder.roomName.setText(item.getRoomName() + " 예약 가능");
        }
        else {
            holder.roomName.setTextColor(ContextCompat.getColor(getContext(),R.color.color_c4cadd));
            holder.carrelLayout.setEnabled(false);
            holder.roomName.setText(item.getRoomName() + " 예약 불가");
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout carrelLayout;
        TextView roomName;
    }
}
