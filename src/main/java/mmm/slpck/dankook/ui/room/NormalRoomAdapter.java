/*
 * Binds reading-room occupancy to list rows: a progress bar of used against total seats, the raw
 * used and total counts, the room name, and a remaining-seats line. A room named "이용안내" is treated
 * as a help entry that shows only the help text. Rows are recycled through a holder kept in the
 * view's tag, and every visibility is set on each bind because a recycled row may come from either
 * kind of entry.
 */
package mmm.slpck.dankook.ui.room;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import app.norlelor.model.ReserveListResponse;
import mmm.slpck.dankook.util.AppUtils;
import norlelor.ui.common.ItemListAdapter;

public class NormalRoomAdapter extends ItemListAdapter<ReserveListResponse.ReserveItem> {

    public NormalRoomAdapter(Context context) {
        super(context, new ArrayList<ReserveListResponse.ReserveItem>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_normal_room, parent, false);

            holder = new ViewHolder();
            holder.progressBar = (ProgressBar)convertView.findViewById(R.id.pb_room);
            holder.usedSeatsView = (TextView)convertView.findViewById(R.id.tv_use_seat_num);
            holder.totalSeatsView = (TextView)convertView.findViewById(R.id.tv_total_seat_num);
            holder.titleView = (TextView)convertView.findViewById(R.id.tv_title);
            holder.descrView = (TextView)convertView.findViewById(R.id.tv_descr);
            holder.titleHelpView = (TextView)convertView.findViewById(R.id.tv_title_help);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ReserveListResponse.ReserveItem item = getItem(position);

        // The total comes from getTotalSeat() and the used count from getUseSeat(); the strings are
        // shown as received and parsed only for the bar and the arithmetic.
        String totalSeats = item.getTotalSeat();
        String usedSeats = item.getUseSeat();

        // The parsed totals drive only the bar and the remaining-seat arithmetic.
        int total = AppUtils.parseCount(totalSeats);
        int used = AppUtils.parseCount(usedSeats);

        // The help entry removes the bar and the counts, but makes the title and description
        // INVISIBLE rather than GONE, so they keep their space in the row.
        if (item.getRoomName().equals("이용안내")) {
            holder.progressBar.setVisibility(View.GONE);
            holder.usedSeatsView.setVisibility(View.GONE);
            holder.totalSeatsView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.INVISIBLE);
            holder.descrView.setVisibility(View.INVISIBLE);
            holder.titleHelpView.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.usedSeatsView.setVisibility(View.VISIBLE);
            holder.totalSeatsView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.descrView.setVisibility(View.VISIBLE);
            holder.titleHelpView.setVisibility(View.GONE);

            // The maximum is set before the progress because ProgressBar clamps progress to its
            // current maximum, and a recycled bar may still hold a smaller maximum from another
            // room.
            holder.progressBar.setMax(total);
            holder.progressBar.setProgress(used);
            // The counts are shown as the original strings, not the parsed integers.
            holder.usedSeatsView.setText(usedSeats);
            // The total is prefixed with a slash, so the two views read as used/total, for example
            // 42 and /50.
            holder.totalSeatsView.setText("/" + totalSeats);
            holder.titleView.setText(item.getRoomName());

            int textColor;

            // Remaining seats are total minus used. With total 50 and used 50 the result is 0,
            // giving the no-seats text in light grey. With used 42 the result is 8, which is
            // formatted into the remain_seat string in darker grey. A negative result, with used
            // above total, also takes the no-seats branch.
            if (total - used <= 0) {
                textColor = ContextCompat.getColor(getContext(),R.color.color_cccccc);
                holder.descrView.setText(R.string.no_remain_seat);
            } else {
                textColor = ContextCompat.getColor(getContext(),R.color.color_8f8f8f);
                // The format pattern comes from resources and receives the remaining count as its
                // single argument.
                String descr = String.format(getContext().getString(R.string.remain_seat), total - used);
                holder.descrView.setText(descr);
            }
            holder.descrView.setTextColor(textColor);
        }

        return convertView;
    }

    private class ViewHolder {
        ProgressBar progressBar;
        TextView usedSeatsView;
        TextView totalSeatsView;
        TextView titleView;
        TextView descrView;
        TextView titleHelpView;
    }
}
