/*
 * Hosts five fragment pages in a view pager driven by a bottom navigation bar, with the toolbar
 * title following the chosen page. initViews reuses the pages restored after a recreate when all
 * five are found; otherwise initFragment creates them, and the adapter serves them from the shared
 * fragments list. Because the pager keeps every page alive, the activity calls onHiddenChanged
 * itself on page changes, on pause and on resume to tell a page when it is shown or hidden. A back
 * press finishes the activity only if it comes within two seconds of the previous one, and
 * changeLanguage recreates the activity on the first page.
 */
package com.weltarix.recadascommunicator.ui.activity;

import android.Manifest;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.ui.base.RxBaseActivity;
import com.weltarix.recadascommunicator.ui.fragment.FragmentAdas;
import com.weltarix.recadascommunicator.ui.fragment.FragmentBsd;
import com.weltarix.recadascommunicator.ui.fragment.FragmentDSM;
import com.weltarix.recadascommunicator.ui.fragment.FragmentSetting;
import com.weltarix.recadascommunicator.ui.fragment.FragmentState;
import com.weltarix.recadascommunicator.ui.weight.NoScrollViewPager;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：主activity
 */
public class MainActivity extends RxBaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rlBack)
    RelativeLayout rlBack;
    @BindView(R.id.viewpager)
    NoScrollViewPager mViewPager;
    @BindView(R.id.bottomNavigationView)
    BottomNavigationView bottomNavigationView;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    /**
     * Time of the last back press that showed the hint; starting at 0 makes the first press always
     * show it.
     */
    private long exitTime;
    /**
     * Page fragments by position 0 to 4, in the same order as the navigation items and the title
     * switch; the adapter and the page listeners share it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Index of the page currently shown, starting at the first page.
     */
    private int lastPosition = 0;
    private boolean recreate = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initToolBar() {
        mToolbar.setTitle("");
        tvTitle.setText(R.string.main_title);
        setSupportActionBar(mToolbar);
        rlBack.setVisibility(View.GONE);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Pages restored by a recreate are found by the tags the pager adapter gave them, since the
        // fragment manager may also hold other fragments, such as the permission request's.
        List<Fragment> fragmentList = new ArrayList<>();
        // FragmentPagerAdapter tags each page it adds as android:switcher:<pager id>:<position>,
        // so these lookups find the pages at positions 0 to 4.
        for (int i = 0; i < 5; i++) {
            Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + i);
            if (page != null) fragmentList.add(page);
        }
        // Restored pages are adopted only when none are held yet and all five were found; with
        // fewer, initFragment below builds a fresh set.
        if (fragments.size() == 0 && fragmentList.size() == 5) {
            fragments.addAll(fragmentList);
        }
        recreate = false;
        initPermissions();
        initFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        exitApp();
    }

    /**
     * 描述：申请权限
     *
     */
    private void initPermissions() {
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission
                .request(
                        Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).subscribe();


    }

    /**
     * 描述：退出app
     *
     */
    private void exitApp() {
        // Example: a press at 10,000 ms shows the hint and stores 10,000; a press at 11,500 comes
        // 1,500 ms later, within 2,000, and finishes; a press at 12,500 would instead show the
        // hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, getString(R.string.back_message), Toast.LENGTH_LONG).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * 描述：初始化fragment
     *
     */
    private void initFragment() {
        // Skipped when initViews has already adopted restored pages, so the adapter serves those
        // instead of new instances.
        if (fragments.size() == 0) {
            Log.e("TAG", "initFragment");
            fragments.add(FragmentState.newInstance());
            fragments.add(FragmentDSM.newInstance());
            fragments.add(FragmentAdas.newInstance());
            fragments.add(FragmentBsd.newInstance());
            fragments.add(FragmentSetting.newInstance());
        }
        mViewPager.setAdapter(new MainPageAdapter(getSupportFragmentManager()));
        // A limit of 5 covers all four other pages, so every page stays created while another one
        // is shown.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setCanScroll(false);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The outgoing page is told it is hidden before the new page is told it is shown.
                if (lastPosition != position) {
                    fragments.get(lastPosition).onHiddenChanged(true);
                    fragments.get(position).onHiddenChanged(false);
                    lastPosition = position;
                    switch (lastPosition) {
                        case 0:
                            tvTitle.setText(R.string.main_title);
                            break;
                        case 1:
                            tvTitle.setText(R.string.main_dsm_title);
                            break;
                        case 2:
                            tvTitle.setText(R.string.main_adas_title);
                            break;
                        case 3:
                            tvTitle.setText(R.string.main_ch3_title);
                            break;
                        case 4:
                            tvTitle.setText(R.string.main_setting_title);
                            break;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_state:
                        mViewPager.setCurrentItem(0);
                        return true;
                    case R.id.nav_dsm:
                        mViewPager.setCurrentItem(1);
                        return true;
                    case R.id.nav_adas:
                        mViewPager.setCurrentItem(2);
                        return true;
                    case R.id.nav_ch3:
                        mViewPager.setCurrentItem(3);
                        return true;
                    case R.id.nav_setting:
                        mViewPager.setCurrentItem(4);
                        return true;
                }
                // Unknown item ids also return true, so the tapped item is still shown as
                // selected.
                return true;
            }
        });

    }

    /**
     * getItem hands back the instances held in fragments instead of building new ones, and
     * getCount follows the size of that list.
     */
    private class MainPageAdapter extends FragmentPagerAdapter {
        public MainPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return MainActivity.this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return MainActivity.this.fragments.get(position);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Each page is stored under its position as the key, "0" to "4".
        for (int i = 0; i < fragments.size(); i++) {
            getSupportFragmentManager().putFragment(outState, "" + i, fragments.get(i));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size check covers the case where pages have not been created yet; the current page
        // is told it is shown again along with the activity.
        if (fragments.size() > lastPosition)
            fragments.get(lastPosition).onHiddenChanged(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume: the current page is told it is hidden while the activity is paused.
        if (fragments.size() > lastPosition)
            fragments.get(lastPosition).onHiddenChanged(true);
    }

    public void changeLanguage() {
        // Returns to the first page and checks its navigation item, then recreate rebuilds the
        // activity so its text is loaded again from resources.
        mViewPager.setCurrentItem(0);
        bottomNavigationView.getMenu().getItem(0).setChecked(true);
        recreate = true;
        recreate();
    }
}
