/*
 * Holds the three resource ids for one home row and builds the rows from three parallel
 * typed-array resources. fromArrays walks the title array and combines entry i of each array into
 * one HomeItem. Rows come back in array order, which is the position order the home screen maps to
 * screens.
 */
package ui.main;

import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;

/**
 * One row of a home-style list. All three fields are resource ids: a drawable and two strings.
 */
public class HomeItem {

    public int icon;
    public int title;
    public int text;

    public HomeItem(int icon, int title, int text) {
        this.icon = icon;
        this.title = title;
        this.text = text;
    }

    /**
     * The three arrays are read by the same index up to the title array's length, so text and icon
     * need at least as many entries. An entry that is not a resource gives -1.
     */
    public static ArrayList<HomeItem> fromArrays(Resources resources, int titleArray, int textArray, int iconArray) {
        ArrayList<HomeItem> items = new ArrayList<>();
        TypedArray titles = resources.obtainTypedArray(titleArray);
        TypedArray texts = resources.obtainTypedArray(textArray);
        TypedArray icons = resources.obtainTypedArray(iconArray);
        // An empty title array gives an empty list.
        for (int i = 0, j = titles.length(); i < j; i++) {

            // The arrays are read in title, text, icon order, but the constructor takes icon
            // first.
            items.add(new HomeItem(icons.getResourceId(i, -1), titles.getResourceId(i, -1), texts.getResourceId(i, -1)));
        }
        // TypedArrays must be recycled once they have been read.
        titles.recycle();
        texts.recycle();
        icons.recycle();
        return items;
    }
}
