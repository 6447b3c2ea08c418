package cc.mibevan.lizmarket.interfaces;

/**
 * Describe : this object is list item operable like use checkbox selected
 */
public interface ListOperable {
    /**
     * Numeric category of the item, for lists that mix kinds of rows.
     */
    int dataType();

    /**
     * Whether the row's checkbox is currently selected.
     */
    boolean isChecked();

    boolean isTypeFirst();
}
