/*
 * Keeps a pool of DirectoryLister objects for loading directory contents: scheduleLoad hands each
 * request to an idle lister and creates one only when none is idle. Once the pool holds two or
 * more, a 2.5 second Swing timer repeatedly trims surplus idle listers and stops itself when fewer
 * than two remain. clear cancels every lister and stops the timer.
 */
package app.core;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.Timer;
import javax.swing.filechooser.FileSystemView;

/**
 * A pool of directory listers.
 */
public class ChooserCache implements ActionListener {

  // a pool of directory listers
  protected final ArrayList listers;
  private         Timer     timer   = null;
  protected final FileSystemView fileSystemView;


  public ChooserCache(FileSystemView fileSystemView) {
    listers = new ArrayList(8);
    this.fileSystemView = fileSystemView;
  }


  protected DirectoryLister acquire() {
    ArrayList bucket = this.listers;
    for(int i = bucket.size() - 1; i >= 0; --i) {
      DirectoryLister lister = (DirectoryLister) bucket.get(i);
      if(lister.isIdle()) return lister;
    }
    // pool doesn't contain an idle directory lister - create a new one
    DirectoryLister lister = new DirectoryLister(fileSystemView);
    bucket.add(lister);
    if(bucket.size() >= 2) {
      // The timer is created lazily here and set back to null by clear or actionPerformed.
      if(timer == null) timer = new Timer(2500, this);
      if(!timer.isRunning()) timer.start();
    }
    return lister;
  }


  public void scheduleLoad(File      directory,
                           ResultCallback resultListener,
                           boolean   showHiddenFiles) {
    DirectoryLister lister = acquire();
    lister.startListing(directory, resultListener, showHiddenFiles);
  }


  /**
   * Cancels and removes all pooled directory listers.
   */
  public void clear() {
    if(timer != null) { timer.stop(); timer = null; }
    ArrayList bucket = this.listers;
    for(int i = bucket.size() - 1; i >= 0; --i) {
      DirectoryLister lister = (DirectoryLister) bucket.get(i);
      lister.cancel();
    }
    this.listers.clear();
  }


  // --- ActionListener ---

  public void actionPerformed(ActionEvent evt) {
    ArrayList bucket = this.listers;
    int have = 0;  // number of idle loaders
    for(int i = bucket.size() - 1; i >= 0; --i) {
      DirectoryLister lister = (DirectoryLister) bucket.get(i);
      // The first idle lister met is kept and each later idle one is removed; iterating backwards
      // keeps the remaining indices valid. For example, four listers with three idle leave two,
      // one busy and one idle, and the timer keeps running.
      if(lister.isIdle() && ++have >= 2) bucket.remove(i);
    }
    if(bucket.size() < 2 && timer != null) {
      timer.stop();
      timer = null;
    }
  }



}
