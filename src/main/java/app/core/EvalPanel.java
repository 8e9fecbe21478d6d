/*
 * Builds the evaluation notice: an information text, a buy button with action command "re0", and
 * then either a notice or day counts for the evaluation period. When the app reports network
 * access, a single bold wrapped label is shown. Otherwise the days used and days left are computed
 * from the session's start and end times and shown as bold labels. The buy button is also wrapped
 * as the only action of a single item group.
 */
package app.core;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EvalPanel extends JPanel implements Icons, UiConstants
{
	protected final AppContext app;

	protected final BundleLoader bundleFactory;
	protected final LocaleProperties bundle;
	protected final JButton buyButton;
	protected final NamedItemList[] actions;

	/**
	 * Creates an <code>EvalPanel</code> object.
	 */
	public EvalPanel(AppContext app)
	{
		super(new FormLayout("cols=1, padx=0, pady=5, halign=left"));
		this.app = app;
		bundleFactory = app.getBundles();
		bundle = bundleFactory.getBundle("/bundles/zenrero");

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		WrappingLabel label1 = new WrappingLabel();
		label1.setText(bundle.lookup("dialog.eval.label.info"));
		label1.setAlignment(JLabel.LEFT);
		label1.setWrapWidth(400);
		add(label1);

		buyButton = new JButton(bundle.lookup("dialog.eval.button.buy"+".name"));
		buyButton.setActionCommand("re0");
		add(buyButton);

		final Font font=label1.getFont().deriveFont(Font.BOLD);

		if(app.isNetworkAvailable())
		{
			String info=bundle.lookup("dialog.eval.label.exp");
			WrappingLabel label2 = new WrappingLabel();
			label2.setText(info);
			label2.setAlignment(JLabel.LEFT);
			label2.setWrapWidth(400);
			label2.setFont(font);
			add(label2);
		}
		else
		{
			JPanel panel = new JPanel(new FormLayout("cols=1, padx=0, pady=0, halign=left"));
			add(panel);

			SessionConfig state=app.getUiState();

			// Both counts round up to whole days. For example, 25 hours elapsed gives
			// (25h+24h-1ms)/24h = 2.
			final long DAY=24L*60*60*1000L;

			long currentTime=System.currentTimeMillis();

			Object[] args=new Object[1];
			// The absolute value keeps the used count non-negative when the start time lies after
			// the current clock.
			long t=Math.abs(currentTime-state.getStartTime());
			args[0]=new Long((t+DAY-1)/DAY);

			JLabel label=new JLabel(bundleFactory.format(bundle.lookup("dialog.eval.label.days_used"), args));
			label.setFont(font);
			panel.add(label);

			// Clamped to zero, so an expired period shows 0 days left rather than a negative
			// number.
			t=Math.max(0, state.getEndTime()-currentTime);
			args[0]=new Long((t+DAY-1)/DAY);
			label=new JLabel(bundleFactory.format(bundle.lookup("dialog.eval.label.days_left"), args));
			label.setFont(font);
			panel.add(label);
		}

		final NamedItemList nodes1=new NamedItemList();
		nodes1.add(new ButtonSpec(bundle, "dialog.eval.button.buy", buyButton));
		actions=new NamedItemList[]{nodes1};
	}
}
