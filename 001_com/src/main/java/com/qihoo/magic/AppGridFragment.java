/*
 * Shows one page of a paged grid of launchable entries (apps, plugins, shortcuts, a toolbox and an
 * Xposed entry) and handles taps, long presses and a one-time hint. The adapter, the item list,
 * the pending-package map and the disguise host all come from the parent MainPagerFragment, so
 * every page fragment shares one adapter cache and one state map. Page 0 also drives the banner's
 * auto-scroll across the start, resume, pause and destroy callbacks. A long press on an app opens
 * a popup menu whose buttons uninstall, add a shortcut, open the disguise screen, force-stop or
 * repair a shortcut, and a successful uninstall asks the parent to refresh.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.morgoo.droidplugin.pm.IPackageInstallCallback;
import com.morgoo.helper.Log;
import com.qihoo.magic.disguise.DisguiseManager;
import com.qihoo.magic.toolbox.ToolBoxItem;
import com.qihoo.magic.toolbox.ToolBoxLayout;
import com.qihoo.magic.toolbox.ToolBoxManager;
import com.qihoo.magic.ui.DisguiseIconActivity;
import com.qihoo.magic.view.banner.BannerPagerAdapter;
import com.qihoo.magic.view.banner.BannerView;
import com.qihoo.magic.view.state.AppState;
import com.qihoo.magic.xposed.R;
import com.qihoo.magic.xposed.XPosedListActivity;
import com.qihoo.magic.xposed.XposedListItem;
import com.qihoo.magic.xposed.XposedPluginManager;
import com.qihoo.magic.xposed.XposedPluginManager2;
import com.qihoo.magic.xposed.XposedStatementActivity;
import com.qihoo.msdocker.MSDocker;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.ipcpref.TaskHandler;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import magic.AppItem;
import magic.AppLauncher;
import magic.DeviceInfo;
import magic.DisguiseHost;
import magic.EntryItem;
import magic.EntryLauncher;
import magic.ListItem;
import magic.MessageDialog;
import magic.PackageHelper;
import magic.PluginItem;
import magic.PluginLauncher;
import magic.ShortcutApp;
import magic.ShortcutInstallHelper;
import magic.ShortcutUtil;
import magic.StatsReporter;

/**
 * One page of the main grid; the page index arrives in the fragment arguments and picks both the
 * layout and the slice of items shown.
 */
