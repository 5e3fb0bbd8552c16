/*
 * Binds carrel items to list rows, keeping each row's three text views in a holder stored as the
 * view's tag so that recycled rows skip the lookups. Each row shows either only the help line,
 * when the room name is "이용안내", or a fixed carrel title above the room name. The adapter starts
 * with an empty list, and items reach it through the base adapter.
 */
package mmm.slpck.dankook.ui.room;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import app.norlelor.model.CarrelListResponse.CarrelItem;
import norlelor.ui.common.ItemListAdapter;

/**
 * 캐럴 목록을 보여주는 리스트 어댑터
 */

public class CarrelListAdapter extends ItemListAdapter<CarrelItem> {
    public interface CarrelCallback {

    }

    private CarrelCallback callback;

    /**
     * CarrelListAdapter create
     * @param context Context
     * @param callback Callback
     */
    public CarrelListAdapter(Context context, CarrelCallback callback) {
        // The list starts empty, so rows appear only after items are added through the base class.
        super(context, new ArrayList<CarrelItem>());
        this.callback = callback;
    }

    /**
     * 설명이 "이용안내"인 항목은 도움말만, 그 외에는 제목과 설명을 표시한다.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarrelViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_carrel_list, parent, false);
            holder = new CarrelViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.tv_title);
            holder.helpText = (TextView)convertView.findViewById(R.id.tv_title_help);
            holder.description = (TextView)convertView.findViewById(R.id.tv_descr);
            convertView.setTag(holder);
        } else {
            holder = (CarrelViewHolder)convertView.getTag();
        }

        CarrelItem item = getItem(position);
        // The room name drives both the help check and the text shown, so the variable called
        // description holds the room name.
        String description = item.getRoomName();

        // When the room name is empty, no text or visibility is set, and the row keeps whatever
        // its recycled view last showed.
        if (!TextUtils.isEmpty(description)) {
            if (item.getRoomName().equals("이용안내")){
                holder.helpText.setVisibility(View.VISIBLE);
                holder.title.setVisibility(View.GONE);
                holder.description.setVisibility(View.GONE);
            } else {
                holder.title.setText(getContext().getString(R.string.carrel_room));
                holder.description.setText(item.getRoomName());
                // Both branches set all three visibilities because a recycled row may come from
                // the other kind of item.
                holder.helpText.setVisibility(View.GONE);
                holder.title.setVisibility(View.VISIBLE);
                holder.description.setVisibility(View.VISIBLE);

            }
        }

        return convertView;
    }

    private class CarrelViewHolder { // 한 행의 뷰를 담아 두는 클래스
        TextView title;
        TextView description;
        TextView helpText;
    }
}
