/*
 * Builds an "about" panel: a white header with a logo image and a colored divider bar, then a
 * content area. The content area holds a version label, a line of two bundle strings, scrolling
 * HTML contact text with links, and a row of buttons. The license key from the UI state is checked
 * once in the constructor. That result decides whether a buy button is added, and it is kept in
 * licensed for the runtime-info dialog. The buttons and the link pane pass this panel to their
 * listeners, and showRuntimeDialog and showLicenseDialog open the follow-up dialogs.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class AboutPanel2 extends JPanel implements
    Icons,
    UiConstants {
  protected static final Color accentColor = new Color(0x236AC5);

  // input vars
  protected final AppContext context;
  protected final BundleLoader factory;
  protected final LocaleProperties bundle;

  // local state
  protected final boolean licensed;

  // ui components
  protected final JButton buyButton;
  /**
   * Holds a single group of button specs in on-screen order: runtime info first, then buy only
   * when the buy button was created.
   */
  protected final NamedItemList[] actions;

  public AboutPanel2(AppContext context) {
    super(new BorderLayout(0, 5));

    // we start with the inputs
    this.context = context;

    this.factory = context.getBundles();
    this.bundle = factory.getBundle("/bundles/zenrero");

    // now create and add the header
    BorderedContainer headerPanel = new BorderedContainer(new FormLayout("columns=1, padding=0:0:0:0, " +
        "align=top:left"));
    headerPanel.setBackground(Color.white);
    add(headerPanel, BorderLayout.NORTH);

    headerPanel.add(new ImagePanel("/resources/zenrero_logo.png"), "padding=5:5:5:5");

    DividerComponent accentBar = new DividerComponent();
    accentBar.setThickness(5);
    accentBar.setShaded(false);
    accentBar.setForeground(accentColor);
    headerPanel.add(accentBar, "fill=x, expand=x");

    // now create and add the content panel
    JPanel contentPanel = new JPanel(new FormLayout("columns=1, padding=2:2:2:2, " +
        "align=top:left"));
    contentPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    add(contentPanel, BorderLayout.CENTER);

    // version line
    contentPanel.add(new JLabel(VersionText.buildVersionString(factory,
        bundle,
        (short) 2,
        (short) 0,
        (short) 0,
        false)));

    // Both bundle strings go on one label, joined by a single space.
    TextBuffer buf = new TextBuffer(128);
    buf.append(bundle.lookup("dialog.splash.label.c1"));
    buf.append(' ');
    buf.append(bundle.lookup("dialog.splash.label.c2"));
    contentPanel.add(new JLabel(buf.toString()));
    contentPanel.add(Box.createVerticalStrut(5));

    // for the html, i have to steal the font family and size
    // from the label and include that in the style embedded in
    // the html text.
    Font font = UIManager.getFont("Label.font");
    // The same CSS fragment goes into both the a and p rules, so links and text share the label's
    // family and size; a 12-point label font yields "font-size: 12pt;".
    TextBuffer fontStyle = new TextBuffer(64);
    fontStyle.append("font-family: ");
    fontStyle.append(font.getFamily());
    fontStyle.append(";\n");
    fontStyle.append("font-size: ");
    fontStyle.append(font.getSize());
    fontStyle.append("pt;\n");

    TextBuffer htmlBuf = new TextBuffer(256);
    htmlBuf.append("<html>\n");
    htmlBuf.append("<head><style type=\"text/css\">\n");
    htmlBuf.append("a {\n");
    htmlBuf.append(fontStyle);
    htmlBuf.append("}\n");
    htmlBuf.append("p {\n");
    htmlBuf.append(fontStyle);
    // Paragraphs get no top margin and a 5px bottom margin, so consecutive lines are spaced by 5px
    // only.
    htmlBuf.append("margin-top: 0px;\n");
    htmlBuf.append("margin-bottom: 5px;\n");
    htmlBuf.append("}\n");
    htmlBuf.append("</style></head>\n");
    htmlBuf.append("<body>\n");
    // Escaping happens before formatting, so markup in the bundle text is neutralized while the
    // anchor tag supplied as a format value stays live HTML.
    String contactInfo = TextUtils.escapeHtml(bundle.lookup("dialog.about.label.contact_info"));
    Object[] vals = {
        "support@mail.example",
        "feedback@mail.example",
        "<a href=\"http://forum.example/smf/index.php\">forum.example/smf/index.php</a>"
    };
    contactInfo = factory.format(contactInfo, vals);

    // Each newline-separated piece of the formatted text becomes its own p element;
    // StringTokenizer skips runs of newlines, so blank lines produce no empty paragraphs.
    StringTokenizer parser = new StringTokenizer(contactInfo, "\n", false);
    while (parser.hasMoreTokens()) {
      String paragraph = parser.nextToken();
      int length = paragraph.length();
      if (length > 0) {
        htmlBuf.append("<p>");
        htmlBuf.append(paragraph);
        htmlBuf.append("</p>\n");
      }
    } // over all paragraphs
    htmlBuf.append("</body>\n");
    htmlBuf.append("</html>");
    JEditorPane label = new JEditorPane("text/html",
        htmlBuf.toString());
    label.setEditable(false);
    label.addHyperlinkListener(new LinkListener(this));
    label.setCaretPosition(0); // ensure the scroll bar is at the top
    JScrollPane labelScroll = new JScrollPane(label);
    // The height is five lines of the label font; with a 16-pixel line height the scroll pane asks
    // for 200 by 80 pixels.
    labelScroll.setPreferredSize(new Dimension(200, 5 * getFontMetrics(font).getHeight()));
    labelScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    contentPanel.add(labelScroll, "fill=x");
    contentPanel.add(Box.createVerticalStrut(5));

    // add the buttons
    JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    contentPanel.add(actionPanel);

    JButton runtimeButton = new JButton(bundle.lookup("dialog.about.button.runtime_info.name"));
    runtimeButton.addActionListener(new OkListener(this));
    actionPanel.add(runtimeButton);

    // the buy button is only offered when the license does not verify
    SessionConfig uiState = context.getUiState();
    LicenseKey key = uiState.getLicenseKey();
    boolean hasValidLicense;
    // A normal return from verify counts as a valid license; any CodedException it throws,
    // including for a missing or malformed key, counts as unlicensed.
    try {
      LicenseVerifier.verify(key);
      hasValidLicense = true;
    } catch (CodedException ce) {
      hasValidLicense = false;
    }

    // buyButton is final, so both branches must assign it; null marks the licensed case for the
    // code below.
    if (hasValidLicense) {
      buyButton = null;
    } else {
      buyButton = new JButton(bundle.lookup("dialog.eval.button.buy.name"));
      buyButton.addActionListener(new CancelListener(this));
      actionPanel.add(Box.createHorizontalStrut(5));
      actionPanel.add(buyButton);
    }

    // Stored so showRuntimeDialog can pass the same license result to the runtime-info panel
    // without verifying again.
    licensed = hasValidLicense;

    NamedItemList group = new NamedItemList();
    group.add(new ButtonSpec(bundle,
        "dialog.about.button.runtime_info",
        runtimeButton));
    if (buyButton != null) {
      group.add(new ButtonSpec(bundle,
          "dialog.eval.button.buy",
          buyButton));
    }

    actions = new NamedItemList[]{
        group
    };
  }

  protected void showRuntimeDialog() {
    // now create the dialog and show it
    AboutPanel runtimeInfoPanel = new AboutPanel(this.context, licensed);
    // The runtime-info panel is wrapped in a new dialog on each call and shown relative to this
    // panel.
    FilterDialog dialog = new FilterDialog(runtimeInfoPanel);
    dialog.show(this);
  }

  protected void showLicenseDialog() {
    ActionDialogs.showBuyLicense(this.context, this);
  }
}
