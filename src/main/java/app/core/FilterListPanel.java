/*
 * Shows filters in a three-column table of action icon, name and an enabled check box, with
 * buttons to add, edit, remove and move them, and a combo for the default filter action. With a
 * newsgroup the panel edits that group's list, and a check box decides whether the group overrides
 * the global action. With null it edits the default list and the global action directly. onShow
 * sets the buttons' enabled state from the selection, updateRow copies one FilterItem into its
 * row, and saveAction writes the chosen action back.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class FilterListPanel extends ListPanel {
  private static Icon FILTER_ICON = new ImageIcon(UiUtil.loadCachedImage("/resources/filter_action.png"));

  protected final Newsgroup filter;
  protected final ChangeSession filterSet;
  protected final FilterList filterModel;
  protected final Settings2 settings3;
  protected final JButton addButton;
  protected final JButton editButton;
  protected final JButton removeButton;
  protected final JButton upButton;
  protected final JButton downButton;
  protected final JCheckBox overrideCheckBox;
  protected final FilterActionComboBox actionCombo;
  protected final NamedItemList[] childComponents;

  public FilterListPanel(final AppContext context, final Newsgroup filter) {
    super(context);

    this.filter = filter;
    this.filterSet = context.getSerializer();
    // A null newsgroup selects the default filter list.
    if (filter != null) {
      this.filterModel = filterSet.getFilterList(filter);
    }
    else {
      this.filterModel = filterSet.getDefaultFilterList();
    }
    this.settings3 = context.getFilterManager();

    addButton = addButton();
    addToButtonBar(addButton);
    editButton = editButton();
    addToButtonBar(editButton);
    removeButton = deleteButton();
    addToButtonBar(removeButton);
    addSpacer();
    upButton = createUpButton();
    addToButtonBar(upButton);
    downButton = createDownButton();
    addToButtonBar(downButton);

    // The description and the table viewport share one width: at least 520 pixels, wider if the
    // button bar needs it.
    final int maxWidth = Math.max(520, buttonBar.getPreferredSize().width);
    final WrappingLabel desc = new WrappingLabel(bundle.lookup("dialog.filter_list.label.desc"), maxWidth);
    centerPanel.add(desc, BorderLayout.NORTH);

    table.setPreferredViewportSize(new Dimension(maxWidth, 200));
    table.setCellStyler(new InactiveForegroundStyler(context));
    table.setShowGrid(context.getFilterManager().isPaintRowLines());
    final GridColumn[] cols = {
      new GridColumn(FILTER_ICON, null, 16),
      new GridColumn(bundle.lookup("dialog.filter_list.label.col_name"), 350),
      new GridColumn(bundle.lookup("dialog.filter_list.label.col_enabled"), 100),
    };
    cols[0].setClickable(false);
    cols[0].setSortable(false);
    cols[0].setAlignment(0);
    cols[0].setRenderer(iconProvider);
    cols[0].setTooltip(bundle.lookup("dialog.filter_list.label.col_action"));
    cols[1].setSortable(false);
    cols[2].setSortable(false);
    cols[2].setAlignment(0);
    // Column 2 draws a check box per row; clicks are handled by a RowToggleHandler for this panel.
    cols[2].setRenderer(new CheckBoxCellRenderer(table, 2, new RowToggleHandler(this)));
    table.setColumns(cols);

    scrollPane.getViewport().setView(table);
    scrollPane.setColumnHeaderView(table.getHeader());

    ComponentUtil.fixColumnWidth(table, 0);

    final JPanel actionPanel = new JPanel(new FormLayout("columns=1, padding=0:0:0:0, align=center:left"));
    add(actionPanel, BorderLayout.SOUTH);
    actionPanel.add(Box.createVerticalStrut(10));
    actionPanel.add(new JSeparator(JSeparator.HORIZONTAL), "fill=x, expand=x");
    actionPanel.add(Box.createVerticalStrut(10));

    final JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    actionPanel.add(leftPanel);
    // Only a newsgroup panel has the override box, so overrideCheckBox is null otherwise and code
    // that uses it checks filter or null first.
    if (filter != null) {
      overrideCheckBox = new JCheckBox(bundle.lookup("dialog.filter_list.label.override_action"));
      leftPanel.add(overrideCheckBox);
    }
    else {
      leftPanel.add(new JLabel(bundle.lookup("dialog.filter_list.label.default_action")));
      overrideCheckBox = null;
    }
    leftPanel.add(Box.createHorizontalStrut(5));
    actionCombo = new FilterActionComboBox(context, false);
    leftPanel.add(actionCombo);
    if (filter != null) {
      final int customAction = filter.getDefaultFilterAction();
      // Action 0 means the group has no override: the box is cleared and the combo shows the
      // global default instead.
      if (customAction != 0) {
        overrideCheckBox.setSelected(true);
        actionCombo.selectAction(customAction);
      }
      else {
        overrideCheckBox.setSelected(false);
        actionCombo.selectAction(settings3.getDefaultFilterAction());
      }

      // Sets the combo's initial enabled state before the listener is attached.
      updateActionEnabled();
      overrideCheckBox.addItemListener(new ActionOverrideListener(this));
    }
    else {
      actionCombo.selectAction(context.getFilterManager().getDefaultFilterAction());
    }
    actionCombo.addActionListener(new FilterActionComboListener(this));

    childComponents = new NamedItemList[] {
      bindings
    };
  }

  private JButton createUpButton() {
    final JButton button = createButton(bundle.lookup("dialog.filter_list.button.up.name"));
    button.setToolTipText(bundle.lookup("dialog.filter_list.button.up.short_desc"));
    // The command string routes the click through this panel's actionPerformed.
    button.setActionCommand("uc3");
    button.addActionListener(this);
    bindings.add(new ButtonSpec(bundle, "dialog.filter_list.button.up", button));
    return button;
  }

  private JButton createDownButton() {
    final JButton button = createButton(bundle.lookup("dialog.filter_list.button.down.name"));
    button.setToolTipText(bundle.lookup("dialog.filter_list.button.down.short_desc"));
    button.setActionCommand("dc4");
    button.addActionListener(this);
    bindings.add(new ButtonSpec(bundle, "dialog.filter_list.button.down", button));
    return button;
  }

  @Override
  protected void onShow() {
    boolean useable = false;

    int count = table.getSelectedCount();
    if (count > 0) {
      final int[] rows = table.getSelectedIndices();
      for (int i=rows.length-1; i>=0; --i) {
        final FilterItem obj = (FilterItem) table.getRow(rows[i]).getExtra();
        if (obj instanceof ArticleFilter) {
          useable = true;
          break;
        }
      }
    }
    // Remove needs at least one selected ArticleFilter, and edit needs one as well plus exactly
    // one selected row. Moving needs only a selection.
    removeButton.setEnabled(useable && count > 0);
    editButton.setEnabled(useable && count == 1);
    upButton.setEnabled(count > 0);
    downButton.setEnabled(count > 0);
  }

  protected void updateActionEnabled() {
    if (overrideCheckBox != null) {
      actionCombo.setEnabled(overrideCheckBox.isSelected());
    }
  }

  protected void updateRow(final FlaggedValue row) {
    final FilterItem item = (FilterItem) row.getExtra();
    final Object[] values = row.getValues();
    // Only an ArticleFilter has an icon; other items show an empty first cell.
    if (item instanceof ArticleFilter) {
      final ArticleFilter filter = (ArticleFilter) item;
      values[0] = filter.getIcon();
    }
    else {
      values[0] = null;
    }
    values[1] = item.getName();
    values[2] = item.isEnabled();

    table.repaintRow(row);
  }

  protected void saveAction() {
    if (filter != null) {
      int action;
      if (overrideCheckBox.isSelected()) {
        action = actionCombo.getSelectedAction();
      }
      else {
        // An unchecked override stores 0, the same value the constructor reads back as having no
        // override.
        action = 0;
      }
      filter.setDefaultFilterAction(action);
      filter.refresh();
    }
    else {
      settings3.setDefaultFilterAction(actionCombo.getSelectedAction());
      settings3.refreshMain();
    }
  }

}
