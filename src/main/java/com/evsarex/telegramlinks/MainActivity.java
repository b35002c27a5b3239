/*
 * Builds the launcher in code, without a layout file. A vertical LinearLayout holds one
 * BannerSlideView for each entry of LINK_TYPES. Each banner takes its title from TITLES at the
 * same index and its icon from that type's default drawable. Tapping a banner starts
 * LinkListActivity with the type as the linkType extra.
 */
package com.evsarex.telegramlinks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Launcher: one banner per link type, each opening that type's list.
 */
public class MainActivity extends MasterActivity {
    /**
     * This order sets the banner order. TITLES must match it index for index and have the same
     * length, or the loop reads past TITLES.
     */
    static final String[] LINK_TYPES = {"sticker", "group", "channel", "bot", "game"};
    static final int[] TITLES = {R.string.title_activity_sticker_list, R.string.title_activity_group_list,
            R.string.title_activity_channel_list, R.string.title_activity_bot_list, R.string.title_activity_game_list};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < LINK_TYPES.length; i++) {
            // Copied into a final local so each click listener keeps its own type.
            final String linkType = LINK_TYPES[i];
            BannerSlideView banner = new BannerSlideView(this);
            banner.setTitle(getString(TITLES[i]));
            banner.setIcon(LinkInfo.getDefaultImageId(linkType));
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, LinkListActivity.class);
                    intent.putExtra("linkType", linkType);
                    startActivity(intent);
                }
            });
            layout.addView(banner);
        }
        setContentView(layout);
    }
}
