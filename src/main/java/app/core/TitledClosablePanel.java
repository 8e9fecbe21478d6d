/*
 * Frames caller content in a lowered bevel border with a gradient title bar, which holds a bold
 * white title and a close button, plus an optional icon on the left. Callers fill contentPane,
 * register close handlers with addCloseListener, and can set the action command those handlers
 * receive with setCommand. setTitle replaces the title text after construction.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

public class TitledClosablePanel
    extends JPanel
    implements UiConstants {
  // input vars
  protected final BundleLoader resources;
  private final LocaleProperties bundle;
  private Color titleForeground;
  private Color titleBackground;

  // ui components
  protected final IconButton closeButton;
  protected final JPanel titleBar;
  protected final JPanel contentPane;
  protected final JLabel titleLabel;

  public TitledClosablePanel(BundleLoader resources,
                             String title,
                             Icon icon) {
    super(new BorderLayout(0, 0));

    // get the ingredients out
    this.resources = resources;
    bundle = resources.getBundle("/bundles/form");

    // fixup main panel
    setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    // Off macOS the panel is made opaque with the text-field background; on macOS it keeps its
    // default background and opacity.
    if (!SystemUtils.isMacOs()) {
      setBackground(UIManager.getColor("TextField.background"));
      setOpaque(true);
    }

    // cache the colors
    titleForeground = Color.white;
    titleBackground = UIManager.getColor("Panel.background");

    // create title bar
    titleBar = new PaintablePanel(new GradientPainter(Color.black),
        new FormLayout("columns=2, padding=0, align=center:left"));
    titleBar.setBorder(BorderFactory.createEmptyBorder(1, 5, 1, 5));
    add(titleBar, BorderLayout.NORTH);

    // add title label
    titleLabel = new JLabel(title);
    titleLabel.setForeground(titleForeground);
    Font titleFont = titleLabel.getFont();
    // Any style other than exactly BOLD is replaced, so a bold-italic font also becomes plain
    // bold.
    if (titleFont.getStyle() != Font.BOLD) {
      titleLabel.setFont(titleFont.deriveFont(Font.BOLD));
    }
    titleBar.add(titleLabel, "fill=x, expand=x");

    // close button
    closeButton = new IconButton(closeIcon);
    closeButton.setRolloverIcon(closeLightIcon);
    closeButton.setPressedIcon(closeDarkIcon);
    closeButton.setToolTipText(bundle.lookup("button.close.name"));
    titleBar.add(closeButton);

    // off to the side to the left is the provided icon if it exists
    if (icon != null) {
      JPanel iconContainer = new JPanel(new BorderLayout(0, 0));
      // Transparent so the panel's own background shows behind the icon.
      iconContainer.setOpaque(false);
      iconContainer.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
      add(iconContainer, BorderLayout.WEST);

      JLabel iconLabel = new JLabel(icon);
      iconLabel.setVerticalAlignment(JLabel.TOP);
      iconContainer.add(iconLabel, BorderLayout.CENTER);
    } // not null

    // content pane
    contentPane = new JPanel();
    contentPane.setOpaque(false);
    contentPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    add(contentPane, BorderLayout.CENTER);
  }

  public void setCommand(String command) {
    closeButton.setActionCommand(command);
  }

  public void setTitle(String title) {
    titleLabel.setText(title);
    // Validate before repaint so a longer or shorter title gets re-laid out against the close
    // button before it is drawn.
    titleBar.validate();
    titleBar.repaint();
  }

  public void addCloseListener(ActionListener l) {
    closeButton.addActionListener(l);
  }
}
