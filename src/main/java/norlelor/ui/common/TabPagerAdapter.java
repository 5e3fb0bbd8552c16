/*
 * Pager adapter that serves fragments and tab titles from two parallel lists filled by
 * addFragment. Every page reports POSITION_NONE, so after clearFragments and fresh addFragment
 * calls, notifying the pager rebuilds all pages from the new lists.
 */
package norlelor.ui.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<String> titles = new ArrayList<String>();

	public TabPagerAdapter(FragmentManager fm) {
		super(fm);	//fragment네비게이션 subclass
	}

	/**
	 * Because no page keeps its position, notifyDataSetChanged makes the pager drop and recreate
	 * every page.
	 */
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE marks pages to be refreshed when the fragments change.
		return POSITION_NONE;	// fragment가 변경 됐을 경우 업데이트 해준다,
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	public void addFragment(Fragment fragment) {
		// Tabs added without a title get an empty string, which keeps both lists the same length.
		addFragment(fragment, "");
	}
	
	/**
	 * Index i in fragments matches index i in titles, so both lists must always be changed
	 * together.
	 */
	public void addFragment(Fragment fragment, String title) {
		fragments.add(fragment);
		titles.add(title);
	}

	@Override
	public int getCount() {
		return fragments.size();	
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public List<Fragment> getFragments() {
		return fragments;
	}

	public void clearFragments() {
		if (fragments != null) {
			fragments.clear();
		}
		if (titles != null) {
			titles.clear();
		}
	}
}
