/*
 * Turns each holding copy of a book into a row_book_info row for a list view. getView inflates a
 * row once, caches its child views in a BookInfoHolder stored as the view's tag, and reuses that
 * holder on later calls. It then rebinds the barcode, location, call number, optional preservation
 * number, circulation status and due date from the item at that position. Tapping a row hands its
 * item to the BookInfoListener given to the constructor.
 */
package mmm.slpck.dankook.ui.search;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import app.norlelor.reserve.model.EntryResponse;
import norlelor.ui.common.ItemListAdapter;

public class BookInfoAdapter extends ItemListAdapter<EntryResponse.EntryItem> {
    /**
     * Called from every row click without a null check, so the constructor must receive a non-null
     * listener.
     */
    private BookInfoListener listener;
    private Context context;
    public BookInfoAdapter(Context context, BookInfoListener listener) {
        super(context, new ArrayList<EntryResponse.EntryItem>());
        // Sets the inflater field inherited from ItemListAdapter, which getView uses to build new
        // rows.
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.context = context;
    }

    public interface BookInfoListener {
        void onItemClick(EntryResponse.EntryItem item);
    }

    private class BookInfoHolder {
        TextView barcode;
        TextView location; // 위치
        TextView markNo; // 청구기호
        TextView status;
        TextView repaymentDay;
        View repaymentLayout;
        View preservationLayout;
        TextView preservationNo; // 보존서고 아이템코드
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookInfoHolder holder;
        // Rows are recycled. A null convertView means a fresh row is inflated and its holder
        // attached as the tag; otherwise the tag's holder is reused, so every field below is reset
        // for each position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_book_info, parent, false);
            holder = new BookInfoHolder();
            holder.barcode = (TextView) convertView.findViewById(R.id.tv_barcode);
            holder.location = (TextView) convertView.findViewById(R.id.tv_location);
            holder.markNo = (TextView) convertView.findViewById(R.id.tv_mark_no);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.repaymentDay = (TextView) convertView.findViewById(R.id.tv_repayment_day);
            holder.repaymentLayout = convertView.findViewById(R.id.ll_repayment_day);
            holder.preservationNo = (TextView) convertView.findViewById(R.id.tv_preservation_no);
            holder.preservationLayout = convertView.findViewById(R.id.ll_preservation_no);
            convertView.setTag(holder);
        } else {
            holder = (BookInfoHolder) convertView.getTag();
        }
        final EntryResponse.EntryItem item = getItem(position);
        // A row opens where that copy stands.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });

        holder.barcode.setText(item.entryId); // 바코드
        // The label name and the note name are joined by a single space only when both exist. For
        // example, label "2F" with no note gives "2F", and adding note "Stacks" gives "2F Stacks".
        String location = "";
        if (item.entryLabel != null) {
            location = "" + item.entryLabel.name;
        }
        if (item.entryNote != null) {
            if (location.length() > 0) {
                location += " ";
            }
            location += item.entryNote.name;
        }
        holder.location.setText(location); // 위치
        holder.markNo.setText(item.entryCode); // 청구기호
        // 숨김
        holder.repaymentLayout.setVisibility(View.GONE);

        // The preservation row appears only for a non-null, non-empty place value. Otherwise it is
        // hidden, so a recycled row does not keep an earlier item's number.
        if(item.entryPlace != null && !item.entryPlace.equals("")) {
            holder.preservationLayout.setVisibility(View.VISIBLE);
            holder.preservationNo.setText(item.entryPlace);
        } else {
            holder.preservationLayout.setVisibility(View.GONE);
        }
        // With a circulation state, only the loan-available name gets the color_23be77 text and
        // keeps the due-date row hidden. Any other state shows the due-date row and uses
        // color_ef561a.
        if (item.entryRef != null) {
            if("대출가능".equals(item.entryRef.name)) {
                holder.repaymentLayout.setVisibility(View.GONE);
                holder.status.setTextColor(ContextCompat.getColor(holder.status.getContext(), R.color.color_23be77));
            } else {
                holder.repaymentLayout.setVisibility(View.VISIBLE);
                holder.status.setTextColor(ContextCompat.getColor(holder.status.getContext(), R.color.color_ef561a));
            }
            holder.status.setText(item.entryRef.name);
        } else {
            holder.repaymentLayout.setVisibility(View.GONE);
            if (item.entryBadge != null) {
                if(item.entryBadge.name != null && !item.entryBadge.name.equals("")) {
                    holder.status.setText(item.entryBadge.name);
                    holder.status.setTextColor(ContextCompat.getColor(holder.status.getContext(), R.color.color_ef561a));
                } else {
                    holder.status.setText("");
                }
            } else {
                holder.status.setText("");
            }
        }
        if (item.entryTitle != null) {
            // Only the text before the first space is shown, so a value "A B" shows "A".
            String[] date = item.entryTitle.split(" ");
            holder.repaymentDay.setText(date[0]);
        } else {
            holder.repaymentDay.setText("");
        }
        return convertView;
    }
}
