/*
 * Shows one link type's lists as swipeable tabs, each tab a LinkListFragment. onCreate reads the
 * link type from the launching intent and loads that type's tab definitions with loadTabs. Only
 * then does it build the pager adapter, because the adapter's count and titles come from tabInfos.
 * Each TabInfo keeps its fragment, so the filter result in onActivityResult can push the chosen
 * category to every live tab, clear them all, and reload only the visible one. The pager shows
 * tabInfos in reverse, so every position becomes an index through size minus position minus one.
 */
package com.evsarex.telegramlinks;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LinkListActivity extends MasterActivity {

    /**
     * One tab's label, the list key passed to its fragment as listType, and the fragment once the
     * pager creates or restores it.
     */
    private class TabInfo {
        public String title;
        public String key;
        public LinkListFragment fragment;

        public TabInfo(String title, String key) {
            this.title = title;
            this.key = key;
        }

    }

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Tab definitions in the order read from JSON, which the pager shows reversed.
     */
    ArrayList<TabInfo> tabInfos = new ArrayList<>();
    /**
     * Filter category, 0 until the filter screen returns one; it is sent to the filter screen and
     * set on each new fragment.
     */
    int currentCategory = 0;
    /**
     * Link type from the intent; it picks the tab set and the title, and is passed to search,
     * filter, the send page and every fragment.
     */
    String linkType = "";
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
           linkType = intent.getStringExtra("linkType");
            // The title is set only for the five known types; any other value keeps the default
            // title.
            if (linkType.equals("sticker")) {
                setTitle(getResources().getString(R.string.title_activity_sticker_list));
            } else if (linkType.equals("group")) {
                setTitle(getResources().getString(R.string.title_activity_group_list));
            } else if (linkType.equals("channel")) {
                setTitle(getResources().getString(R.string.title_activity_channel_list));
            } else if (linkType.equals("bot")) {
                setTitle(getResources().getString(R.string.title_activity_bot_list));
            } else if (linkType.equals("game")) {
                setTitle(getResources().getString(R.string.title_activity_game_list));
            }
        }

        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LinkListActivity.this, SearchActivity.class);
                intent.putExtra("linkType", linkType);
                startActivity(intent);
            }
        });

        // The filter button works only when the saved setting enables it; otherwise it is hidden.
        Setting setting = new Setting(this);
        if (setting.enableFilter) {
            findViewById(R.id.btnFilter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LinkListActivity.this, FilterActivity.class);
                    intent.putExtra("linkType", linkType);
                    intent.putExtra("currentCategory", currentCategory);
                    // The request code lets onActivityResult recognise the filter screen's answer.
                    startActivityForResult(intent, FilterActivity.RequestCode);
                }
            });
        } else {
            findViewById(R.id.btnFilter).setVisibility(View.GONE);
        }
        // Tabs must be loaded before the adapter is attached, because setAdapter and
        // setupWithViewPager read getCount and getPageTitle from tabInfos.
        loadTabs();
        // Create the adapter that will return a fragment for each tab.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/IRAN Sans.ttf");
        // Runs after setupWithViewPager, which creates the tabs from the adapter's titles.
        changeTablayoutFont(tabLayout, tf);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the send page in ContentViewActivity with the current link type as its
                // parameter.
                ContentViewActivity.open(LinkListActivity.this,
                        "http://links.example/account/send_link.php",
                        "\u0627\u0631\u0633\u0627\u0644 \u0644\u06cc\u0646\u06a9",
                        "type=" + linkType);
            }
        });

        // The last pager position maps to index 0, so by default the first tab in tabInfos is
        // shown. A "tab" extra picks another: with three tabs and the key at index 1, tabIndex is
        // 3 - 1 - 1 = 1.
        int tabIndex = tabLayout.getTabCount() - 1;
        if (intent != null && intent.hasExtra("tab")) {
            TabInfo tab = getTabByKey(intent.getStringExtra("tab"));
            if (tab != null) {
                tabIndex = tabInfos.size() - tabInfos.indexOf(tab) - 1;
            }
        }

        // With no tabs loaded, tabIndex is -1 and the pager is left on its default page.
        if (tabIndex >= 0) {
            mViewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * Returns the first tab whose key equals the given key, or null when none does.
     */
    private TabInfo getTabByKey(String tabKey) {
        for (TabInfo tab: tabInfos) {
            if (tab.key.equals(tabKey))
                return tab;
        }
        return null;
    }

    /**
     * Reads the saved tabs JSON and falls back to the bundled default when it is empty. It expects
     * an object keyed by link type, each holding an array of objects with "title" and "key". The
     * list is cleared first so repeated calls don't duplicate tabs. A parse error ends loading
     * silently and keeps the tabs added before it; a missing type array leaves no tabs.
     */
    private void loadTabs() {
        Setting setting = new Setting(this);
        String tabsJson = setting.tabsJson;
        tabInfos.clear();
        if (tabsJson.length() == 0) {
            tabsJson = getResources().getString(R.string.tabs_json);
        }
        try {
            JSONObject tabsOb = new JSONObject(tabsJson);
            JSONArray linkTabsOb = tabsOb.getJSONArray(linkType);
            for (int i = 0; i < linkTabsOb.length(); i ++) {
                JSONObject item = (JSONObject) linkTabsOb.get(i);
                tabInfos.add(new TabInfo(item.getString("title"), item.getString("key")));
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The filter screen returns the chosen category as the result code itself.
        // Back leaves no result data, and keeps the category.
        if (requestCode == FilterActivity.RequestCode && data != null) {
            currentCategory = resultCode;
            // Converts the pager's current position to a tabInfos index so that only the visible
            // tab reloads now; the others are emptied and fetch page 1 when they next gain focus
            // through onFocus.
            TabInfo currentTab = tabInfos.get(mSectionsPagerAdapter.getCurrentPosition());
            for (TabInfo tab: tabInfos) {
                if (tab.fragment != null) {
                    tab.fragment.setCategory(currentCategory);
                    tab.fragment.clear(currentTab == tab);
                }
            }
        }
    }

    // Tabs are shown in reverse order of tabInfos.
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reverse mapping: with three tabs, position 0 shows index 2 and position 2 shows
            // index 0.
            int index = tabInfos.size() - position - 1;
            TabInfo tabInfo = tabInfos.get(index);
            // The fragment is made once per tab and kept in TabInfo, so later calls return the
            // same instance.
            if (tabInfo.fragment == null) {
                tabInfo.fragment = LinkListFragment.newInstance(tabInfo.key, linkType, true, true);
                tabInfo.fragment.setCategory(currentCategory);
            }
            return tabInfo.fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A recreated screen gets back its restored fragments here, without getItem.
            Object fragment = super.instantiateItem(container, position);
            // Storing it keeps TabInfo pointing at the live fragment, which onActivityResult needs
            // in order to reach every tab.
            tabInfos.get(tabInfos.size() - position - 1).fragment = (LinkListFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            return tabInfos.size();
        }

        /**
         * Pager position of the shown page, -1 until setPrimaryItem first runs.
         */
        int currentPosition = -1;

        @Override
        public CharSequence getPageTitle(int position) {
            int index = tabInfos.size() - position - 1;
            TabInfo tabInfo = tabInfos.get(index);
            return tabInfo.title;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            int lastPosition = currentPosition;
            currentPosition = position;
            if (position != lastPosition) {
                ((LinkListFragment) getCurrentItem()).onFocus();
            }
        }

        /**
         * Converts the current pager position back to a tabInfos index.
         */
        public int getCurrentPosition() {
            return tabInfos.size() - currentPosition - 1;
        }
        public Fragment getCurrentItem() {
            // Goes through getItem, which returns the cached fragment for that position once it
            // exists.
            return getItem(currentPosition);
        }
    }
}
