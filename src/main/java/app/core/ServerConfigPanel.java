/*
 * Builds a two-tab server settings panel whose controls start from a SettingsSnapshot and stay in
 * fields for later reading. The general tab holds usage checkboxes with a choice list, a
 * connection-limit field and an optional bandwidth limit. The second tab holds a priority field
 * and a checkable table of other configured servers that serve headers. All text comes from one
 * bundle loaded through BundleLoader. After construction, updateEnabledState keeps dependent
 * controls in step with their checkboxes, while setAllSelected and handleTableClick change the
 * table's check column.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class ServerConfigPanel extends JPanel implements Icons, UiConstants {
   protected final AppContext owner;
   protected final BundleLoader resourceStore;
   protected final LocaleProperties messages;
   /**
    * Snapshot whose values fill the controls during construction.
    */
   protected final SettingsSnapshot config;
   protected final JTabbedPane tabs;
   protected final JTextField limitField;
   protected final JTextField bandwidthField;
   protected final JCheckBox bandwidthEnabledBox;
   protected final JCheckBox headersBox;
   protected final JCheckBox articlesBox;
   protected final JLabel bandwidthUnitsLabel;
   protected final JTextField priorityField;
   protected final GridTable serverTable;
   protected final JComboBox usageCombo;
   /**
    * Holds a single group with a ButtonSpec for the bandwidth checkbox, built from the same
    * bundle.
    */
   protected final NamedItemList[] actionGroups;

   public ServerConfigPanel(AppContext appContext, SettingsSnapshot settings) {
      super(new BorderLayout(0, 0));
      this.owner = appContext;
      this.config = settings;
      this.resourceStore = appContext.getBundles();
      this.messages = this.resourceStore.getBundle("/bundles/zenrero");
      this.tabs = new JTabbedPane();
      this.add(this.tabs, "Center");
      // The same outer padding is used for both tabs.
      Border padding = BorderFactory.createEmptyBorder(10, 10, 10, 10);
      JPanel generalTab = new JPanel(new FormLayout("columns=1, padding=0:0:0:0, align=center:left"));
      generalTab.setOpaque(false);
      generalTab.setBorder(padding);
      this.tabs.addTab(this.messages.lookup("dialog.server.label.tab_general"), generalTab);
      JPanel usagePanel = new JPanel(new FormLayout("columns=1, padding=0:0:0:0, align=center:left"));
      usagePanel.setOpaque(false);
      TitledBorder usageBorder = BorderFactory.createTitledBorder(this.messages.lookup("dialog.server.label.usage_title"));
      usageBorder.setTitleFont(UIManager.getFont("Label.font"));
      // Reused inside every titled section so their contents line up.
      Border innerPadding = BorderFactory.createEmptyBorder(2, 5, 2, 5);
      usagePanel.setBorder(BorderFactory.createCompoundBorder(usageBorder, innerPadding));
      generalTab.add(usagePanel, "halign=fill");
      WrappingLabel usageText = new WrappingLabel(this.messages.lookup("dialog.server.label.usage_instr"));
      usagePanel.add(usageText);
      usagePanel.add(Box.createVerticalStrut(2));
      // The headers checkbox starts from isAutoRefresh and the articles checkbox from isShowRead.
      this.headersBox = new JCheckBox(this.messages.lookup("dialog.server.label.usage_headers"), settings.isAutoRefresh());
      this.headersBox.setOpaque(false);
      usagePanel.add(this.headersBox);
      // FlowLayout(0, 0, 0) is left alignment with no gaps; the other control rows use it too.
      JPanel articlesRow = new JPanel(new FlowLayout(0, 0, 0));
      articlesRow.setOpaque(false);
      usagePanel.add(articlesRow);
      this.articlesBox = new JCheckBox(this.messages.lookup("dialog.server.label.usage_articles"), settings.isShowRead());
      this.articlesBox.setOpaque(false);
      articlesRow.add(this.articlesBox);
      articlesRow.add(Box.createHorizontalStrut(5));
      String[] usageChoices = new String[]{this.messages.lookup("dialog.server.label.usage_any"), this.messages.lookup("dialog.server.label.usage_origin")};
      this.usageCombo = new JComboBox(usageChoices);
      // Index 1 is chosen only when showUnsubscribed is false and showRead is true;
      // showUnsubscribed true gives 0 whatever showRead is.
      if(!settings.isShowUnsubscribed() && settings.isShowRead()) {
         this.usageCombo.setSelectedIndex(1);
      } else {
         this.usageCombo.setSelectedIndex(0);
      }

      articlesRow.add(this.usageCombo);
      generalTab.add(Box.createVerticalStrut(5));
      JPanel connectionPanel = new JPanel(new FormLayout("columns=1, padding=0:0:0:0, align=center:left"));
      connectionPanel.setOpaque(false);
      TitledBorder connectionBorder = BorderFactory.createTitledBorder(this.messages.lookup("dialog.server.label.clim_title"));
      connectionBorder.setTitleFont(UIManager.getFont("Label.font"));
      connectionPanel.setBorder(BorderFactory.createCompoundBorder(connectionBorder, innerPadding));
      generalTab.add(connectionPanel, "halign=fill");
      // 1 and 16 are passed as format arguments into the connection-limit instruction text.
      Object[] limitArgs = new Object[]{1, 16};
      WrappingLabel connectionText = new WrappingLabel(this.resourceStore.format(this.messages, "dialog.server.label.clim_instr", limitArgs));
      connectionPanel.add(connectionText);
      connectionPanel.add(Box.createVerticalStrut(10));
      JPanel limitRow = new JPanel(new FlowLayout(0, 0, 0));
      limitRow.setOpaque(false);
      connectionPanel.add(limitRow);
      this.limitField = new JTextField();
      this.limitField.setColumns(4);
      this.limitField.setMargin(insets);
      this.limitField.addFocusListener(placeholder);
      // Alignment 4 is SwingConstants.RIGHT, so numbers sit right-aligned; the other numeric
      // fields do the same.
      this.limitField.setHorizontalAlignment(4);
      // The document is replaced before setText, so the initial value is inserted through
      // NumericDocument; the bandwidth and priority fields follow the same order.
      this.limitField.setDocument(new NumericDocument(this.resourceStore, 2));
      limitRow.add(this.limitField);
      limitRow.add(Box.createHorizontalStrut(5));
      limitRow.add(new JLabel(this.messages.lookup("dialog.server.label.clim_units")));
      int connectionLimit = settings.getBufferLimit();
      this.limitField.setText(Integer.toString(connectionLimit));
      generalTab.add(Box.createVerticalStrut(5));
      JPanel bandwidthPanel = new JPanel();
      bandwidthPanel.setOpaque(false);
      TitledBorder bandwidthBorder = BorderFactory.createTitledBorder(this.messages.lookup("dialog.server.label.blim_title"));
      bandwidthBorder.setTitleFont(UIManager.getFont("Label.font"));
      bandwidthPanel.setBorder(BorderFactory.createCompoundBorder(bandwidthBorder, innerPadding));
      bandwidthPanel.setLayout(new FormLayout("columns=1, padding=0:0:0:0, align=top:left"));
      generalTab.add(bandwidthPanel, "fill=x");
      WrappingLabel bandwidthText = new WrappingLabel(this.messages.lookup("dialog.server.label.blim_instr"));
      bandwidthPanel.add(bandwidthText);
      bandwidthPanel.add(Box.createVerticalStrut(10));
      JPanel bandwidthRow = new JPanel(new FlowLayout(0, 0, 0));
      bandwidthRow.setOpaque(false);
      bandwidthPanel.add(bandwidthRow);
      this.bandwidthEnabledBox = new JCheckBox(this.messages.lookup("dialog.server.button.blim.name"));
      this.bandwidthEnabledBox.setOpaque(false);
      bandwidthRow.add(this.bandwidthEnabledBox);
      bandwidthRow.add(Box.createHorizontalStrut(5));
      this.bandwidthField = new JTextField();
      this.bandwidthField.setColumns(6);
      this.bandwidthField.setMargin(insets);
      this.bandwidthField.addFocusListener(placeholder);
      this.bandwidthField.setHorizontalAlignment(4);
      this.bandwidthField.setDocument(new NumericDocument(this.resourceStore, 5));
      bandwidthRow.add(this.bandwidthField);
      bandwidthRow.add(Box.createHorizontalStrut(5));
      this.bandwidthUnitsLabel = new JLabel(this.messages.lookup("dialog.server.label.blim_units"));
      bandwidthRow.add(this.bandwidthUnitsLabel);
      // A positive value turns the limit on: 250 checks the box and shows "250", while 0 or less
      // leaves the box unchecked and the field empty.
      int bandwidthLimit = settings.getStartIndex();
      this.bandwidthEnabledBox.setSelected(bandwidthLimit > 0);
      this.bandwidthField.setText(bandwidthLimit > 0?Integer.toString(bandwidthLimit):null);
      JPanel multiTab = new JPanel(new FormLayout("columns=1, padding=0:0:0:0, align=center:left"));
      multiTab.setOpaque(false);
      multiTab.setBorder(padding);
      this.tabs.addTab(this.messages.lookup("dialog.server.label.tab_multi"), multiServerIcon, multiTab);
      JPanel priorityPanel = new JPanel(new BorderLayout(0, 10));
      priorityPanel.setOpaque(false);
      TitledBorder priorityBorder = BorderFactory.createTitledBorder(this.messages.lookup("dialog.server.label.priority_title"));
      priorityBorder.setTitleFont(UIManager.getFont("Label.font"));
      priorityPanel.setBorder(BorderFactory.createCompoundBorder(priorityBorder, innerPadding));
      multiTab.add(priorityPanel, "expand=x, fill=x");
      WrappingLabel priorityText = new WrappingLabel(this.messages.lookup("dialog.server.label.priority_instr"));
      priorityPanel.add(priorityText, "North");
      JPanel priorityRow = new JPanel(new FlowLayout(0, 0, 0));
      priorityRow.setOpaque(false);
      priorityPanel.add(priorityRow, "Center");
      priorityRow.add(new JLabel(this.messages.lookup("dialog.server.label.priority")));
      priorityRow.add(Box.createHorizontalStrut(5));
      this.priorityField = new JTextField();
      this.priorityField.setColumns(4);
      this.priorityField.setMargin(insets);
      this.priorityField.setHorizontalAlignment(4);
      this.priorityField.addFocusListener(placeholder);
      this.priorityField.setDocument(new NumericDocument(this.resourceStore, 3));
      this.priorityField.setText(Integer.toString(settings.getSortOrder()));
      priorityRow.add(this.priorityField);
      priorityRow.add(Box.createHorizontalStrut(5));
      priorityRow.add(new JLabel(this.messages.lookup("dialog.server.label.priority_highest")));
      multiTab.add(Box.createVerticalStrut(5));
      JPanel multiplexPanel = new JPanel(new BorderLayout(0, 10));
      multiplexPanel.setOpaque(false);
      TitledBorder multiplexBorder = BorderFactory.createTitledBorder(this.messages.lookup("dialog.server.label.multiplex_title"));
      multiplexBorder.setTitleFont(UIManager.getFont("Label.font"));
      multiplexPanel.setBorder(BorderFactory.createCompoundBorder(multiplexBorder, innerPadding));
      multiTab.add(multiplexPanel, "expand=x, fill=x");
      WrappingLabel multiplexText = new WrappingLabel(this.messages.lookup("dialog.server.label.multiplex_instr"));
      multiplexPanel.add(multiplexText, "North");
      JPanel serverListPanel = new JPanel(new FormLayout("columns=1, padding=0:0:0:0, align=center:left"));
      serverListPanel.setOpaque(false);
      multiplexPanel.add(serverListPanel, "Center");
      JScrollPane scrollPane = new JScrollPane();
      serverListPanel.add(scrollPane, "fill=x");
      this.serverTable = new GridTable();
      this.serverTable.setComparator(this.resourceStore.getCollator());
      this.serverTable.setCellStyler(new ColorAdjuster(appContext));
      this.serverTable.setShowGrid(appContext.getFilterManager().isPaintRowLines());
      // Column 0 holds the check state, with edits reported to CheckboxEditListener; column 1
      // holds the server name at a fixed width of 250.
      GridColumn[] columns = new GridColumn[2];
      columns[0] = new GridColumn(checkIcon, (String)null, 0);
      columns[0].setSortable(false);
      columns[0].setAlignment(0);
      CheckBoxCellRenderer checkRenderer = new CheckBoxCellRenderer(this.serverTable, 0, new CheckboxEditListener(this));
      columns[0].setRenderer(checkRenderer);
      // The check column is at least 16 wide, wider when the checkbox renderer prefers more.
      columns[0].setWidth(Math.max(16, checkRenderer.getComponent().getPreferredSize().width));
      columns[1] = new GridColumn("", 250);
      columns[1].setSortable(false);
      columns[1].setOrder(1);
      columns[1].setFixedWidth(true);
      this.serverTable.setColumns(columns);
      scrollPane.getViewport().setView(this.serverTable);
      ComponentUtil.fixColumnWidth(this.serverTable, 0);
      ArrayList servers = appContext.getConfigStore().getServers();
      NewsServer source = settings.getSource();
      NewsServer[] subgroups = settings.getSubgroups();
      // One slot per configured server; slots for the source server and for servers not used for
      // headers stay null.
      FlaggedValue[] rows = new FlaggedValue[servers.size()];

      // the settings' own server is not offered as a multiplex partner
      for(int index = servers.size() - 1; index >= 0; --index) {
         NewsServer server = (NewsServer)servers.get(index);
         // The source is matched by identity, not equality.
         if(server != source && server.isUseForHeaders()) {
            Object[] values = new Object[columns.length];
            // Starts checked when the server appears in the settings' subgroup array.
            values[0] = containsServer(subgroups, server);
            values[1] = server.toString();
            // The row keeps its NewsServer next to the displayed values.
            rows[index] = new FlaggedValue(values, server);
         }
      }

      this.serverTable.addRows(rows);
      // The viewport shows three rows with their gaps: row height 18 and gap 2 give 3 × 20 = 60.
      this.serverTable.setPreferredViewportSize(new Dimension(this.serverTable.getPreferredSize().width, 3 * (this.serverTable.getRowHeight() + this.serverTable.getRowGap())));
      // Sorting after the rows are added means the table does not keep the configuration's server
      // order.
      this.serverTable.sortByColumn(1, true);
      JPanel buttonRow = new JPanel(new GridLayout(1, 2, 5, 0));
      buttonRow.setOpaque(false);
      serverListPanel.add(Box.createVerticalStrut(5));
      serverListPanel.add(buttonRow);
      JButton selectButton = new JButton(this.messages.lookup("dialog.server.button.select.name"));
      selectButton.addActionListener(new EnableOnAction(this));
      // Not default-capable, so these buttons cannot become the dialog's default button.
      selectButton.setDefaultCapable(false);
      buttonRow.add(selectButton);
      JButton deselectButton = new JButton(this.messages.lookup("dialog.server.button.deselect.name"));
      deselectButton.addActionListener(new DisableOnAction(this));
      deselectButton.setDefaultCapable(false);
      buttonRow.add(deselectButton);
      this.serverTable.addMouseListener(new ServerTableClickListener(this));
      // Every instruction label wraps at the widest control row so text does not widen the panel;
      // row widths 180, 120, 210, 150 and 260 give 260.
      int wrapWidth = maxOf5(articlesRow.getPreferredSize().width, limitRow.getPreferredSize().width, bandwidthRow.getPreferredSize().width, priorityRow.getPreferredSize().width, serverListPanel.getPreferredSize().width);
      usageText.setWrapWidth(wrapWidth);
      connectionText.setWrapWidth(wrapWidth);
      bandwidthText.setWrapWidth(wrapWidth);
      priorityText.setWrapWidth(wrapWidth);
      multiplexText.setWrapWidth(wrapWidth);
      // One listener serves both the bandwidth and the articles checkbox.
      ServerCheckBoxListener itemListener = new ServerCheckBoxListener(this);
      this.bandwidthEnabledBox.addItemListener(itemListener);
      this.articlesBox.addItemListener(itemListener);
      // Run once so enabled state matches the checkboxes' initial values.
      this.updateEnabledState();
      NamedItemList group = new NamedItemList();
      group.add(new ButtonSpec(this.messages, "dialog.server.button.blim", this.bandwidthEnabledBox));
      this.actionGroups = new NamedItemList[]{group};
   }

   /**
    * The bandwidth field, its opacity and its units label follow the bandwidth checkbox; the usage
    * choice follows the articles checkbox.
    */
   protected void updateEnabledState() {
      boolean selected = this.bandwidthEnabledBox.isSelected();
      this.bandwidthField.setEnabled(selected);
      this.bandwidthField.setOpaque(selected);
      this.bandwidthUnitsLabel.setEnabled(selected);
      this.usageCombo.setEnabled(this.articlesBox.isSelected());
   }

   /**
    * Writes the same value into the check column of each selected row's value array, then repaints
    * the whole table; with no selection nothing changes and nothing repaints.
    */
   protected void setAllSelected(boolean selected) {
      int[] indices = this.serverTable.getSelectedIndices();
      if(indices.length != 0) {
         Boolean value = selected;

         for(int k = 0; k < indices.length; ++k) {
            this.serverTable.getRow(indices[k]).getValues()[0] = value;
         }

         this.serverTable.repaint();
      }
   }

   protected void handleTableClick(MouseEvent event) {
      // getRowAt gives -1 when the click is outside every row, and such clicks are ignored.
      int row = this.serverTable.getRowAt(event.getX(), event.getY());
      if(row != -1) {
         Object[] values = this.serverTable.getRow(row).getValues();
         // Flips the stored Boolean in place and repaints only that row.
         values[0] = !((Boolean)values[0]).booleanValue();
         this.serverTable.repaintRow(row);
      }

   }

   private static int maxOf5(int first, int second, int third, int fourth, int fifth) {
      return Math.max(Math.max(Math.max(first, second), Math.max(third, fourth)), fifth);
   }

   /**
    * Matches by identity; a null array gives false, as does an equal but distinct server object.
    */
   private static boolean containsServer(NewsServer[] servers, NewsServer server) {
      if(servers != null) {
         for(int k = servers.length - 1; k >= 0; --k) {
            if(servers[k] == server) {
               return true;
            }
         }
      }

      return false;
   }
}