public class AppGridFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Argument key for the page index; Bundle.getInt returns 0 when the key is absent, so a
     * missing argument gives the banner page.
     */
    private static final String ARG_PAGE_NUMBER = "PAGE_NUMBER";
    /**
     * Zero-based page index; page 0 carries the banner and holds fewer grid items than the other
     * pages.
     */
    private int pageNumber;
    private MainPagerFragment parentFragment;
    private DisguiseHost disguiseHost;
    /**
     * Full ordered item list shared by all pages; each page shows only its own slice of it.
     */
    private MainPagerFragment.ItemSource itemSource;
    /**
     * The empty list is only a placeholder: loadParentData swaps in the parent's list, so adapters
     * survive this fragment's view being rebuilt and are shared between pages.
     */
    private List<AppGridAdapter> cachedAdapters = new ArrayList<>();
    private AppGridAdapter gridAdapter;
    /**
     * Keyed by package name; a non-null entry marks an app that is still in a pending state, and
     * taps on it are ignored.
     */
    private Map<String, AppState> pendingPackages = new HashMap<>();
    /**
     * Posted with a delay from onResume and removed in onPause, so the hint only appears once the
     * page has stayed visible for a second.
     */
    private Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            showXposedStartTips();
        }
    };
    
    public int getPageNumber(){
        return pageNumber;
    }

    private BannerView banner;

    /**
     * The banner sits in the activity's layout rather than in this fragment's view, so it is
     * looked up only once the activity exists, and only for page 0.
     */
    public void onStart(){
        super.onStart();
        if (pageNumber == 0) {
            if (banner == null){
                Activity act = getActivity();
                if (act != null && !act.isFinishing()) {
                    // The lookup runs once because banner stays set until onDestroy; the adapter
                    // uses the child fragment manager, so the banner's pages belong to this
                    // fragment.
                    banner = (BannerView) act.findViewById(R.id.banner_view);
                    banner.setBannerAdapter(new BannerPagerAdapter(getChildFragmentManager()));
                }
            }
        }
    }

    /**
     * Returns null when the activity is gone or finishing, so no view is built for a dying host.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;

        Activity act = getActivity();
        if (act != null && !act.isFinishing()) {
            Bundle bundle = getArguments();
            // Must come before the layout choice, because the page index decides both the layout
            // and the item range.
            pageNumber = bundle.getInt(ARG_PAGE_NUMBER);
            if (pageNumber == 0) {
                rootView = inflater.inflate(
                        R.layout.fragment_main_banner, container, false);
            } else {
                rootView = inflater.inflate(R.layout.fragment_main, container, false);
            }
            GridView gridView = (GridView) rootView.findViewById(R.id.gridview);
            gridView.setOnItemLongClickListener(this);
            gridView.setOnItemClickListener(this);

            // Has to run before the adapter cache is read, because it replaces cachedAdapters and
            // itemSource with the parent's shared objects.
            loadParentData();

            // The adapter is stored at pageNumber, whatever the order in which pages are created.
            // The banner page holds 6 items, the others 9.
            if (pageNumber >= cachedAdapters.size() || cachedAdapters.get(pageNumber) == null) {
                // generate adapter for each page: the banner page holds 6 items, the others 9
                List<ListItem> pageApps = new ArrayList<>();
                if (pageNumber == 0) {
                    for (int i = 0; i < itemSource.getItems().size() && i < 6; i++) {
                        pageApps.add(itemSource.getItems().get(i));
                    }
                } else {
                    // Page 0 takes items 0 to 5, so page n starts at 6 + (n-1)*9 = n*9 - 3; for
                    // example page 1 covers items 6 to 14 and page 2 covers items 15 to 23, and
                    // the loop stops early at the end of the list.
                    int start = pageNumber * 9 - 3;
                    for (int i = start; i < itemSource.getItems().size()
                            && i < start + 9; i++) {
                        pageApps.add(itemSource.getItems().get(i));
                    }
                }
                gridAdapter = new AppGridAdapter(act, pageApps, this, pendingPackages);
                // Pads the shared list with nulls so that set(pageNumber) does not throw when page
                // 2 is created before page 1; the null slots are filled later by the check above.
                while (cachedAdapters.size() <= pageNumber) {
                    cachedAdapters.add(null);
                }
                cachedAdapters.set(pageNumber, gridAdapter);
            } else {
                gridAdapter = cachedAdapters.get(pageNumber);
            }
            // Uses either the cached adapter or a new one, so returning to a page reuses its item
            // slice and adapter state.
            gridView.setAdapter(gridAdapter);
        }
        return rootView;
    }

    /**
     * Parent must be a MainPagerFragment; the cast fails on any other parent. It is called from
     * onCreateView, so these fields are only valid once the view has been built.
     */
    private void loadParentData() {
        parentFragment = (MainPagerFragment) getParentFragment();
        // Replaces this fragment's own list, so from here on adapters are read from and written to
        // the parent's list.
        cachedAdapters = parentFragment.getAdapters();
        disguiseHost = parentFragment.getDisguiseHost();
        pendingPackages = parentFragment.getPendingPackages();
        itemSource = parentFragment.getItemSource();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("PlaceholderFragment", "onResume");
        if (pageNumber == 0 && banner != null) {
            banner.startAutoScroll();
        }

        // The 1000 ms delay gives the grid time to lay out its children, which showXposedStartTips
        // reads.
        TaskHandler.postDelayed(tipRunnable, 1000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("PlaceholderFragment", "onPause");
        if (pageNumber == 0 && banner != null){
            banner.stopAutoScroll();
        }
        // Without this removal a tip posted on resume could still fire after the page has been
        // left.
        TaskHandler.removeCallbacks(tipRunnable);
    }

    @Override
    public void onDestroy(){
        if (banner != null){
            banner.stopAutoScroll();
            banner = null;
        }

        super.onDestroy();
    }

    /**
     * Picks the action from the type of the clicked view's tag; a tag that matches none of the
     * checks does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position,
            long id) {
        final Activity act=getActivity();
        if(act==null ||act.isFinishing()){
            return;
        }
        if (view.getTag() instanceof XposedListItem) {
            // The preference defaults to true, so the statement screen is shown in interactive
            // mode until something stores false; after that the tap goes straight to the plugin
            // list.
            if (!Pref.getSharedPreferences(null)
                    .getBoolean("p_k_s_x_s", true)) {
                Intent intent = new Intent(act, XPosedListActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(act, XposedStatementActivity.class);
                intent.putExtra("is_interactive", true);
                startActivity(intent);
            }
            StatsReporter.logEvent("xp_main_entry_click");
        } else if (view.getTag() instanceof PluginItem) {
            PluginItem item = (PluginItem) view.getTag();
            PluginLauncher.getInstance().launch(getActivity(), item);
        } else if (view.getTag() instanceof EntryItem) {
            EntryItem item = (EntryItem) view.getTag();
            EntryLauncher.getInstance().launch(act, item);
        } else if (view.getTag() instanceof ToolBoxItem) {
            StatsReporter.logEvent("click_toolbox");
            showToolBox(view, (ToolBoxItem) view.getTag());
        } else if (view.getTag() instanceof AppItem) {
            AppItem item = (AppItem) view.getTag();
            if (item.packageInfo == null || TextUtils.isEmpty(item.packageInfo.packageName)) {
                return;
            }
            // A package with an entry in the shared pending map is not launched, so a tap on an
            // app that is still being processed has no effect.
            if (pendingPackages.get(item.packageInfo.packageName) != null ) {
                return;
            }
            
            // The launch is recorded with the Xposed plugin manager before AppLauncher starts the
            // app.
            XposedPluginManager2.getInstance().saveLaunchApp(item.packageInfo.packageName);
            XposedPluginManager2.getInstance().reportPluginLoad(item.packageInfo.packageName);
            
            AppLauncher.launch(act, item.packageInfo);
        }
    }

    /**
     * Shows the activity-level toolbox overlay and scales it up from the clicked cell; if the
     * toolbox view is missing the tap does nothing.
     */
    private void showToolBox(View view, ToolBoxItem item) {
        final Activity act = getActivity();
        if (act == null || act.isFinishing()) {
            return;
        }

        final View toolboxContainer = act.findViewById(R.id.toolbox_bg);
        final ToolBoxLayout toolbox = (ToolBoxLayout) act.findViewById(R.id.toolbox);
        if (toolbox != null) {
            toolbox.setMainPage(act);
            toolbox.setVisibility(View.VISIBLE);
            toolboxContainer.setVisibility(View.VISIBLE);
            // Clears any earlier animation, so a second tap starts the scale-up from the
            // beginning.
            toolbox.clearAnimation();

            // The new flag is cleared and saved first, and the grid is then redrawn so the cell
            // stops showing it.
            if (item.hasNewFlag()) {
                item.clearNewFlag();
                ToolBoxManager.saveNewFlags();
                gridAdapter.notifyDataSetChanged();
            }

            // Uses the parent's shared int array as scratch space instead of creating a new one on
            // each tap; it is overwritten with fresh coordinates here.
            int[] location = ((MainPagerFragment) getParentFragment()).tmpLocation;
            GridView gridView = (GridView) view.findViewById(R.id.grid_view);
            gridView.getLocationInWindow(location);
            // Moves the pivot up by the clicked cell's height; for example a window y of 800 and a
            // cell 200 px high gives a pivot y of 600.
            location[1] -= view.getMeasuredHeight();
            // Scales from 0 to 1 on both axes around the pivot computed above, so the toolbox
            // grows out of that point over 500 ms.
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                    location[0], location[1]);
            anim.setDuration(500);
            toolbox.startAnimation(anim);
        }
    }

    /**
     * Only app items get the menu; returning false for other tiles lets the grid treat the press
     * as not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (!(view.getTag() instanceof AppItem)) {
            return false;
        }
        int[] location = new int[2];
        // Screen coordinates are read before the popup is built, because the popup is placed with
        // absolute positions relative to the anchor's window.
        view.getLocationOnScreen(location);
        
        final Activity act=getActivity();
        if(act==null||act.isFinishing()){
            return false;
        }
        final PopupWindow menu = createItemMenu(act, (AppItem) view.getTag(), parent);
        
        // Places the menu's top-left corner at the middle of the pressed cell; for example a cell
        // at (100, 400) that is 200 by 240 puts it at (200, 520).
        menu.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getMeasuredWidth() / 2,
                location[1] + view.getMeasuredHeight() / 2);
        StatsReporter.logAppLongClick();
        return true;
    }

    /**
     * Builds the per-app popup; optional rows start hidden in the layout and are made visible only
     * when they apply, and every button handler reads the app back from the window with getItem.
     */
    protected PopupWindow createItemMenu(@NonNull final Activity act, AppItem item, ViewGroup parent) {
        LayoutInflater layoutInflater = act.getLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.pop_win, parent, false);

        // Hides the whole shortcut area for packages whose shortcut ShortcutUtil reports as
        // hidden.
        View shortCut = contentView.findViewById(R.id.shortcut_relevant_area);
        if (shortCut != null && item.packageInfo != null) {
            if (ShortcutUtil.isShortcutHidden(item.packageInfo.packageName)) {
                shortCut.setVisibility(View.GONE);
            }
        }

        // force stop and shortcut repair entries
        if (item != null && item.packageInfo != null && item.packageInfo.packageName != null) {
            // Flags are 0; the force-stop row and its divider appear only when at least one
            // process of this package is reported running.
            List<ActivityManager.RunningAppProcessInfo> appInfos = MSDocker.pluginManager()
                    .getRunningAppProcesses(item.packageInfo.packageName, 0);
            if (appInfos != null && appInfos.size() > 0) {
                contentView.findViewById(R.id.force_stop).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.force_stop_divider).setVisibility(View.VISIBLE);
            }

            // Shortcut repair is offered only for these two packages, and only while their
            // matching helper package is not installed.
            if ("com.tencent.mm".equals(item.packageInfo.packageName)) {
                if (!PackageUtil.isPkgInstalled(act,
                        "com.qihoo.magic.xposed.shortcut4wechat")) {
                    contentView.findViewById(R.id.repair_shortcut).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.repair_shortcut_divider).setVisibility(View.VISIBLE);
                }
            } else if ("com.tencent.mobileqq".equals(item.packageInfo.packageName)) {
                if (!PackageUtil.isPkgInstalled(act,
                        "com.qihoo.magic.xposed.shortcut4qq")) {
                    contentView.findViewById(R.id.repair_shortcut).setVisibility(View.VISIBLE);
                    contentView.findViewById(R.id.repair_shortcut_divider).setVisibility(View.VISIBLE);
                }
            }
        }

        // Focusable, so the popup takes input while shown; the subclass keeps the app item so the
        // click handlers below can read it.
        final ItemMenuWindow menu = new ItemMenuWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menu.setItem(item);

        // Set an touch listener to the root View so that when the user
        // touched somewhere on the root View, dismiss the menu.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the menu's root dismisses it; returning false lets the touch still
                // reach the button under it, so a button click runs after the dismiss.
                if (menu.isShowing()) {
                    menu.dismiss();
                }
                return false;
            }
        });

        // set buttons' onClick handler.
        contentView.findViewById(R.id.delete).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty title text, and the title is hidden, so only the confirmation
                        // message shows.
                        final MessageDialog dialog=new MessageDialog(act, "", getString(R.string.dopen_uninstall_hit));
                        dialog.hideTitle();
                        dialog.setPositiveButton(getString(R.string.dopen_uninstall_comfirm), new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The empty onStarted and onProgress bodies mean only the final
                                // result is acted on.
                                IPackageInstallCallback.Stub callback = new IPackageInstallCallback.Stub() {

                                    @Override
                                    public void onStarted(String pkgName) throws
                                            RemoteException {

                                    }

                                    @Override
                                    public void onProgress(String pkgName, int progress) throws
                                            RemoteException {

                                    }

                                    // As an AIDL stub callback this can arrive on a binder thread,
                                    // so plugin bookkeeping happens here and all view work is
                                    // posted to the UI thread further down.
                                    @Override
                                    public void onFinished(final String packageName,
                                            final boolean success) throws RemoteException {
                                        // On success, Xposed state tied to the removed package is
                                        // cleaned up and, if it was an enabled plugin, a stop
                                        // event is logged with its package name.
                                        if (success) {
                                            if (menu.getItem().packageInfo != null) {
                                                XposedPluginManager2.PluginInfo xppi = XposedPluginManager2
                                                        .getInstance()
                                                        .getPluginInfo(menu.getItem().packageInfo.packageName);
                                                if (xppi != null) {
                                                    XposedPluginManager.onTargetUninstalled(xppi.pkgName,
                                                            xppi.targetPkgNames);
                                                }
                                                if (XposedPluginManager2.getInstance()
                                                        .isPluginEnabled(menu.getItem().packageInfo.packageName)) {
                                                	HashMap<String, String> map=new HashMap<String, String>();
                                                	map.put("pkg_name", xppi.pkgName);
                                                	StatsReporter.logEventWithParams("xp_plugin_stop",map);
                                                    
                                                }
                                            }
                                        }

                                        // Checked here and again inside the runnable, because the
                                        // activity may start finishing between posting and
                                        // running.
                                        if (!act.isFinishing()) {
                                            act.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (!act.isFinishing()) {
                                                        PackageInfo info = menu.getItem().packageInfo;
                                                        
                                                        menu.dismiss();
                                                        if (success && info != null) {
                                                            // The disguise shortcut is deleted for every
                                                            // successful uninstall except GMS apps; the
                                                            // uninstall is logged and the parent refreshed
                                                            // either way.
                                                            if (!PackageHelper.isGmsApp(info)) {
                                                                if (AppConfig.DEBUG) {
                                                                    Log.i("PlaceholderFragment",
                                                                            "delete shortCut:" + info.packageName);
                                                                }
                                                                DisguiseManager.deleteShortcut(disguiseHost,
                                                                        info.packageName);
                                                            }

                                                            StatsReporter.logAppUninstall(info.packageName);
                                                            // The parent is fetched again if it was never
                                                            // loaded, so the refresh can still run.
                                                            if (parentFragment == null) {
                                                                parentFragment = (MainPagerFragment) getParentFragment();
                                                            }
                                                            if (parentFragment != null) {
                                                                parentFragment.refresh(null, false);
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    }
                                };
                                // The dialog is dismissed before the uninstall starts; the result
                                // comes back only through the callback above.
                                PluginInstallHelper.uninstallPackage(act,
                                        menu.getItem().packageInfo.packageName, callback);
                            }
                        });
                        // The cancel button only closes the dialog; the popup menu stays open
                        // behind it.
                        dialog.setNegativeButton(getString(R.string.dopen_uninstall_cancel), new View.OnClickListener() {
                            public void onClick(View v) {
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }
                        });
                        dialog.show();
                    }
                });
        contentView
                .findViewById(R.id.create_shortcut).setOnClickListener(
                        new View.OnClickListener() {
                            // Dismisses the menu first, then asks DisguiseManager for a shortcut
                            // to the selected package with the arguments 0 and true.
                            @Override
                            public void onClick(View v) {
                                menu.dismiss();
                                PackageInfo info = menu.getItem().packageInfo;
                                if (info != null) {
                                    DisguiseManager.createShortcut(disguiseHost,
                                            info.packageName, 0, true);
                                }
                            }
                        });
        contentView
                .findViewById(R.id.go_disguise).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                menu.dismiss();
                                if (!act.isFinishing()){
                                    startDisguise(act);
                                }
                            }
                        });

        // Force-stops the selected package through the docker plugin manager; this row is visible
        // only when processes were found while the menu was built.
        contentView
                .findViewById(R.id.force_stop).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                menu.dismiss();
                                PackageInfo info = menu.getItem().packageInfo;
                                if (info != null) {
                                    MSDocker.pluginManager().handleForceKill(
                                            info.packageName, true, true, 0);
                                }
                            }
                        });

        // Installs the helper shortcut that matches the package; other packages do nothing,
        // although the row is only shown for these two.
        contentView
                .findViewById(R.id.repair_shortcut).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                menu.dismiss();
                                PackageInfo info = menu.getItem().packageInfo;
                                if (info != null) {
                                    if ("com.tencent.mm".equals(info.packageName)) {
                                        ShortcutInstallHelper.installShortcut(act,
                                                ShortcutApp.WECHAT);
                                    } else if ("com.tencent.mobileqq".equals(info.packageName)) {
                                        ShortcutInstallHelper.installShortcut(act,
                                                ShortcutApp.QQ);
                                    }
                                }
                            }
                        });

        return menu;
    }

    /**
     * Sends the disguise screen every app package in the shared item list, so it knows which
     * entries exist.
     */
    private void startDisguise(@NonNull Activity act) {
        Intent intent = new Intent(act,
                DisguiseIconActivity.class);
        ArrayList<String> addedDataList = new ArrayList<>();
        // The Xposed entry is listed by a fixed package name unless Xposed is reported disabled on
        // this device.
        if (!DeviceInfo.isXposedDisabled()) {
            addedDataList.add("com.qihoo.magic.xposed");
        }
        for (ListItem it : itemSource.getItems()) {
            if (it instanceof AppItem && ((AppItem) it).packageInfo != null) {
                addedDataList.add(((AppItem) it).packageInfo.packageName);
            }
        }
        intent.putStringArrayListExtra("addedDataList", addedDataList);
        // Request code 2 marks this launch's result when it comes back to the fragment.
        startActivityForResult(intent, 2);
    }

    /**
     * PopupWindow that carries the AppItem it was opened for, so the click handlers read the item
     * from the window instead of capturing it.
     */
    private static class ItemMenuWindow extends PopupWindow {
        private AppItem item = null;

        ItemMenuWindow(View contentView, int width, int height, boolean focusable) {
            super(contentView, width, height, focusable);
        }

        AppItem getItem() {
            return item;
        }

        void setItem(AppItem item) {
            this.item = item;
        }
    }

    /**
     * Shows a one-time hint under the only tile when the grid holds exactly one item; any missing
     * view along the way quietly cancels it.
     */
    private void showXposedStartTips() {
        Log.i("PlaceholderFragment", "showXposedStartTips");
        // The flag defaults to true and is stored as false only when the hint is tapped or touched
        // outside, so once dismissed it is not shown again.
        if (!Pref.getSharedPreferences(null).getBoolean("show_start_xposed_guide", true)) {
            if (AppConfig.DEBUG) {
                android.util.Log.d("PlaceholderFragment", "showXposedStartTips: xposed tip has already shown before");
            }
            return;
        }
        Object xposedListItem = null;
        // With exactly one item that item is taken as the Xposed entry; any other count skips the
        // hint.
        if (itemSource.getCount() == 1) {
            xposedListItem = itemSource.getItem(0);
        }
        if (xposedListItem == null) {
            return;
        }

        final GridView gridView = (GridView) getView().findViewById(R.id.gridview);
        if (gridView == null) {
            return;
        }

        // Child 0 is the first visible cell, which is the only item when the count check above
        // passed.
        View itemView = gridView.getChildAt(0);
        if (itemView == null) {
            return;
        }

        final View textView = itemView.findViewById(com.qihoo360.newssdk.R.id.text);
        if (textView == null) {
            return;
        }

        View itemTip = LayoutInflater.from(getActivity()).inflate(R.layout.layout_show_tips, null, false);
        TextView txt = (TextView) itemTip.findViewById(R.id.hint_txt);
        txt.setText(R.string.xposed_plugin_hot);
        // Built without focus so the grid keeps receiving input while the hint is up.
        final PopupWindow tipWindow = new PopupWindow(itemTip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipWindow.setAnimationStyle(R.style.ShowTipsAnimation);

        // Tapping the hint closes it and stores the flag, so it does not come back.
        itemTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipWindow.dismiss();
                Pref.getSharedPreferences(null).edit().putBoolean("show_start_xposed_guide", false).apply();
            }
        });

        // Not focusable but outside-touchable, so touches outside reach the interceptor below as
        // ACTION_OUTSIDE.
        tipWindow.setFocusable(false);
        tipWindow.setOutsideTouchable(true);
        // Intercept touch outside the PopupWindow
        tipWindow.setBackgroundDrawable(new BitmapDrawable());
        tipWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    tipWindow.dismiss();
                    Pref.getSharedPreferences(null).edit().putBoolean("show_start_xposed_guide", false).apply();
                }
                // Returning false leaves the event to normal handling, so the touch that closes
                // the hint is not consumed.
                return false;
            }
        });

        int [] location = new int[2];
        textView.getLocationOnScreen(location);

        itemTip.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));

        // showAsDropDown needs the anchor attached to a window; without a token the hint is
        // skipped this time and the flag stays true.
        if (textView.getWindowToken() != null) {
            tipWindow.showAsDropDown(textView, 0, 0);
        }
    }
}
