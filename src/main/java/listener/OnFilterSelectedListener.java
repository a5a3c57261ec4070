/*
 * Callback from a filter row with the tapped item's position and command.
 */
package listener;

/** Told which filter of a filter row was tapped, with its command for ImageFilters.applyFilter. */
public interface OnFilterSelectedListener {
    void onFilterSelected(int index, String command);
}
