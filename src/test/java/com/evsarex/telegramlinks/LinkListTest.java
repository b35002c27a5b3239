/*
 * Exercises LinkListActivity and its LinkListFragment tabs for stickers against the LinksServer.
 * It covers tab order and the first page, paging on scroll, likes, opening links and detail pages,
 * search, category filtering and picture caching. Helpers open the screen through an
 * ActivityController so tests can pause, resume or recreate it, find a tab's fragment by its
 * listType, and read views in the first row. Rows arrive from background requests, so every test
 * waits with waitFor while the main looper runs.
 */
package com.evsarex.telegramlinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import linksserver.LinksServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class LinkListTest extends AppTestBase {
    /**
     * Kept so tests can drive the lifecycle after open.
     */
    private ActivityController<LinkListActivity> controller;
    private LinkListActivity activity;

    /** Opens the sticker list on the given tab and waits for its first rows. */
    private LinkListFragment open(String tab) throws Exception {
        Intent intent = new Intent().putExtra("linkType", "sticker");
        // With no tab extra, the screen opens on the recent tab.
        if (tab != null)
            intent.putExtra("tab", tab);
        controller = Robolectric.buildActivity(LinkListActivity.class, intent).setup();
        activity = controller.get();
        final LinkListFragment list = fragment(tab == null ? "recent" : tab);
        // Returns only after the first page has produced at least one row view.
        waitFor(() -> list.lstView.getChildCount() > 0);
        return list;
    }

    /**
     * Searches the current activity's fragment manager, so after recreate it finds the new
     * fragments. Every fragment is cast to LinkListFragment, the last match wins, and null means
     * the tab has not been created yet.
     */
    private LinkListFragment fragment(String listType) {
        LinkListFragment found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (((LinkListFragment) fragment).listType.equals(listType))
                found = (LinkListFragment) fragment;
        }
        return found;
    }

    private static View row(LinkListFragment list, int id) {
        // Child 0 is the first visible row, which is item 0 while the list is not scrolled.
        return list.lstView.getChildAt(0).findViewById(id);
    }

    private static Intent nextStarted() {
        // Both the title tap, started through the application context, and the detail button are
        // read from here.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listShowsReversedTabsAndTheFirstPage() throws Exception {
        LinkListFragment recent = open(null);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals("Stickers", activity.getTitle().toString());
        // Tabs run in reverse: Mine first and Recent third, at index 2, where the screen starts.
        assertEquals("Mine", tabs.getTabAt(0).getText().toString());
        assertEquals("Recent", tabs.getTabAt(2).getText().toString());
        assertEquals(2, tabs.getSelectedTabPosition());
        // The first page holds exactly PAGE_SIZE rows.
        assertEquals(LinksServer.PAGE_SIZE, recent.lstView.getCount());
        assertEquals("Grumpy Owls", ((TextView) row(recent, R.id.txtTitle)).getText().toString());
        // Rows in the recent list have no status line.
        assertEquals(View.GONE, row(recent, R.id.txtStatus).getVisibility());
    }

    @Test
    public void scrollingToTheEndAddsTheNextPageOnce() throws Exception {
        final LinkListFragment recent = open(null);
        // Selecting the last row brings the list's end into view, which triggers LazyLoader.
        recent.lstView.setSelection(LinksServer.PAGE_SIZE - 1);
        // A second trigger for the same page: its answer is stale and dropped.
        ((LazyLoader) shadowOf(recent.lstView).getOnScrollListener()).loadMore(recent.lstView, 0, 0, 0);
        waitFor(() -> recent.lstView.getCount() == 10);
        // The sleep and idle give the second answer time to land, and the unchanged count then
        // shows it added no rows.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(10, recent.lstView.getCount());
        // Item 9, the last one, comes from the second page.
        assertEquals("Happy Cats", ((LinkInfo) recent.lstView.getItemAtPosition(9)).title);
    }

    @Test
    public void likeShowsTheNewCountAndState() throws Exception {
        final LinkListFragment recent = open(null);
        // The server answers the like with the new count, which the row then shows.
        row(recent, R.id.btnLike).performClick();
        waitFor(() -> ((TextView) row(recent, R.id.txtLikeCount)).getText().toString().equals("7"));
        // The button's drawable switches to the liked one.
        assertEquals(R.drawable.liked, shadowOf(((ImageView) row(recent, R.id.btnLike)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingATitleOpensItOnTelegramAndDetailItsPage() throws Exception {
        LinkListFragment recent = open(null);
        // The title opens the link through a view intent, with the sticker's name after the
        // addstickers path.
        row(recent, R.id.txtTitle).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://t.me/addstickers/grumpyowls", view.getDataString());
        row(recent, R.id.btnDetail).performClick();
        // The detail button opens a content page whose page extra names the detail address.
        assertEquals("http://links.example/account/link_detail.php", nextStarted().getStringExtra("page"));
    }

    @Test
    public void detailOfMyLinkOpensTheOwnersPageAndReloadsOnReturn() throws Exception {
        // The Mine list depends on the device id sent with each request; with this id the server
        // returns a link, as the asserts below show.
        MyApplication.userMan.deviceID = "4f2a9c1e7b3d5a60";
        LinkListFragment mine = open("mine");
        // Mine rows show their status text.
        assertEquals("Waiting for review", ((TextView) row(mine, R.id.txtStatus)).getText().toString());
        row(mine, R.id.btnDetail).performClick();
        Intent detail = nextStarted();
        assertEquals("http://links.example/account/my_link_detail.php", detail.getStringExtra("page"));
        // The link's id goes in the params extra.
        assertEquals("id=7", detail.getStringExtra("params"));
        // Pausing and resuming makes the Mine list reload, which shows as its visible progress
        // bar.
        controller.pause().resume();
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void searchListsWhatMatchesTheKeyword() throws Exception {
        open(null);
        // The list screen's search button starts SearchActivity for the same link type.
        activity.findViewById(R.id.btnSearch).performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, nextStarted()).setup().get();
        ((EditText) search.findViewById(R.id.txtKeyword)).setText("CATS");
        // The keyword's case differs from the titles it is expected to match.
        search.findViewById(R.id.btnSearch).performClick();
        final LinkListFragment list = (LinkListFragment) search.getSupportFragmentManager().getFragments().get(0);
        // Two stickers match, in the order the server returns them.
        waitFor(() -> list.lstView.getCount() == 2);
        assertEquals("Space Cats", ((LinkInfo) list.lstView.getItemAtPosition(0)).title);
        assertEquals("Happy Cats", ((LinkInfo) list.lstView.getItemAtPosition(1)).title);
        // The answer to an earlier search arrives first; the list shows the last one asked.
        list.searchFor("OWLS");
        // OWLS is asked first and DOGS half a second later; the wait then needs the list to end on
        // DOGS' single match.
        Thread.sleep(500);
        list.searchFor("DOGS");
        waitFor(() -> list.lstView.getCount() == 1
                && ((LinkInfo) list.lstView.getItemAtPosition(0)).title.equals("Dancing Dogs"));
    }

    @Test
    public void pickedCategoryFiltersTheList() throws Exception {
        // The same device id as the detail test, so the Mine tab would have a row without the
        // filter.
        MyApplication.userMan.deviceID = "4f2a9c1e7b3d5a60";
        pickSecondCategory(open(null));
        // The Mine tab is made after the pick: its owner's one sticker is not news.
        ((ViewPager) activity.findViewById(R.id.container)).setCurrentItem(0);
        final LinkListFragment mine = fragment("mine");
        // Waits for its load to finish before counting; with the category applied, it has no rows.
        waitFor(() -> mine.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(0, mine.lstView.getCount());
    }

    @Test
    public void pickedCategoryFiltersTheListOfARecreatedScreen() throws Exception {
        open(null);
        // Recreating replaces the activity and its fragments, and the pick must still reach the
        // new recent list.
        controller.recreate();
        // The controller now holds the new activity.
        activity = controller.get();
        pickSecondCategory(fragment("recent"));
    }

    private void pickSecondCategory(final LinkListFragment recent) throws Exception {
        // The filter button starts FilterActivity for a result.
        activity.findViewById(R.id.btnFilter).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, pick).setup().get();
        RadioGroup options = (RadioGroup) filter.findViewById(R.id.radioGroup);
        // Three radio options, taken from the category data; the one at index 2 is clicked.
        assertEquals(3, options.getChildCount());
        options.getChildAt(2).performClick();
        // Clicking an option finishes the filter screen at once.
        assertTrue(filter.isFinishing());
        // Its result is delivered to the list screen, as onActivityResult would receive it.
        shadowOf(activity).receiveResult(pick, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The filtered recent list has three rows, led by Anchors.
        waitFor(() -> recent.lstView.getCount() == 3);
        assertEquals("Anchors", ((LinkInfo) recent.lstView.getItemAtPosition(0)).title);
    }

    @Test
    public void rowPictureIsDownloadedCachedAndShown() throws Exception {
        final LinkListFragment recent = open(null);
        // Item 0 is the row whose picture is checked.
        final LinkInfo first = (LinkInfo) recent.lstView.getItemAtPosition(0);
        // Waits for both the cached file and a row icon other than the sticker default drawable.
        waitFor(() -> first.imageExists()
                && shadowOf(((ImageView) row(recent, R.id.icon)).getDrawable()).getCreatedFromResId() != R.drawable.sticker);
        // A download that ends after the list was emptied.
        recent.clear(false);
        // A download result for a row that is no longer listed; the test passes if this call
        // returns without throwing.
        recent.OnImageDownloadDone(first, true, first.loadBitmap());
    }
}
