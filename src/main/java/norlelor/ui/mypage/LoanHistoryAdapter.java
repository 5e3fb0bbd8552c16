/*
 * Fills each row of a loan-history list from the LoanHistory.Entry items held by the inherited
 * ItemListAdapter, which starts with an empty list. getView reuses recycled row views through a
 * holder stored as the view's tag. It writes the title, a divider-joined author, publisher and
 * year line, and the loan period. It also wires a button that opens BookDetailActivity for that
 * row's book.
 */
package norlelor.ui.mypage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import mmm.slpck.dankook.model.LoanHistory;
import mmm.slpck.dankook.util.AppUtils;
import norlelor.ui.common.ItemListAdapter;
import mmm.slpck.dankook.ui.search.BookDetailActivity;

public class LoanHistoryAdapter extends ItemListAdapter<LoanHistory.Entry> {

    public LoanHistoryAdapter(Context context) {
        super(context, new ArrayList<LoanHistory.Entry>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoanRowHolder holder;

        // A new row is inflated and its child views are looked up once, then stored as the tag;
        // recycled rows skip the lookups and read the holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_my_loan_history, parent, false);
            holder = new LoanRowHolder();
            holder.titleView = convertView.findViewById(R.id.tv_title);
            holder.descrView = convertView.findViewById(R.id.tv_descr);
            holder.loanDayView = convertView.findViewById(R.id.tv_loan_day);
            holder.reviewButton = convertView.findViewById(R.id.btn_review);
            convertView.setTag(holder);
        } else {
            holder = (LoanRowHolder) convertView.getTag();
        }

        final LoanHistory.Entry item = getItem(position);

        holder.titleView.setText(item.getTitle());

        // The divider comes from a string resource and is placed between the three parts, so the
        // line reads author, divider, publisher, divider, year.
        String divider = getContext().getString(R.string.loan_divider);
        String descr = new StringBuilder()
                .append(item.getAuthor()).append(divider)
                .append(item.getPublisher()).append(divider)
                .append(item.getPubYear()).toString();

        holder.descrView.setText(AppUtils.toDisplayText(descr));

        String loanDay = item.getLoanDate() + "~" + item.getReturnDate();
        holder.loanDayView.setText(loanDay);

        // The listener is replaced on every bind, so a recycled row never opens the book it showed
        // before; item is final so the click handler sees this position's entry.
        holder.reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BookDetailActivity.class);
                Bundle bundle = new Bundle();
                // The review-tab flag and the book fields travel to BookDetailActivity under these
                // string keys, which that screen has to read back with the same names.
                bundle.putBoolean("key_review_tab", true);
                bundle.putString("bookTitle", item.getTitle());
                bundle.putString("author", item.getAuthor());
                bundle.putString("publisher", item.getPublisher());
                bundle.putString("pubYear", item.getPubYear());
                bundle.putString("bookId", item.getBookId());
                intent.putExtras(bundle);
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so getView does not search the layout again on each bind.
     */
    private class LoanRowHolder {
        TextView titleView;
        TextView descrView;
        TextView loanDayView;

        View reviewButton;
    }
}
