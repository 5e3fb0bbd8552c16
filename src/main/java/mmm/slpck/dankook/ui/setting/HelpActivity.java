/*
 * Shows a fixed list of four help titles taken from string resources and opens a detail screen for
 * the tapped one. onCreate wires the list into the paging base class and calls loadPage, which
 * rebuilds the adapter contents. A tap passes the row title and a one-based index to
 * HelpDetailActivity.
 */
package mmm.slpck.dankook.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import mmm.slpck.dankook.R;
import norlelor.ui.common.ActionBarView;
import norlelor.ui.common.PagedListActivity;

public class HelpActivity extends PagedListActivity implements AdapterView.OnItemClickListener
{


    private void refreshHelpList()
    {
        // Clearing first means a repeated loadPage replaces the four entries instead of appending
        // another copy.
        adapter.clear();
        adapter.addItems(buildHelpTitles());
    }

    private ArrayList<String> buildHelpTitles()
    {
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(R.string.help_1));
        list.add(getString(R.string.help_2));
        list.add(getString(R.string.help_my_seat));
        list.add(getString(R.string.help_settings));
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        ListView list = (ListView) findViewById(R.id.list_view);
        attachPagingListener(list);
        bindAdapter(list, new HelpAdapter(this));
        loadPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        super.onItemClick(parent, view, position, id);

        Bundle args = new Bundle();
        args.putString("helpTitle", adapter.getItem(position).toString());
        // The index is one-based: the first row (position 0) sends 1, because HelpDetailActivity
        // treats 0 or below as "not ready" and never requests anything.
        args.putInt("helpGB", position + 1);
        startActivityWithExtras(HelpDetailActivity.class, args);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        if (actionBar != null)
            actionBar.showWithTitleResId(ActionBarView.ActionBarMode.BACK_TITLE_ID, R.string.help);
    }

    @Override
    protected void loadPage()
    {
        refreshHelpList();
    }

}
