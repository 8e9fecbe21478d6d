/*
 * Builds a single toolbar row with server and newsgroup selectors and go, stop and header-options
 * buttons, placing each child by hand instead of through a layout manager. The constructor creates
 * every child and wires the buttons and the header-options panel's close event back to this panel
 * as their ActionListener. actionPerformed passes go, stop and header-option toggling on to the
 * ArticleTabPanel controller. getPreferredSize and doLayout share the PADDING insets and a fixed
 * 4-pixel gap between neighbouring children. Subclasses see every component through protected
 * fields and may override onGo and onStop.
 */
package app.core;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

public abstract class ControlPanel
    extends JPanel
    implements ActionListener, Icons, UiConstants
{
    /**
     * Top and bottom are added to the preferred height; doLayout starts the row at left and
     * subtracts left and right when sharing width between the combo boxes.
     */
    private static final Insets PADDING = new Insets(1, 2, 1, 2);
    
    protected final AppContext context;
    protected final ArticleTabPanel controller;
    protected final BundleLoader bundleSource;
    protected final LocaleProperties bundle;
    
    protected final JButton goButton;
    protected final JButton stopButton;
    protected final JToggleButton headerOptionsButton;
    protected final JComboBox newsgroupCombo;
    protected final JComboBox serverCombo;
    protected final JLabel serverLabel;
    protected final JLabel newsgroupLabel;
    protected final JComponent buttonPanel;
    protected final HeaderOptionsPanel headerOptions;
    
    protected final Object[] slots = new Object[4];

    
    public ControlPanel(AppContext context, TooltipMouseListener tooltipListener, MnemonicAssigner mnemonicAssigner, ArticleTabPanel controller) {
        this.context = context;
        this.controller = controller;
        this.bundleSource = context.getBundles();
        this.bundle = bundleSource.getBundle("/bundles/zenrero");
        
        // With no layout manager, only doLayout gives the children their bounds, so a child added
        // here has no position until doLayout runs.
        setLayout(null);

        serverLabel = new JLabel(bundle.lookup("main.label.server"));
        add(serverLabel);
        
        serverCombo = new JComboBox();
        add(serverCombo);
        ComboRenderer serverRenderer = new ComboRenderer(new ItemRenderer(this), serverCombo);
        serverRenderer.setIconVisible(true);
        serverCombo.setRenderer(serverRenderer);
        
        newsgroupLabel = new JLabel(bundle.lookup("main.label.newsgroup"));
        add(newsgroupLabel);

        newsgroupCombo = new JComboBox();
        add(newsgroupCombo);
        ComboRenderer newsgroupRenderer = new ComboRenderer(new ValueConverter(this), newsgroupCombo);
        newsgroupRenderer.setTextColor(UIManager.getColor("TextField.inactiveForeground"));
        newsgroupCombo.setRenderer(newsgroupRenderer);
        
        buttonPanel = ComponentUtil.createBar();
        add(buttonPanel);
        
        goButton = new JButton(bundle.lookup("main.action.go.name"), goIcon);
        goButton.setRolloverEnabled(true);
        goButton.setRolloverIcon(goHoverIcon);
        // actionPerformed compares commands with ==, which matches only because identical string
        // literals are one interned object; a command string built at runtime would fall through
        // every branch.
        goButton.setActionCommand("gc1");
        goButton.addActionListener(this);
        goButton.setToolTipText(bundle.lookup("main.action.go.short_desc"));
        goButton.addMouseListener(tooltipListener);
        // Go and stop start disabled, and nothing in this class enables them.
        goButton.setEnabled(false);
        goButton.setMnemonic(mnemonicAssigner.getMnemonic("main.action.go"));
        ComponentUtil.addToBar(buttonPanel, goButton);

        stopButton = new JButton(bundle.lookup("main.action.stop.name"), stopIcon);
        stopButton.setRolloverEnabled(true);
        stopButton.setRolloverIcon(stopHoverIcon);
        stopButton.setActionCommand("sc0");
        stopButton.addActionListener(this);
        stopButton.setToolTipText(bundle.lookup("main.action.stop.short_desc"));
        stopButton.addMouseListener(tooltipListener);
        stopButton.setEnabled(false);
        stopButton.setMnemonic(mnemonicAssigner.getMnemonic("main.action.stop"));
        ComponentUtil.addToBar(buttonPanel, stopButton);
        
        headerOptionsButton = new JToggleButton(bundle.lookup("main.action.header_options.name"), optionsIcon);
        headerOptionsButton.setRolloverEnabled(true);
        headerOptionsButton.setRolloverIcon(optionsHoverIcon);
        headerOptionsButton.setActionCommand("oc2");
        headerOptionsButton.addActionListener(this);
        headerOptionsButton.setToolTipText(bundle.lookup("main.action.header_options.short_desc"));
        headerOptionsButton.addMouseListener(tooltipListener);
        headerOptionsButton.setMnemonic(mnemonicAssigner.getMnemonic("main.action.header_options"));
        ComponentUtil.addGlue(buttonPanel);
        ComponentUtil.addToBar(buttonPanel, headerOptionsButton);
        
        headerOptions = new HeaderOptionsPanel(context, controller, bundle.lookup("main.header_options.label.title"));
        // Closing the header-options panel sends toc3 here, and actionPerformed turns that into a
        // click on the toggle so its selected state stays in step with the panel.
        headerOptions.setCommand("toc3");
        headerOptions.addCloseListener(this);
    }

    /**
     * Sums every child's preferred width and takes the tallest preferred height. For example, five
     * children 40, 120, 60, 150 and 200 wide and at most 22 high give 570 + 4 * 4 = 586 by 22 + 1
     * + 1 = 24.
     */
    public Dimension getPreferredSize() {
        // An empty panel asks for no space, which also keeps the gap term from going negative.
        if (getComponentCount() == 0) return new Dimension(0, 0);
        Component[] components = getComponents();
        int width = 0;
        int height = 0;
        for (int ix = components.length - 1; ix >= 0; --ix) {
            Dimension size = components[ix].getPreferredSize();
            width += size.width;
            if (size.height > height) {
                height = size.height;
            }
        }
        height += PADDING.top + PADDING.bottom;
        width += (components.length - 1) * 4;
        return new Dimension(width, height);
    }
    
    public HeaderOptionsPanel getHeaderOptions() {
        return headerOptions;
    }
    
    /**
     * Lays the five children left to right, 4 pixels apart, each vertically centred. Labels and
     * the button bar keep their preferred widths, and the two combo boxes share whatever width is
     * left.
     */
    public void doLayout() {
        int width = getWidth();
        int height = getHeight();
        
        Dimension serverLabelSize = serverLabel.getPreferredSize();
        Dimension serverComboSize = serverCombo.getPreferredSize();
        Dimension newsgroupLabelSize = newsgroupLabel.getPreferredSize();
        Dimension newsgroupComboSize = newsgroupCombo.getPreferredSize();
        Dimension buttonPanelSize = buttonPanel.getPreferredSize();
        
    	int maxHeight = Math.max(
    	    Math.max(
    	        Math.max(
    	            Math.max(
    	                Math.max(
    	                    0,
    	                    serverLabelSize.height),
    	                serverComboSize.height),
    	            newsgroupLabelSize.height),
    	        newsgroupComboSize.height),
    	    buttonPanelSize.height);
    	    
        // Halves the width left after labels, button bar, side padding and four gaps. For example,
        // width 500 with labels 50 and 70 and a 200-wide bar gives (500 - 50 - 70 - 200 - 4 - 16)
        // / 2 = 80.
        int remainder = Math.max(0,
            (width
                - (serverLabelSize.width)
                - (newsgroupLabelSize.width)
                - (buttonPanelSize.width)
                - PADDING.left
                - PADDING.right
                - (4 * 4)) / 2);
        
        // The server combo takes its preferred width plus 10, capped at one half. The newsgroup
        // combo takes the rest of both halves. With preferred 60 and remainder 80, server gets 70
        // and newsgroup gets 90.
        int serverComboWidth = Math.min(remainder, serverComboSize.width + 10);
        int newsgroupComboWidth = 2 * remainder - serverComboWidth;
        
        // A 25-pixel floor keeps each combo visible on a narrow panel, even if the row then runs
        // past the right edge.
        serverComboWidth = Math.max(serverComboWidth, 25);
        newsgroupComboWidth = Math.max(newsgroupComboWidth, 25);

        int left = PADDING.left;
        int top = PADDING.top;
        int verticalPadding = PADDING.top + PADDING.bottom;
        int extent = serverLabelSize.height;

        int x = left;
        // extent first holds the height used for centring, then is reassigned inside the call to
        // the width so x can step past this child. For example, height 30 and extent 20 give y = 1
        // + (30 - 20 - 2 + 1) / 2 = 5.
        serverLabel.setBounds(x, top + ((height - extent - verticalPadding + (+1)) / 2), extent = serverLabelSize.width, serverLabelSize.height);
        
        x += extent + 4;
        extent = serverComboSize.height;
        serverCombo.setBounds(x, top + ((height - extent - verticalPadding + (+1)) / 2), extent = serverComboWidth, serverComboSize.height);

        x += extent + 4;
        extent = newsgroupLabelSize.height;
        newsgroupLabel.setBounds(x, top + ((height - extent - verticalPadding + (+1)) / 2), extent = newsgroupLabelSize.width, newsgroupLabelSize.height);
        
        x += extent + 4;
        extent = newsgroupComboSize.height;
        newsgroupCombo.setBounds(x, top + ((height - extent - verticalPadding + (+1)) / 2), extent = newsgroupComboWidth, newsgroupComboSize.height);
        
        x += extent + 4;
        extent = buttonPanelSize.height;
        // The bar keeps its preferred width, so any width not used by the combos stays empty at
        // the right.
        buttonPanel.setBounds(x, top + ((height - extent - verticalPadding + (+1)) / 2), buttonPanelSize.width, extent);
    }
    
    public void onGo() {
        controller.startLoad();
    }

    protected void onStop() {
        controller.onStop();
    }
    
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        if (command == "sc0") { // 'stop'
            onStop();
        }
        else if (command == "oc2") { // 'header options'
        	if (headerOptionsButton.isSelected()) {
        		controller.showHeaderOptions();
        	} else {
        		controller.hideHeaderOptions();
        	}
        }
        else if (command == "toc3") {
        	// doClick flips the toggle's selection and fires oc2, which then hides the header
        	// options through the controller.
        	headerOptionsButton.doClick();
        }
        else if (command == "gc1") { // 'go'
            onGo();
        }
    }
}
