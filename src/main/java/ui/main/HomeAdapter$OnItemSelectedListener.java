package ui.main;

public interface HomeAdapter$OnItemSelectedListener {

    /**
     * pos is the row position, which follows the order of the items set on the adapter.
     */
    void onItemSelected(int pos);
}
