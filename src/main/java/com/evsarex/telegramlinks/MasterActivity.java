/*
 * Every screen extends this base for two behaviours: closing on the action bar's home item and
 * restyling tab labels. It holds no state.
 */
package com.evsarex.telegramlinks;

import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of every screen. The up arrow in the action bar closes the screen.
 */
public class MasterActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the font of every tab's text.
     */
    protected void changeTablayoutFont(TabLayout tabLayout, Typeface typeface) {
        // Relies on the TabLayout's first child holding the tab views, each a ViewGroup whose
        // TextView children show the label. Call it after the tabs are added, because tabs added
        // later keep their old font.
        ViewGroup tabs = (ViewGroup) tabLayout.getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) tabs.getChildAt(i);
            for (int j = 0; j < tab.getChildCount(); j++) {
                if (tab.getChildAt(j) instanceof TextView)
                    ((TextView) tab.getChildAt(j)).setTypeface(typeface);
            }
        }
    }
}
