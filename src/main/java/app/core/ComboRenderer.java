package app.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Renders the items of a combo box through a {@link Transformer}: its forward
 * value is the label; its backward value is the icon (if icons are visible)
 * or a note shown after the label.
 */
public class ComboRenderer implements ListCellRenderer {
	private final Transformer transformer;
	private final ListCellRenderer delegate;
	private final JPanel panel = new JPanel(new BorderLayout(8, 0));
	private final JLabel noteLabel = new JLabel();
	private boolean iconVisible = false;
	private Color textColor = null;

	public ComboRenderer(Transformer transformer, JComboBox combo) {
		this.transformer = transformer;
		this.delegate = combo.getRenderer();
		panel.setOpaque(false);
	}

	public void setIconVisible(boolean visible) {
		iconVisible = visible;
	}

	/** Sets the color of the note. */
	public void setTextColor(Color color) {
		textColor = color;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
		Component c = delegate.getListCellRendererComponent(list, transformer.forward(value), index, selected, focused);
		Object extra = value != null ? transformer.backward(value) : null;
		if (!(c instanceof JLabel)) {
			return c;
		}
		JLabel label = (JLabel) c;
		if (iconVisible) {
			label.setIcon(extra instanceof Icon ? (Icon) extra : null);
			return label;
		}
		label.setIcon(null);
		if (!(extra instanceof String) || index < 0) {
			return label;
		}
		noteLabel.setText((String) extra);
		noteLabel.setFont(label.getFont());
		noteLabel.setForeground(textColor != null && !selected ? textColor : label.getForeground());
		panel.removeAll();
		panel.add(label, BorderLayout.CENTER);
		panel.add(noteLabel, BorderLayout.EAST);
		return panel;
	}
}
