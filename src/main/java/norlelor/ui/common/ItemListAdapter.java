/*
 * Base list adapter that keeps its rows in its own items list: addItems appends to it and clear
 * empties it, each then notifying the view, while getCount and getItem read only from items. The
 * list given to the constructor goes to ArrayAdapter, not into items, and getItemId returns 0 for
 * every row.
 */
package norlelor.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<T> extends ArrayAdapter<T> {
    protected LayoutInflater inflater;
    protected List<T> items;

    public ItemListAdapter(Context context, List<T> objects) {
        super(context, 0, objects);
        items = new ArrayList<T>();
        inflater = LayoutInflater.from(context);
    }

    public void addItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
