package ui.contact;

/**
 * Holds resource ids, not text; they are resolved when the row is bound.
 */
public class ContactAdapter$Contact {

    public final int iconRes;
    public final int textRes;

    public ContactAdapter$Contact(int iconRes, int textRes)
    {
        this.iconRes = iconRes;
        this.textRes = textRes;
    }
}
