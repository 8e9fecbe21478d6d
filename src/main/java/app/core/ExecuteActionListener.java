/*
 * Action listener that answers every action event by telling its owning article table panel to
 * refresh; the event's contents are not read.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExecuteActionListener
 implements ActionListener
{
  final ArticleTablePanel owner;

  ExecuteActionListener( ArticleTablePanel owner )
  {
    this.owner = owner;
  }

  public void actionPerformed( ActionEvent e )
  {
    owner.refresh();
  }
}
