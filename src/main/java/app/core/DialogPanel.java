/*
 * Wraps a Browsable form's view in a panel with an optional title above it and a row of buttons
 * below it, and can host that panel in a modal dialog. The constructor takes the form's view,
 * title and locale bundle. Subclasses then place buttons with addButtons and supply their actions
 * through createActions. showDialog first runs applyActions, which merges those actions into the
 * form's item groups and assigns mnemonics. It then sizes a dialog owned by the component's frame.
 * closeDialog hides and disposes whichever dialog contains the panel.
 */
package app.core;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

public abstract class DialogPanel extends JPanel implements UiConstants
{
	protected static final Border border=BorderFactory.createEmptyBorder(10, 10, 10, 10);

	protected final Browsable form;
	protected final BundleLoader bundleFactory;
	protected final LocaleProperties bundle;
	protected int buttonAlign=1;
	protected final JPanel contentPanel;
	private final JPanel buttonPanel;
	private final JPanel buttonBar;

	public DialogPanel(Browsable form)
	{
		this(form, SwingConstants.RIGHT);
	}

	public DialogPanel(Browsable form, int buttonAlign)
	{
		super(new BorderLayout(0, 15));
		this.form=form;
		bundleFactory = form.getSettings();
		bundle = bundleFactory.getBundle("/bundles/form");

		setBorder(border);
		contentPanel = new JPanel();
		contentPanel.setLayout(new BorderLayout(0, 0));
		// The etched border is applied only when the form reports itself active.
		if(form.isActive()) contentPanel.setBorder(etchedBorder);
		String title = form.getTitle();

		if(!TextUtils.isEmpty(title))
		{
			// With a title, a card layout holds the title label as card "1" and the content as
			// card "2". Card "2" is the one shown.
			final CardLayout titleLayout=new CardLayout(0, 0);
			JPanel titlePanel=new JPanel(titleLayout);
			add(titlePanel, BorderLayout.CENTER);
			JLabel label=new JLabel(title);
			label.setFont(UIManager.getFont("InternalFrame.titleFont"));
			titlePanel.add(label, "1");
			titlePanel.add(contentPanel, "2");
			titleLayout.show(titlePanel, "2");
		}
		else
		{
			add(contentPanel, BorderLayout.CENTER);
		}

		contentPanel.add(form.getView(), BorderLayout.CENTER);

		int flowAlign;
		// Any alignment other than CENTER or LEFT, including the default RIGHT, maps to a
		// right-aligned flow.
		switch(buttonAlign)
		{
			case SwingConstants.CENTER:
			{
				flowAlign=FlowLayout.CENTER;
				break;
			}
			case SwingConstants.LEFT:
			{
				flowAlign=FlowLayout.LEFT;
				break;
			}
			default:
			{
				flowAlign=FlowLayout.RIGHT;
				break;
			}
		}

		buttonPanel = new JPanel(new FlowLayout(flowAlign, 0, 0));
		buttonPanel.setOpaque(false);
		add(buttonPanel, BorderLayout.SOUTH);

		// The bar has no layout until addButtons installs a one-row grid. Because it sits inside a
		// flow panel, the grid keeps its preferred width instead of stretching across the dialog.
		buttonBar=new JPanel(null);
		buttonPanel.add(buttonBar);
	}

	public int getResult()
	{
		return buttonAlign;
	}

	protected JButton createButton(String key)
	{
		JButton button=new JButton(bundle.lookup(key+".name"));
		return button;
	}

	protected void addButtons(JButton... buttons)
	{
		final int n=buttons.length;
		if(n==0) return;

		// The grid gives every button an equal-width cell, with 5-pixel gaps between cells.
		GridLayout layout=new GridLayout(1, n, 5, 0);
		buttonBar.setLayout(layout);

		// On macOS the caller's array is reversed in place. For example, with n=3 only positions 0
		// and 2 swap and the middle button stays put.
		if(SystemUtils.isMacOs())
		{
			for(int a=0, b=n/2; a<b; a++)
			{
				JButton button=buttons[a];
				buttons[a]=buttons[n-a-1];
				buttons[n-a-1]=button;
			}
		}

		for(final JButton button:buttons)
		{
			buttonBar.add(button);
		}
	}

	protected void removeButtonPanel()
	{
		remove(buttonPanel);
	}

	protected ButtonSpec createAction(String key, AbstractButton button)
	{
		// The mnemonic comes from a new assigner queried for this key alone. The label is looked
		// up under key+".name".
		final MnemonicAssigner assigner=new MnemonicAssigner();
		char mnemonic=assigner.getMnemonic(key);
		return new ButtonSpec(key, bundle.lookup(key+".name"), Character.toString(mnemonic), button);
	}

	protected JDialog showDialog(Component c, boolean resizable)
	{
		applyActions();
		Frame owner=UiUtil.getParentFrame(c);
		JDialog dialog;
		dialog=new JDialog(owner, form.getTitle(), true);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(this, BorderLayout.CENTER);
		// pack lays out the dialog, and then its size is set to the panel's preferred size plus
		// the window insets. For example, 300x200 with insets of 30 top and 8 on the other sides
		// gives 316x238.
		dialog.pack();
		final Dimension d=getPreferredSize();
		final Insets insets=dialog.getInsets();
		dialog.setSize(d.width+insets.left+insets.right, d.height+insets.top+insets.bottom);
		dialog.setResizable(resizable);
		ComponentUtil.positionDialog(dialog, c);
		return dialog;
	}

	protected void closeDialog()
	{
		// Nothing happens if the panel is not inside a dialog.
		Dialog dialog=UiUtil.getParentDialog(this);
		if(dialog!=null)
		{
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	protected void applyActions()
	{
		NamedItemList[] groups=form.getGroups();
		MnemonicAssigner assigner=new MnemonicAssigner();
		// When the form supplies groups, the action objects from one createActions call are
		// prepended to every non-empty group. Iterating backwards keeps them in their original
		// order at the front. Empty groups are skipped and never reach the assigner.
		if(groups!=null&&groups.length>0)
		{
			final int n=groups.length;
			ButtonSpec[] actions=createActions();
			for(int a=0; a<n; a++)
			{
				NamedItemList group=groups[a];
				if(group.size()>0)
				{
					for(int b=actions.length-1; b>=0; b--)
					{
						group.addFirst(actions[b]);
					}
					assigner.addItem(group);
				}
			}
		}
		else
		{
			// Without groups, all actions form one new group.
			final NamedItemList group=new NamedItemList();
			final ButtonSpec[] actions=createActions();
			for(final ButtonSpec action:actions)
			{
				group.add(action);
			}
			assigner.addItem(group);
		}
		// Mnemonics are assigned only after every group has been added.
		assigner.assign();
	}

	/**
	 * Returns this dialog's own button actions. applyActions calls it once per run.
	 */
	protected abstract ButtonSpec[] createActions();
}
