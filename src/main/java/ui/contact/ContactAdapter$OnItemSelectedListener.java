package ui.contact;

public interface ContactAdapter$OnItemSelectedListener {

    /**
     * index is the row position, which follows the order the contacts were added.
     */
    void onItemSelected(int index);
}
