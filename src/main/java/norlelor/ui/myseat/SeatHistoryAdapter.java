/*
 * Feeds a RecyclerView with a timeline of usage-history rows, plus an optional trailing footer row
 * used as a loading indicator. Items are appended through addItems and cleared through clearItems.
 * The footer occupies one extra position at the end while showFooter is true, which shifts
 * getItemCount and getLastPosition. bindItem picks the text, dot image and timeline lines from
 * each item's getRoomGb() value. The cancel control passes taps to HistoryActionListener.
 */
package norlelor.ui.myseat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mmm.slpck.dankook.R;
import app.norlelor.model.SeatListResponse.SeatItem;

/**
 * 이용 내역을 보여주는 어댑터입니다
 */

public class SeatHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Both view types sit at the bottom of the int range, so they stay apart from ordinary small
     * type values.
     */
    private static final int TYPE_ITEM = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private List<SeatItem> items = new ArrayList<SeatItem>();
    private Context context;
    /**
     * The footer starts visible, so an empty list still shows one row before the first load ends.
     */
    private boolean showFooter = true;
    /**
     * When this is null, no row shows a cancel control.
     */
    public HistoryActionListener listener = null;

    public SeatHistoryAdapter(Context context,HistoryActionListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    private boolean isFooterPosition(int position) {
        // The footer is always the last position, and only while showFooter is true.
        return showFooter && position == getItemCount() - 1;
    }

    @Override
    public int getItemCount() {
        // For example, 5 items with the footer on report 6 positions, and the footer sits at
        // position 5.
        return showFooter ? items.size() + 1 : items.size();
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only builder and always returns a
        // HistoryViewHolder.
        bindItem((HistoryViewHolder) holder, position);
    }

    /**
     * Items are appended after existing ones without any duplicate check, and the whole list is
     * redrawn.
     */
    public void addItems(List<SeatItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void bindItem(HistoryViewHolder holder, final int position) {
        if (holder.viewType == TYPE_ITEM) {
            final SeatItem item = items.get(position);
            holder.dateView.setText(item.getUseDt());
            holder.timeView.setText(item.getStartTm() + "~" + item.getEndTm());

            // "R" shows the room name and formatted seat number. "L" sets only the seat number.
            // Other types show the room name and the status name.
            if("R".equals(item.getRoomGb())){
                holder.contents1View.setText(item.getRoomNm());
                holder.contents2View.setText(String.format(context.getString(R.string.no_num), item.getSeatNo()));
            }else if("L".equals(item.getRoomGb())){
                holder.contents2View.setText(String.format(context.getString(R.string.no_num), item.getSeatNo()));
            }else{
                holder.contents1View.setText(item.getRoomNm());
                holder.contents2View.setText(item.getStatNm());
            }

            // The dot image depends only on the type: "C" and "G" get their own drawables, and
            // everything else gets the shared one.
            if("C".equals(item.getRoomGb())){
                holder.timeDotView.setBackgroundResource(R.drawable.img_time_dot_carrel);
            }else if("G".equals(item.getRoomGb())){
                holder.timeDotView.setBackgroundResource(R.drawable.img_time_dot_group);
            }else{
                holder.timeDotView.setBackgroundResource(R.drawable.img_time_dot_all);
            }

            // The first row hides its upper connector so the timeline starts at that dot.
            if(position == 0){
                holder.upLineView.setVisibility(View.GONE);
            }else {
                holder.upLineView.setVisibility(View.VISIBLE);
            }

            // The last data row hides its lower connector, and the footer is not counted.
            if(position == getLastPosition()){
                holder.downLineView.setVisibility(View.GONE);
            }else{
                holder.downLineView.setVisibility(View.VISIBLE);
            }

            // The cancel control shows only when a listener exists and getStatCode() is "5". Its tap
            // is passed on only for types "G" and "C".
            if(listener != null){
                if("5".equals(item.getStatCode())){
                    holder.cancelView.setVisibility(View.VISIBLE);

                    // The item is captured per bind, so a recycled holder's listener points at the
                    // row it was last bound to.
                    holder.cancelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                if ("G".equals(item.getRoomGb())) {
                                    listener.onGroupCancel(item);
                                } else if ("C".equals(item.getRoomGb())) {
                                    listener.onCarrelCancel(item);
                                }
                            }
                        }
                    });
                }else{
                    holder.cancelView.setVisibility(View.GONE);
                }
            }else{
                holder.cancelView.setVisibility(View.GONE);
            }
        } else if (holder.viewType == TYPE_FOOTER) {
            // The view's visibility follows showFooter, matching whether the row is counted.
            holder.footerView.setVisibility(showFooter ? View.VISIBLE : View.GONE);
        }
    }

    public void setShowFooter(boolean show) {
        // Notifying only on a real change avoids a full redraw when the loading state is set again
        // to the same value.
        if (showFooter != show) {
            showFooter = show;
            notifyDataSetChanged();
        }
    }

    public HistoryViewHolder createHolder(ViewGroup parent, int viewType) {
        // The footer and item rows inflate different layouts. The view type chooses between them.
        int layoutRes = viewType == TYPE_FOOTER ? R.layout.footer_show_more : R
                .layout.row_my_seat_history;
        View v = LayoutInflater.from(parent.getContext())
                .inflate(layoutRes, parent, false);
        return new HistoryViewHolder(v, viewType);
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        public int viewType;
        public TextView dateView;
        public TextView timeView;
        public TextView contents1View;
        public TextView contents2View;
        public ImageView timeDotView;
        public View upLineView;
        public View downLineView;
        public View cancelView;
        public View footerView;

        public HistoryViewHolder(View itemView, int type) {
            super(itemView);
            // Only the fields for the given type are looked up. The other type's fields stay null,
            // and bindItem branches on viewType for that reason.
            if (type == TYPE_ITEM) {
                this.dateView = (TextView) itemView.findViewById(R.id.tv_date);
                this.timeView = (TextView) itemView.findViewById(R.id.tv_time);
                this.contents1View = (TextView) itemView.findViewById(R.id.tv_contents_1);
                this.contents2View = (TextView) itemView.findViewById(R.id.tv_contents_2);
                this.timeDotView = (ImageView) itemView.findViewById(R.id.iv_time_dot);
                this.upLineView = itemView.findViewById(R.id.v_up_line);
                this.downLineView = itemView.findViewById(R.id.v_down_line);
                this.cancelView = itemView.findViewById(R.id.ll_cancel_carrel);


                this.viewType = TYPE_ITEM;
            } else if (type == TYPE_FOOTER) {
                this.footerView = itemView;
                this.viewType = TYPE_FOOTER;
            }
        }
    }

    public int getLastPosition() {
        // This is the index of the last data row. For example, with 5 items it is 4 whether the
        // footer is on (6 − 2) or off (5 − 1).
        return showFooter ? getItemCount() - 2 : getItemCount() - 1;
    }

    /**
     * This counts data items only, without the footer. The fragment compares it with the server
     * total to decide whether more pages exist.
     */
    public int getDataCount() {
        return items.size();
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }


    public interface HistoryActionListener{
        public void onGroupCancel(SeatItem item);
        public void onCarrelCancel(SeatItem item);
    }
}
