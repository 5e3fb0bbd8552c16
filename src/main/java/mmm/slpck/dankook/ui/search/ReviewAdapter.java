/*
 * Binds book reviews to row_book_review rows. Each row shows the review text, then the writer and
 * write date joined by the loan_divider string on a second line. Rows are reused through a
 * ReviewHolder tag. Edit and delete buttons appear only for reviews marked editable, and their
 * clicks pass the whole item to the ReviewActionListener, which may be null.
 */
package mmm.slpck.dankook.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import app.norlelor.model.BookReviewListResponse;
import norlelor.ui.common.ItemListAdapter;
import mmm.slpck.dankook.util.AppUtils;

public class ReviewAdapter extends ItemListAdapter<BookReviewListResponse.BookReviewItem> {
    public interface ReviewActionListener {
        void onEdit(BookReviewListResponse.BookReviewItem item);

        void onDelete(BookReviewListResponse.BookReviewItem item);
    }

    private ReviewActionListener listener;

    public ReviewAdapter(Context context, ReviewActionListener listener) {
        super(context, new ArrayList<BookReviewListResponse.BookReviewItem>());
        this.listener = listener;
    }

    private class ReviewHolder {
        TextView title;
        TextView descr;
        View editLayout;
        View editButton;
        View deleteButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReviewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_book_review, parent, false);
            holder = new ReviewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_review);
            holder.descr = (TextView) convertView.findViewById(R.id.tv_descr);
            holder.editLayout = convertView.findViewById(R.id.ll_group_edit);
            holder.editButton = convertView.findViewById(R.id.btn_review_edit);
            holder.deleteButton = convertView.findViewById(R.id.btn_review_delete);
            convertView.setTag(holder);
        } else {
            holder = (ReviewHolder) convertView.getTag();
        }
        final BookReviewListResponse.BookReviewItem item = getItem(position);
        holder.title.setText(item.getReviewText());
        String divider = getContext().getString(R.string.loan_divider);
        String descr = item.getWriter() + divider + item.getWriteDate();
        holder.descr.setText(AppUtils.formatText(descr));

        // Only the exact value "Y" shows the edit group. Anything else, null included, hides it,
        // and no button listeners are set in that case.
        if ("Y".equals(item.getEditable())) {
            holder.editLayout.setVisibility(View.VISIBLE);
            // Both listeners are set anew on each bind so a recycled row acts on the item at its
            // current position.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEdit(item);
                    }
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDelete(item);
                    }
                }
            });
        } else {
            holder.editLayout.setVisibility(View.GONE);
        }
        return convertView;
    }
}
