/*
 * Reacts to a checkbox cell edit in a SubscriptionPanel table. It passes that row's item and its
 * previous Boolean value to updateSubscriptions, then repaints the table.
 */
package app.core;

class CheckBoxValueListener implements Callback
{
    final SubscriptionPanel host;
    
    CheckBoxValueListener (final SubscriptionPanel host)
    {
        super();
        this.host = host;
    }
    
    public void handle (
            final Object value,
            final Object oldValue,
            final int row,
            final int col)
    {
        final FlaggedValue item = this.host.table.getRow (row);
        this.host.updateSubscriptions (item, (Boolean)oldValue);
        this.host.table.repaint();
    }
}
