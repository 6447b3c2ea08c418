/*
 * Feeds a view pager from a list of fragments and a parallel list of page titles, matched by
 * index.
 */
package cc.mibevan.lizmarket.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter<T> extends FragmentPagerAdapter {
    private List<T> items;
    private List<String> titles;

    public FragmentAdapter(FragmentManager fm, List<T> list, List<String> titleList) {
        super(fm);
        items = list;
        titles = titleList;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        // T is unchecked, so every element must be a Fragment or this cast throws; titles needs an
        // entry for each item.
        return (Fragment) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
