/*
 * Owns the single item list behind the home grid and rebuilds it from the docker. Rebuilds happen
 * on creation, on engine package broadcasts, and on resume when the shown apps differ from the
 * installed ones. Pages are AppGridFragment instances made by page number through a state pager
 * adapter. They reach the items, the shared adapter list, the pending map and the disguise host
 * through the getters. refresh reloads the list, empties the adapter list and sets a new pager
 * adapter, so every page is created again.
 */
package com.qihoo.magic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.magic.toolbox.ToolBoxManager;
import com.qihoo.magic.view.state.AppState;
import com.qihoo.magic.xposed.R;
import com.qihoo.magic.xposed.XposedListItem;
import com.qihoo.magic.xposed.XposedManager;
import com.qihoo.msdocker.MSDocker;
import com.qihoo.msdocker.MSPluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import magic.AppItem;
import magic.DeviceInfo;
import magic.DisguiseConfigStore;
import magic.DisguiseHost;
import magic.ListItem;

/**
 * The main pager: pages of AppGridFragment over one list of items, 6 on the first page (under the
 * banner) and 9 on each other. The items are the Xposed entry, the apps installed in the docker
 * and, once there is an app, the toolbox. The pages share this fragment's item source, adapters
 * and pending packages.
 */
public class MainPagerFragment extends Fragment {

    private static final String ARG_PAGE_NUMBER = "PAGE_NUMBER";

    /**
     * Gives the pages read access to the one shared list, so they index into the whole list
     * instead of holding a copy.
     */
    public interface ItemSource {
        List<ListItem> getItems();

        int getCount();

        ListItem getItem(int position);
    }

    /** The pages' shared array for a tapped view's position. */
    public final int[] tmpLocation = new int[2];

    /**
     * loadItems changes this list in place and it is never replaced, because itemSource and the
     * pager's count refer to this same object.
     */
    private final List<ListItem> items = new ArrayList<>();
    private final List<AppGridAdapter> adapters = new ArrayList<>();
    /**
     * Maps each docker app that is still installing to INSTALLING. The map is shared by reference
     * with every page.
     */
    private final Map<String, AppState> pendingPackages = new HashMap<>();
    private final ItemSource itemSource = new ItemSource() {
        @Override
        public List<ListItem> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ListItem getItem(int position) {
            return items.get(position);
        }
    };
    /** The engine's package broadcasts: an install, upgrade or delete in the docker refreshes the grid. */
    private final BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data is a package: URI, so its scheme-specific part is the package name.
            refresh(intent.getData().getSchemeSpecificPart(), false);
        }
    };
    private DisguiseHost disguiseHost;
    private ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disguiseHost = DisguiseConfigStore.getInstance(getActivity());
        // Items load before any view exists, so the first pager adapter already counts them.
        loadItems();
        IntentFilter filter = new IntentFilter(MSPluginManager.ACTION_PACKAGE_ADDED);
        filter.addAction(MSPluginManager.ACTION_PACKAGE_REPLACED);
        filter.addAction(MSPluginManager.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        // Registered on the application context and removed in onDestroy. Broadcasts therefore
        // still arrive while the view is gone, and refresh then only skips the pager.
        DockerApplication.getAppContext().registerReceiver(packageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        DockerApplication.getAppContext().unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main_pager, container, false);
        viewPager = (ViewPager) rootView.findViewById(R.id.main_pager);
        viewPager.setAdapter(new PagesAdapter(getChildFragmentManager()));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Apps added or removed while another screen was in front show up on return.
        if (!getShownPackages().equals(getInstalledPackageNames())) {
            // List.equals compares order as well, so the same apps in a different order also
            // trigger a refresh.
            refresh(null, false);
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared with the view, so a refresh from a broadcast after the view is gone leaves the
        // pager alone.
        viewPager = null;
        super.onDestroyView();
    }

    public List<AppGridAdapter> getAdapters() {
        return adapters;
    }

    public DisguiseHost getDisguiseHost() {
        return disguiseHost;
    }

    public Map<String, AppState> getPendingPackages() {
        return pendingPackages;
    }

    public ItemSource getItemSource() {
        return itemSource;
    }

    /**
     * Reloads the items and rebuilds the pages from the first one.
     */
    public void refresh(String packageName, boolean pending) {
        loadItems();
        // The pages keep their adapters by page number, so the cache is emptied and the pages are
        // created again.
        adapters.clear();
        if (viewPager != null) {
            // A new adapter instance makes the pager drop its pages and ask getItem and getCount
            // again, now with the reloaded item count.
            viewPager.setAdapter(new PagesAdapter(getChildFragmentManager()));
        }
    }

    private void loadItems() {
        // Refilled in a fixed order: the Xposed entry first, then the docker apps in the plugin
        // manager's order, then the toolboxes. Positions and page contents follow this order.
        items.clear();
        if (!DeviceInfo.isXposedDisabled()) {
            XposedListItem xposed = new XposedListItem();
            xposed.hasPendingUpdate = XposedManager.getInstance().hasPendingUpdate();
            items.add(xposed);
        }
        List<PackageInfo> installed = PluginInstallHelper.getInstalledPackages(getActivity());
        boolean hasApps = false;
        // A null list from the plugin manager counts as no apps, so no toolbox is added either.
        if (installed != null) {
            for (PackageInfo info : installed) {
                items.add(new AppItem(info));
                hasApps = true;
                // Each listed app's state is recomputed on every load. An app still installing is
                // marked INSTALLING; otherwise its entry is removed.
                if (MSDocker.pluginManager().isPackageInstalling(info.packageName, 0)) {
                    pendingPackages.put(info.packageName, AppState.INSTALLING);
                } else {
                    pendingPackages.remove(info.packageName);
                }
            }
        }
        // The tools act on the docker's apps, so the toolbox shows once there is one.
        if (hasApps) {
            items.addAll(ToolBoxManager.getToolBoxes());
        }
    }

    private List<String> getShownPackages() {
        List<String> names = new ArrayList<>();
        for (ListItem item : items) {
            if (item instanceof AppItem) {
                names.add(((AppItem) item).packageInfo.packageName);
            }
        }
        return names;
    }

    private List<String> getInstalledPackageNames() {
        List<String> names = new ArrayList<>();
        List<PackageInfo> installed = PluginInstallHelper.getInstalledPackages(getActivity());
        if (installed != null) {
            for (PackageInfo info : installed) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    /**
     * Page 0 holds the first 6 items, every further page 9.
     */
    static int getPageCount(int itemCount) {
        if (itemCount <= 6) {
            return 1;
        }
        // Ceiling division of the remaining items by 9. For example, 7 items give 1 + (1 + 8) / 9
        // = 2 pages, 15 items give 1 + 17 / 9 = 2, and 16 items give 1 + 18 / 9 = 3.
        return 1 + (itemCount - 6 + 8) / 9;
    }

    private class PagesAdapter extends FragmentStatePagerAdapter {

        PagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets only its page number as an argument; the items are not passed in.
            AppGridFragment page = new AppGridFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_PAGE_NUMBER, position);
            page.setArguments(args);
            return page;
        }

        @Override
        public int getCount() {
            // Computed from the live list each time the pager asks.
            return getPageCount(items.size());
        }
    }
}
