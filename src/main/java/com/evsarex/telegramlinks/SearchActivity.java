/*
 * Hosts a LinkListFragment built for the "search" list of the linkType extra. Each press of the
 * button passes the keyword box's current text to it.
 */
package com.evsarex.telegramlinks;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * A search box over a "search" list of one link type.
 */
public class SearchActivity extends MasterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        LinkListFragment fragment = LinkListFragment.newInstance("search", getIntent().getStringExtra("linkType"), false, false);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        // The fragment is held through SearchFragment because the button needs nothing but
        // searchFor.
        final SearchFragment searchFragment = fragment;
        final EditText txtKeyword = (EditText) findViewById(R.id.txtKeyword);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed exactly as typed, even when it is empty.
                searchFragment.searchFor(txtKeyword.getText().toString());
            }
        });
    }
}
