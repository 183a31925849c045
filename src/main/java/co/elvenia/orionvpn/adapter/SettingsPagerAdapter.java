package co.elvenia.orionvpn.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.l;
import androidx.fragment.app.p;

import java.util.ArrayList;
import java.util.List;

public class SettingsPagerAdapter extends p {

    /**
     * fragments and titles are parallel lists: index i in one belongs with index i in the other.
     */
    private final List<Fragment> fragments;
    private final List<String> titles;

    public SettingsPagerAdapter(l fm) {
        super(fm, 1);
        this.fragments = new ArrayList();
        this.titles = new ArrayList();
    }

    @Override
    public int c() {
        return this.fragments.size();
    }

    @Override
    public int d(Object object) {
        return super.d(object);
    }

    @Override
    public CharSequence e(int position) {
        return this.titles.get(position);
    }

    @Override
    public Fragment p(int position) {
        return this.fragments.get(position);
    }

    /**
     * Both lists are appended together so a page and its title always share a position.
     */
    public void addFragment(Fragment fragment, String title) {
        this.fragments.add(fragment);
        this.titles.add(title);
    }
}
