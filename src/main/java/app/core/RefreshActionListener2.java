package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener2 implements ActionListener
{
  final FilterPanel owner;

  RefreshActionListener2(FilterPanel owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent event)
  {
    owner.updatePartInfoEmphasis();

    owner.updatePartInfoEnabled();
  }
}
