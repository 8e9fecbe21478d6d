/*
 * Shows the newsgroups of one server in a table and lets the user add, edit and remove them.
 * Subscriptions go through subscribeList, which submits the enabled entries to the job queue with
 * this panel as the consumer, so results come back through accept and refresh the matching rows.
 * Each submitted task id is kept in listModel so removeNotify can cancel it when the panel leaves
 * the component tree. Button clicks reach actionPerformed, and updateButtons keeps the edit and
 * unsubscribe buttons in step with the selection.
 */
package app.core;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Subscribe frame: dialog to look at and change subscriptions to newsgroups.
 */
public class GroupConfigPanel extends BaseGroupConfigPanel
implements ActionListener, Displayable, ListConsumer, Browsable
{

    private static int instanceCounter = 0;


    protected final ServerList accessor;

    /** Task id from JobQueue. */
    protected final IntList listModel = new IntList(4);

    protected final JobQueue subscriptions;


    /**
     * Show a list of potential newsgroup subscriptions.
     */
    public GroupConfigPanel(AppContext app, NewsServer group)
    {
        super(app, group);
        accessor = app.getConfigStore();
        subscriptions = app.getJobQueue();

        editButton.addActionListener(this);
        unsubButton.addActionListener(this);
        groupTable.addSelectionListener(new RefreshOnSelect(this));

        // Rows must be loaded before updateButtons runs, because the button states are read from
        // the table selection that reloadGroups sets.
        reloadGroups();
        updateButtons();
    }

    protected void reloadGroups()
    {
        final ArrayList groups = group.copyGroups();

        // Rows are cleared before the empty check, so a server without groups ends with an empty
        // table, no selection and no submitted job.
        groupTable.clearRows();

        final int count = groups.size();
        if (count == 0)
        {
            return;
        }
        final FlaggedValue[] rows = new FlaggedValue[count];
        final ArrayList disabledList = new ArrayList(count);
        for (int i = 0; i < count; i++)
        {
            final TaskProgress entry = ((Newsgroup)groups.get(i))
                                       .getEntry(group);
            rows[i] = createRow(entry);
            disabledList.add(entry);
        }
        groupTable.addRows(rows);
        // Selecting the first row gives a starting selection, so with exactly one group the edit
        // button comes up enabled.
        groupTable.setRowSelected(0, true);
        subscribeList(disabledList);
    }

    /**
     * Converts a progress entry into a table row.
     */
    protected FlaggedValue createRow(TaskProgress entry)
    {
        // The value array is sized to the table's column count and the entry is kept as the row's
        // extra, which fillRow, rowFor and the action methods read back.
        final FlaggedValue row = new FlaggedValue(new Object[groupTable.getColumnCount()], entry);
        fillRow(row);
        return row;
    }

    protected void fillRow(FlaggedValue row)
    {
        final TaskProgress entry = (TaskProgress)row.getExtra();
        final Object[] values = row.getValues();
        values[0] = entry.getLabel();
        values[1] = entry.getText();
    }

    public void subscribeSelected()
    {
        final GroupAddPanel panel = new GroupAddPanel(app, group);
        final ComponentDialog dialog = new ComponentDialog(panel);
        dialog.showDialog(this);
        // Only a dialog result of 0 adds the new group; any other result leaves the table
        // unchanged.
        if (dialog.getResult() == 0)
        {
            final TaskProgress entry = panel.getGroup();
            final FlaggedValue row = createRow(entry);
            groupTable.addRow(row);
            // Clearing first makes the new row the only selection; it is then scrolled into view
            // before its job is submitted.
            groupTable.clearSelection();
            groupTable.setRowSelected(row, true);
            groupTable.scrollToRow(row);
            subscribeOne(entry);
        }
    }

    /**
     * Same as subscribeList(), except with a single item only.
     */
    protected void subscribeOne(TaskProgress entry)
    {
        subscribeList(Collections.singletonList(entry));
    }

    /**
     * Subscribe to a list of newsgroups. Disabled entries are skipped.
     */
    protected void subscribeList(List list)
    {
        final int size = list.size();
        final ArrayList filtered = new ArrayList(size);
        for (int i = 0; i < size; i++)
        {
            final TaskProgress entry = (TaskProgress)list.get(i);
            if (entry.isEnabled())
            {
                filtered.add(entry);
            }
        }
        if (filtered.size() > 0)
        {
            // The callback gets the task id only after submit returns, so it is passed through
            // setCode instead of the constructor.
            final SubscribeDoneCallback callback = new SubscribeDoneCallback(this);
            final int id = subscriptions.submit(filtered, group,
                                                this, callback);
            // Recording the id lets removeNotify cancel this task if the panel is closed.
            listModel.add(id);
            callback.setCode(id);
        }
    }

    /**
     * Returns the table row that shows a given newsgroup.
     */
    protected FlaggedValue rowFor(TaskProgress entry)
    {
        return groupTable.findRow(entry);
    }

    public Component getView()
    {
        return this;
    }

    public boolean isActive()
    {
        return true;
    }

    public BundleLoader getSettings()
    {
        return bundles;
    }

    public NamedItemList[] getGroups()
    {
        return null;
    }

    /**
     * Confirms unsubscription from the selected newsgroups and
     * removes the confirmed entries from the table.
     */
    public void unsubscribeSelected()
    {
        int count = groupTable.getSelectedCount();
        if (count == 0)
        {
            return;
        }
        final int[] toDelete = groupTable.getSelectedIndices();
        assert toDelete.length > 0;
        // descArgs is also written by getTitle; here slot 0 holds the selection count and slot 1
        // the label of the first selected row for the confirmation message.
        descArgs[0] = count;
        descArgs[1] = ((TaskProgress)groupTable
                        .getRow(toDelete[0]).getExtra()).getLabel();
        final int confirm = JOptionPane.showConfirmDialog(
                                this, ComponentUtil.wrapMessage(
                                    bundles.format(bundle.lookup("dialog" +
                                                                  ".group_config" +
                                                                  ".message" +
                                                                  ".conf_unsub"),
                                                   descArgs),
                                    this),
                                bundle.lookup("dialog.group_config" +
                                               ".message.conf_unsub_title"),
                                JOptionPane.YES_NO_OPTION);
        if (confirm == JOptionPane.YES_OPTION)
        {
            // remove bottom-up
            for (int i = toDelete.length - 1; i >= 0; i--)
            {
                final TaskProgress entry = (TaskProgress)groupTable
                                           .getRow(toDelete[i]).getExtra();
                // A disabled entry is skipped by subscribeList if it is passed in again; the group
                // is then removed from the server by its label.
                entry.setEnabled(false);
                // remove the subscription
                group.removeGroupNamed(entry.getLabel());
            }
            // Table rows are removed in one call after every entry is handled, then the server
            // change is announced; on a No answer only the button states are refreshed.
            groupTable.removeRows(toDelete);
            group.notifyServerChanged();
        }
        updateButtons();
    }

    /**
     * Invokes an edit dialog for the currently selected newsgroup.
     */
    public void editGroup()
    {
        // A value of -1 means nothing is selected; otherwise the newsgroup is looked up by the
        // row's label and opened in the edit dialog.
        final int idx = groupTable.getLastSelectedIndex();
        if (idx == -1)
        {
            return;
        }
        final TaskProgress entry = (TaskProgress)groupTable.getRow(idx).getExtra();
        final Newsgroup newsgroup = app.getExecutor().findGroup(entry.getLabel());
        ActionDialogs.showEditNewsgroup(app, newsgroup, this);
    }

    protected void updateButtons()
    {
        final int count = groupTable.getSelectedCount();
        editButton.setEnabled(count == 1);
        unsubButton.setEnabled(count > 0);
    }

    @Override
    public void removeNotify()
    {
        super.removeNotify();
        // cancel any tasks that we are responsible for
        for (int i = listModel.getSize() - 1; i >= 0; i--)
        {
            subscriptions.cancel(listModel.get(i));
        }
    }

    public String getTitle()
    {
        // The server's string form overwrites slot 0 of descArgs, which unsubscribeSelected also
        // uses.
        descArgs[0] = group.toString();
        return bundles.format(bundle.lookup("dialog.group_config.label.title"),
                              descArgs);
    }

    public void actionPerformed(ActionEvent event)
    {
        final String code = event.getActionCommand();
        if (code == "ac0")
        {
            subscribeSelected();
        }
        else if (code == "ec1")
        {
            editGroup();
        }
        else if (code == "dc2")
        {
            unsubscribeSelected();
        }
    }

    public void accept(List tasks)
    {
        boolean update = false;
        // Entries whose rows are gone make rowFor return null and are skipped; the table is
        // repainted once, and only if at least one row was refilled.
        for (final TaskProgress entry : (List<TaskProgress>)tasks)
        {
            final FlaggedValue row = rowFor(entry);
            if (row != null)
            {
                fillRow(row);
                update = true;
            }
        }
        if (update)
        {
            groupTable.repaint();
        }
    }

}
