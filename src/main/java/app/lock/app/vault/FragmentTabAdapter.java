package app.lock.app.vault;

import android.support.v4.app.f;
import android.support.v4.app.k;
import android.support.v4.app.n;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab titles and fragments are kept in two parallel lists. Position n refers to the same tab in
 * both.
 */
public class FragmentTabAdapter extends n {

    private final List<f> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public FragmentTabAdapter(k fm) {
        super(fm);
    }

    @Override
    public int a() {
        return fragments.size();
    }

    @Override
    public CharSequence a(int position) {
        return titles.get(position);
    }

    /**
     * Appends to both lists together to keep them aligned. The call order sets the tab order.
     */
    public void addFragment(f fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }


    @Override
    public f c(int position) {
        return fragments.get(position);
    }

}
