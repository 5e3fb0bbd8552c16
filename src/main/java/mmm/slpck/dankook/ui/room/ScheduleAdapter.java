/*
 * Lays out a time-by-seat reservation grid. Each row is one time slot and holds columnCount seat
 * cells, and groupIndex chooses which block of columnCount slots from the row's slot list those
 * cells show. Each cell displays a status label and, on click, reports to the listener the time,
 * the absolute slot index, the seat code, and how many minutes can be booked in a row from that
 * slot. Changing the group via setGroupIndex redraws every row.
 */
package mmm.slpck.dankook.ui.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.model.CarrelScheduleResponse;
import norlelor.ui.common.ItemListAdapter;

public class ScheduleAdapter extends ItemListAdapter<CarrelScheduleResponse.RoomTimeItem> {

    /**
     * Number of seat cells built per row; it also sets the width of each block that groupIndex
     * selects.
     */
    private final int columnCount;
    /**
     * Zero-based block of columns currently shown; it starts at 0 until setGroupIndex is called.
     */
    private int groupIndex;
    private SeatClickListener listener;

    public ScheduleAdapter(Context context, int columnCount, SeatClickListener listener) {
        super(context, new ArrayList<CarrelScheduleResponse.RoomTimeItem>());
        this.columnCount = columnCount;
        this.listener = listener;
    }

    public interface SeatClickListener {
        void onSeatClick(String time, int seatNo, String startTime, String seatCode, int reserveMinute);
    }

    /**
     * True when the seat in column seatNoInRow of row position has the available code; false when
     * there is no item at that position or the row has no slot for that column.
     */
    private boolean isSeatAvailable(int position, int seatNoInRow) {
        CarrelScheduleResponse.RoomTimeItem item = getItem(position);
        boolean enabled = false;

        if(item != null) {
            int index = seatIndex(seatNoInRow);
            // Any slot index past the end of the row's slot list counts as unavailable rather than
            // being read.
            enabled = index < item.getSlots().size() && isAvailableCode(item.getSlots().get(index).getStatusCode());
        }
        return enabled;
    }

    /**
     * Status "0" is the only available code; TextUtils.equals also treats a null status as
     * unavailable.
     */
    private boolean isAvailableCode(String statusCode) {
        return TextUtils.equals("0", statusCode);
    }

    private int seatIndex(int seatNoInRow) {
        // Maps a column to its absolute slot index. With columnCount 4 and groupIndex 2, column 1
        // maps to 2 * 4 + 1 = 9.
        return groupIndex * columnCount + seatNoInRow;
    }

    /**
     * Turns a time such as "0930" or "093000" into "09:30" by placing a colon after the first two
     * characters. Empty text, null, or text shorter than four characters gives "".
     */
    private String formatTime(String text) {
        String time = "";
        if (TextUtils.isEmpty(text) || text.length() < 4) {
            return time;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(text.substring(0, 2)).append(":");
        sb.append(text.substring(2, 4));
        time = sb.toString();

        return time;
    }

    /**
     * Codes 0, 5, 7 and 10 map to labels; any other number, an empty or null code, or text with
     * non-digits gives "" because resId stays 0.
     */
    private String statusText(String statusCode) {
        int resId = 0;
        if (!TextUtils.isEmpty(statusCode) && TextUtils.isDigitsOnly(statusCode)) {
            switch (Integer.parseInt(statusCode)) {
                case 0:
                    resId = R.string.reserve_able;
                    break;
                case 5:
                    resId = R.string.reserve_while;
                    break;
                case 7:
                    resId = R.string.reserve_using;
                    break;
                case 10:
                    resId = R.string.reserve_disable;
                    break;
            }
        }
        return resId == 0 ? "" : getContext().getString(resId);
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
        // The grid is rebuilt so every visible row rebinds its cells against the new block.
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_group_schedule, parent, false);

            holder = new ViewHolder();
            holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            holder.statusLayout = (LinearLayout)convertView.findViewById(R.id.ll_parent_status);
            // The holder was just created, so the list is already empty; the cells are added
            // below.
            holder.seatViews.clear();
            for (int i = 0; i < columnCount; i++) {
                View childView = inflater.inflate(R.layout.view_reserve_room_status, holder.statusLayout, false);
                // A spacer goes before every cell except the first, so a row holds columnCount
                // cells and columnCount - 1 spacers.
                if (i > 0) {
                    View spaceView = inflater.inflate(R.layout.view_reserve_room_space, holder.statusLayout, false);
                    holder.statusLayout.addView(spaceView);
                }
                holder.statusLayout.addView(childView);
                holder.seatViews.add(childView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        CarrelScheduleResponse.RoomTimeItem item = getItem(position);
        final String time = formatTime(item.getTime());
        // Unlike the display time, the start time passed to the listener is the raw first four
        // characters, with no colon.
        final String startTime = item.getTime() == null || item.getTime().length() < 4 ? "" : item.getTime().substring(0, 4);

        holder.timeView.setText(time);

        List<CarrelScheduleResponse.ScheduleSlot> slots = item.getSlots();
        final int slotCount = slots.size();

        for (int i = 0; i < holder.seatViews.size(); i++) {
            View v = holder.seatViews.get(i);
            final int index = seatIndex(i);
            View statusLayout = v.findViewById(R.id.rl_status);
            TextView statusView = (TextView)v.findViewById(R.id.tv_status);

            // A cell whose slot index lies past the end of this row's slots is hidden but keeps
            // its space, so the columns stay aligned.
            if (slotCount > index) {
                final String statusCode = slots.get(index).getStatusCode();

                statusLayout.setVisibility(View.VISIBLE);
                statusView.setText(statusText(statusCode));
                statusView.setEnabled(isAvailableCode(statusCode));
                final String seatNo = slots.get(index).getSeatNo();
                int reserveMinute = 0;

                // Each consecutive available row in this column adds 30 minutes. If this row and
                // the next two are available and the third is not, the sum is 90. If this row's
                // own slot is unavailable, the first check fails and the sum stays 0.
                for (int s = position; s < getCount(); s++) {
                    // position 위치부터 예약 가능(0)인 좌석만 찾으면 된다.
                    if (isSeatAvailable(s, i)) {
                        reserveMinute += 30;
                    } else {
                        // 모두 검색하지 않고 끝까지 한개라도 예약 불가면 중지한다.
                        break;
                    }
                }

                final int minute = reserveMinute;

                // The listener is replaced on every bind, so a recycled cell reports the current
                // row's values. The absolute index is passed as the seat number, and the slot's
                // own seat number string goes in as the seat code.
                statusView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onSeatClick(time, index, startTime, seatNo, minute);
                        }
                    }
                });
            } else {
                statusLayout.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        TextView timeView;
        LinearLayout statusLayout;
        List<View> seatViews = new ArrayList<>();
    }
}
