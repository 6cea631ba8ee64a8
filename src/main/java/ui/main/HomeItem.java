package ui.main;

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
}
