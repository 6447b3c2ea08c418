/*
 * Serializable base for list items that backs the ListOperable accessors with plain fields. The
 * checked and type-first flags start false and change only through the setters. The data type is
 * fixed at construction and is 0 unless a value is passed.
 */
package cc.mibevan.lizmarket.interfaces;

import java.io.Serializable;

/**
 * Describe : list operable item for list add item check box
 */
public abstract class ListOperableItem implements ListOperable, Serializable {

    protected boolean isChecked = false;

    protected boolean isTypeFirst = false;

    protected int dataType = 0;

    public ListOperableItem() {
    }

    public ListOperableItem(int dataType) {
        this.dataType = dataType;
    }

    @Override
    public int dataType() {
        return dataType;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public boolean isTypeFirst() {
        return isTypeFirst;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setTypeFirst(boolean typeFirst) {
        isTypeFirst = typeFirst;
    }
}
