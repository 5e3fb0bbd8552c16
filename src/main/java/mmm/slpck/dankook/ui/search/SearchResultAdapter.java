/*
 * Binds search results to row_book_search rows, caching the title, description and remark views in
 * a SearchHolder tag on each inflated row. Each row shows the title, then the date and place
 * joined by the loan_divider string, and the name of the first tag as a remark.
 */
package mmm.slpck.dankook.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import app.norlelor.reserve.model.ReserveDetailResponse;
import norlelor.ui.common.ItemListAdapter;
import mmm.slpck.dankook.util.AppUtils;

public class SearchResultAdapter extends ItemListAdapter<ReserveDetailResponse.ReserveDetail> {
    public SearchResultAdapter(Context context) {
        super(context, new ArrayList<ReserveDetailResponse.ReserveDetail>());
    }

    private class SearchHolder {
        TextView title;
        TextView descr;
        TextView remark;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_book_search, parent, false);
            holder = new SearchHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.descr = (TextView) convertView.findViewById(R.id.tv_descr);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
            convertView.setTag(holder);
        } else {
            holder = (SearchHolder) convertView.getTag();
        }
        final ReserveDetailResponse.ReserveDetail item = getItem(position);
        // Fields are bound only for a non-null item.
        if(item != null) {
            holder.title.setText(item.title);
            String divider = getContext().getString(R.string.loan_divider);
            String descr = item.date + divider + item.place;
            holder.descr.setText(AppUtils.formatText(descr));
            // Only the first tag's name is shown. A null or empty tag list clears the remark so a
            // recycled row shows none.
            if (item.tags != null && item.tags.size() > 0) {
                holder.remark.setText(item.tags.get(0).name);
            } else {
                holder.remark.setText("");
            }
        }
        return convertView;
    }
}
