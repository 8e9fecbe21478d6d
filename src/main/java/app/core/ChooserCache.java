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
  protected final ArrayList windows;
  private         Timer     timer   = null;
  protected final FileSystemView fileSystemView;


  public ChooserCache(FileSystemView fileSystemView) {
    windows = new ArrayList(8);
    this.fileSystemView = fileSystemView;
  }


  protected DirectoryLister acquire() {
    ArrayList bucket = this.windows;
    for(int i = bucket.size() - 1; i >= 0; --i) {
      DirectoryLister window = (DirectoryLister) bucket.get(i);
      if(window.isIdle()) return window;
    }
    // pool doesn't contain an idle directory lister - create a new one
    DirectoryLister window = new DirectoryLister(fileSystemView);
    bucket.add(window);
    if(bucket.size() >= 2) {
      if(timer == null) timer = new Timer(2500, this);
      if(!timer.isRunning()) timer.start();
    }
    return window;
  }


  public void scheduleLoad(File      directory,
                           ResultCallback resultListener,
                           boolean   showHiddenFiles) {
    DirectoryLister window = acquire();
    window.startListing(directory, resultListener, showHiddenFiles);
  }


  /**
   * Cancels and removes all pooled directory listers.
   */
  public void clear() {
    if(timer != null) { timer.stop(); timer = null; }
    ArrayList bucket = this.windows;
    for(int i = bucket.size() - 1; i >= 0; --i) {
      DirectoryLister window = (DirectoryLister) bucket.get(i);
      window.cancel();
    }
    this.windows.clear();
  }


  // --- ActionListener ---

  public void actionPerformed(ActionEvent evt) {
    ArrayList bucket = this.windows;
    int have = 0;  // number of idle loaders
    for(int i = bucket.size() - 1; i >= 0; --i) {
      DirectoryLister window = (DirectoryLister) bucket.get(i);
      if(window.isIdle() && ++have >= 2) bucket.remove(i);
    }
    if(bucket.size() < 2 && timer != null) {
      timer.stop();
      timer = null;
    }
  }



}
