/*
 * Table-edit callback for a filter list: it takes the edited row's FlaggedValue, sets its
 * FilterItem's enabled state from the new value, refreshes the owner's filter set and then redraws
 * that row.
 */
package app.core;

class RowToggleHandler implements Callback {
    final FilterListPanel owner;

    RowToggleHandler(FilterListPanel owner) {
        this.owner = owner;
    }


    public void handle(Object target, Object value, int row, int col) {
        FlaggedValue fv = owner.table.getRow(row);

        FilterItem item = (FilterItem)fv.getExtra();
        // The edited value must be a Boolean, or this cast throws.
        item.setEnabled(((Boolean)value).booleanValue());

        owner.filterSet.refresh();
        owner.updateRow(fv);
    }
}
