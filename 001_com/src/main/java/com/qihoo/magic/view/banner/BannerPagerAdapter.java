package com.qihoo.magic.view.banner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.magic.xposed.R;

/**
 * The banner's pages: one card for each line of the banner_texts array.
 */
public class BannerPagerAdapter extends FragmentPagerAdapter {

    private static final int[] COLORS = {R.color.banner_1, R.color.banner_2, R.color.banner_3};

    public BannerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        BannerPageFragment page = new BannerPageFragment();
        Bundle args = new Bundle();
        args.putInt(BannerPageFragment.ARG_POSITION, position);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return COLORS.length;
    }

    public static class BannerPageFragment extends Fragment {

        static final String ARG_POSITION = "position";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            int position = getArguments().getInt(ARG_POSITION);
            TextView view = new TextView(getActivity());
            view.setGravity(Gravity.CENTER);
            view.setTextSize(16);
            view.setTextColor(getResources().getColor(R.color.title_text));
            view.setBackgroundColor(getResources().getColor(COLORS[position % COLORS.length]));
            view.setText(getResources().getStringArray(R.array.banner_texts)[position]);
            return view;
        }
    }
}
