// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only.
package com.lanvelor.fnsdk.core.share;

public class FNShareFactory {
    private static FNShareItem item(String type) {
        FNShareItem item = new FNShareItem();
        item.type = type;
        return item;
    }

    public static FNShareItem createLink(String title, String desc, String link, String thumbPath) {
        FNShareItem item = item("link");
        item.title = title;
        item.desc = desc;
        item.link = link;
        item.thumbPath = thumbPath;
        return item;
    }

    public static FNShareItem createImage(String imagePath) {
        FNShareItem item = item("image");
        item.imagePath = imagePath;
        return item;
    }

    public static FNShareItem createText(String text) {
        FNShareItem item = item("text");
        item.text = text;
        return item;
    }

    public static FNShareItem createImageWithText(String imagePath, String text) {
        FNShareItem item = item("imageWithText");
        item.imagePath = imagePath;
        item.text = text;
        return item;
    }
}
