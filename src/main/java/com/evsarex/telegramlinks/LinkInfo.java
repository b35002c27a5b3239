/*
 * Holds one row's fields as public values set by the constructor. From linkType it derives the
 * fallback drawable and the Telegram address, and from id the picture's file in the app cache
 * directory. The picture helpers read MyApplication.instance, so they work only after the
 * application's onCreate has run.
 */
package com.evsarex.telegramlinks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * One link of a list. The picture is cached as a file named by the link id.
 */
public class LinkInfo {
    public String listType, linkType, name, title, description, imageURL, statusText;
    public int index, id, likeCount;
    public boolean liked, boosted;

    public LinkInfo(String listType, String linkType, int index, int id, String name, String title,
                    String description, int likeCount, boolean liked, boolean boosted, String imageURL,
                    String statusText) {
        this.listType = listType;
        this.linkType = linkType;
        this.index = index;
        this.id = id;
        this.name = name;
        this.title = title;
        this.description = description;
        this.likeCount = likeCount;
        this.liked = liked;
        this.boosted = boosted;
        this.imageURL = imageURL;
        this.statusText = statusText;
    }

    /**
     * Any type other than the four named, including an unknown one, falls through to the game
     * drawable.
     */
    public static int getDefaultImageId(String linkType) {
        if (linkType.equals("sticker"))
            return R.drawable.sticker;
        else if (linkType.equals("group"))
            return R.drawable.group;
        else if (linkType.equals("channel"))
            return R.drawable.channel;
        else if (linkType.equals("bot"))
            return R.drawable.bot;
        return R.drawable.game;
    }

    public int getDefaultImageId() {
        return getDefaultImageId(linkType);
    }

    /**
     * Only says whether there is a non-empty address to download from; whether the file is already
     * cached is imageExists' question.
     */
    public boolean imageAvailable() {
        return imageURL != null && imageURL.length() > 0;
    }

    /**
     * Keyed by id alone, so id 7 gives link_7.png and every list showing that link shares the one
     * file.
     */
    public String imagePath() {
        return new File(MyApplication.instance.getCacheDir(), "link_" + id + ".png").getPath();
    }

    public boolean imageExists() {
        return new File(imagePath()).exists();
    }

    public Bitmap loadBitmap() {
        // Null when the file is missing; decodeFile also returns null for a file it cannot decode.
        return imageExists() ? BitmapFactory.decodeFile(imagePath()) : null;
    }

    public String getLink() {
        // Stickers get the addstickers path before the name, and every other type gets the bare
        // name.
        return (linkType.equals("sticker") ? "https://t.me/addstickers/" : "https://t.me/") + name;
    }
}
