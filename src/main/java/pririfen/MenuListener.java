/*
 * Callbacks MenuList makes when an item is picked or the menu is cancelled.
 */
package pririfen;

public interface MenuListener {
    void onCancel();

    void onSelect();
}
