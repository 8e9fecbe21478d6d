/*
 * Validates the advanced server inputs and writes them into the settings snapshot. apply checks
 * the buffer limit, the optional bandwidth limit, the sort order and the checked server rows, in
 * that order. A missing or invalid buffer or bandwidth value selects tab 0 and throws
 * DataException before any config setter runs, so a failed apply leaves config unchanged. The
 * other methods give the page framework its title, view, resources and action groups.
 */
package app.core;

import java.awt.Component;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Advanced server settings dialog.
 */
public class ServerAdvancedDialog extends ServerConfigPanel
    implements
        ApplyablePage
{

    /**
     * Transfers local input to the config object.
     */
    public void apply() throws DataException {

        // i is scratch space for each parsed value, j keeps the buffer limit and k keeps the
        // bandwidth value.
        int i, j, k;

        // verify buffer limit

        String t = limitField.getText();

        if (TextUtils.isEmpty(t)) {
            tabs.setSelectedIndex(0);
            throw new DataException(messages.lookup("dialog.server.message.clim_missing"));
        }

        try {

            i = Integer.parseInt(t);
            // Values outside 1 to 16, such as "0" or "17", are turned into NumberFormatException
            // so they get the same message as non-numeric text.
            if (i < 1 || i > 16) {
                throw new NumberFormatException();
            }
            j = i;

        } catch (NumberFormatException ex) {

            tabs.setSelectedIndex(0);
            throw new DataException(
                resourceStore.format(messages.lookup("dialog.server.message.clim_invalid"), new Object[]{t, Integer.valueOf(1), Integer.valueOf(16)})
            );
        }

        // verify bandwidth limit

        if (bandwidthEnabledBox.isSelected()) {

            t = bandwidthField.getText();

            if (TextUtils.isEmpty(t)) {
                tabs.setSelectedIndex(0);
                throw new DataException(messages.lookup("dialog.server.message.blim_missing"));
            }

            try {

                i = Integer.parseInt(t);
                // Zero and negative values are rejected, and there is no upper bound.
                if (i <= 0) {
                    throw new NumberFormatException();
                }
                k = i;

            } catch (NumberFormatException ex) {

                tabs.setSelectedIndex(0);
                throw new DataException(
                    resourceStore.format(messages.lookup("dialog.server.message.blim_invalid"), new Object[]{t})
                );
            }

        } else {

            // When bandwidth limiting is unchecked, 0 is stored.
            k = 0;
        }

        // verify sort order

        t = priorityField.getText();

        if (!TextUtils.isEmpty(t)) {
            try {

                // Uses the locale number format, which parses a leading number and may ignore
                // trailing text; intValue truncates fractions, so "2.7" gives 2.
                i = resourceStore.getNumberFormat().parse(t).intValue();

            } catch (ParseException ex) {
                i = 1;
            }
        } else {
            i = 1;
        }
        // Empty, unparseable and below-one input all end up as 1.
        if (i < 1) {
            i = 1;
        }

        // def. of name filter
        final int pos = serverTable.getRowCount();
        final ArrayList selected = new ArrayList(pos);
        FlaggedValue row;

        for (int r = 0; r < pos; r++) {
            row = serverTable.getRow(r);
            // Column 0 holds the checkbox Boolean, and the row's extra object is its NewsServer.
            if (((Boolean) row.getValues()[0]).booleanValue()) {
                selected.add((NewsServer) row.getExtra());
            }
        }

        final NewsServer [] serverNames;
        // When no rows are checked, null is passed instead of an empty array.
        if (selected.size() > 0) {
            selected.toArray(serverNames = new NewsServer[selected.size()]);
        } else {
            serverNames = null;
        }

        // apply to config

        config.setBufferLimit(j);
        config.setStartIndex(k);
        config.setAutoRefresh(headersBox.isSelected());
        final boolean showRead = articlesBox.isSelected();
        config.setShowRead(showRead);
        // Unsubscribed items are shown only if read articles are shown and the first combo entry
        // is selected.
        config.setShowUnsubscribed(showRead && usageCombo.getSelectedIndex() == 0);
        config.setSortOrder(i);
        config.setSubgroups(serverNames);
    }

    public String getTitle() {
        return messages.lookup("dialog.server.label.title_adv");
    }

    public boolean isActive() {
        return false;
    }

    public Component getView() {
        return this;
    }

    public BundleLoader getSettings() {
        return resourceStore;
    }

    public NamedItemList[] getGroups() {
        return actionGroups;
    }

    public ServerAdvancedDialog(AppContext appContext, SettingsSnapshot config) {
        super(appContext, config);
    }
}
