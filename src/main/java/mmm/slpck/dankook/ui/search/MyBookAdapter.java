/*
 * Binds each saved book to a row_my_book row. The title, description and delete views are cached
 * in a MyBookHolder kept as the row's tag, so recycled rows skip the view lookups. The description
 * line joins author, publisher and publication year with the loan_divider string and passes the
 * result through AppUtils.formatText.
 */
package mmm.slpck.dankook.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import app.norlelor.model.MyBookListResponse;
import norlelor.ui.common.ItemListAdapter;
import mmm.slpck.dankook.util.AppUtils;

/**
 * Rows for the user's books. The delete button reports the item's book id to the listener.
 */
public class MyBookAdapter extends ItemListAdapter<MyBookListResponse.MyBookItem> {
    public interface MyBookListener {
        void onDelete(String bookId);
    }

    private MyBookListener listener;

    public MyBookAdapter(Context context, MyBookListener listener) {
        super(context, new ArrayList<MyBookListResponse.MyBookItem>());
        // May be null; the delete click checks for null before calling it.
        this.listener = listener;
    }

    private class MyBookHolder {
        TextView title;
        TextView descr;
        View deleteButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyBookHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_my_book, parent, false);
            holder = new MyBookHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.descr = (TextView) convertView.findViewById(R.id.tv_descr);
            holder.deleteButton = convertView.findViewById(R.id.btn_delete);
            convertView.setTag(holder);
        } else {
            holder = (MyBookHolder) convertView.getTag();
        }
        final MyBookListResponse.MyBookItem item = getItem(position);
        holder.title.setText(item.getTitle());
        String divider = getContext().getString(R.string.loan_divider);
        // For example, author "A", publisher "P", year "Y" and a divider " | " give "A | P | Y".
        String descr = item.getAuthor() + divider + item.getPublisher() + divider + item.getPublishYear();
        holder.descr.setText(AppUtils.formatText(descr));
        // Rebound on every call so a recycled row deletes the item it now shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(item.getBookId());
                }
            }
        });
        return convertView;
    }
}
