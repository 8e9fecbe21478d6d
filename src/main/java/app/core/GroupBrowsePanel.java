/*
 * Builds the filter bar along the top of a group browsing panel: a localized category caption, a
 * combo box of category entries and a count label that subclasses update through setCountText.
 * Each category entry pairs a cached icon with localized text, and all of the text comes from one
 * message bundle. The fields are protected and final, so subclasses share these components and
 * bundles but cannot replace them.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GroupBrowsePanel extends JPanel implements Icons {
  public GroupBrowsePanel(AppContext app) {
    super(new BorderLayout(5, 10));
    this.app = app;
    this.resources = app.getBundles();
    this.messages = resources.getBundle("/bundles/zenrero");

    setOpaque(false);
    // This prompt is plain text, unlike the four icon-and-text entries below.
    selectCategoryLabel = messages.lookup("dialog.group_browse.category.select");
    photoCategory = new TextOrIcon(new ImageIcon(UiUtil.loadCachedImage("/resources/cat_photo.gif")),
        messages.lookup("dialog.group_browse.category.photo"));
    videoCategory = new TextOrIcon(new ImageIcon(UiUtil.loadCachedImage("/resources/cat_video.gif")),
        messages.lookup("dialog.group_browse.category.video"));
    audioCategory = new TextOrIcon(new ImageIcon(UiUtil.loadCachedImage("/resources/cat_audio.gif")),
        messages.lookup("dialog.group_browse.category.audio"));
    allCategory = new TextOrIcon(new ImageIcon(UiUtil.loadCachedImage("/resources/cat_all.gif")),
        messages.lookup("dialog.group_browse.category.all"));

    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    filterPanel.setOpaque(false);
    add(filterPanel, BorderLayout.NORTH);

    filterPanel.add(new JLabel(messages.lookup("dialog.group_browse.category")));
    filterPanel.add(Box.createHorizontalStrut(5));

    // The combo model gets this panel as its argument, and every category field is already
    // assigned by this point.
    categoryCombo = new JComboBox(new FieldListModel(this));
    categoryCombo.setRenderer(new LabeledIconCellRenderer());
    // Preselects the model's first entry, so the model must not be empty or setSelectedIndex
    // throws IllegalArgumentException.
    categoryCombo.setSelectedIndex(0);
    filterPanel.add(categoryCombo);

    filterPanel.add(Box.createHorizontalStrut(20));

    countLabel = new JLabel();
    // The count label starts empty and gets its text only through setCountText.
    filterPanel.add(countLabel);
  }

  protected void setCountText(String text) {
    countLabel.setText(text);
    // The label's width changes with its text, so the flow layout must be revalidated to reflow
    // the bar.
    filterPanel.revalidate();
  }

  protected final AppContext app;

  protected final BundleLoader resources;
  protected final LocaleProperties messages;

  protected final Object selectCategoryLabel;
  protected final Object photoCategory;
  protected final Object videoCategory;
  protected final Object audioCategory;
  protected final Object allCategory;

  protected final JPanel filterPanel;
  protected final JComboBox categoryCombo;
  protected final JLabel countLabel;
}
