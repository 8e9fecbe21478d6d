package app.core;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel that shows a label and an optional checkbox right beneath it.
 * The label is automatically broken into several lines if necessary.
 */
public class LabeledCheckBox extends JPanel {

  protected final JCheckBox checkBox;


  public LabeledCheckBox(String labelStr, String checkStr) {
    this(labelStr, checkStr, false);
  }

  public LabeledCheckBox(String labelStr, String checkStr, boolean checked) {
    super(new FormLayout("cols=1, padx=0, pady=0, halign=left"));
    WrappingLabel messageLabel = null;
    if(!TextUtils.isEmpty(labelStr)) {
      messageLabel = new WrappingLabel(labelStr);
      messageLabel.setFont(UIManager.getFont("OptionPane.font"));
      add(messageLabel);
    }
    if(!TextUtils.isEmpty(checkStr)) {
      checkBox = new JCheckBox(checkStr, checked);
      if(getComponentCount() > 0) add(Box.createVerticalStrut(10));  // add small strut
      add(checkBox);
    }
    else {
      checkBox = null;
    }
    if(messageLabel != null) {
      if(checkBox != null) {
        messageLabel.setWrapWidth(Math.max(checkBox.getPreferredSize().width, 400));
      }
      else {
        messageLabel.setWrapWidth(400);
      }
    }
  }

  /**
   * Returns whether the check-box option is selected.
   */
  public boolean isChecked() {
    return checkBox != null ? checkBox.isSelected() : false;
  }

}
