package app.core;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ServerList implements Icons, ItemConsumer {

   protected final AppContext app;
   protected final BundleLoader bundle;
   protected final LocaleProperties messages;
   protected final Settings2 settings;

   /** 
    * Currently active servers, must be accessed from dispatch thread or synchronized.
    */
   private final ArrayList /*NewsServer*/ servers = new ArrayList(64);

   /** Removed servers. */
   private ArrayList /*NewsServer*/ removedServers = null;

   /** Cache indices. Maps sub directory names to cache indices. */
   private final HashMap cacheIndexes = new HashMap(64);
   private final Object cacheLock = new Object();

   /** Registered listeners. */
   private final ArrayList /*NzbListener*/ listeners = new ArrayList(4);

   /** Create a server list. */
   public ServerList(AppContext app) { 
      this.app = app;
      this.bundle = app.getBundles();
      this.messages = bundle.getBundle("/bundles/zenrero");
      this.settings = app.getFilterManager();
   }

   /** Get a news server by ID. */
   public synchronized NewsServer getServer(int id) { 
      NewsServer ns = findServerById(servers, id);
      if(ns == null) { 
         // not found among active servers, try in removed servers
         ns = findServerById(removedServers, id);
      }
      return ns;
   }

   /** Check whether the specified server ID refers to a removed server. */
   public synchronized boolean hasRemovedServer(int id) { 
      return findServerById(removedServers, id) != null;
   }
    
   /** Check whether there exists any active server. */
   public synchronized boolean isEmpty() {  
      return servers.size() == 0;
   }
   
   /** Return a new array with the current news servers. */
   public ArrayList getServers() { return fillServers((ArrayList) null); } 

   /** Copy the active servers into the given list, or into a new one if it is null. */
   public synchronized ArrayList fillServers(ArrayList array) { 
      if(array == null) { 
         return new ArrayList(servers);
      } else {
         // The given list is cleared first, so its old contents never mix with the servers.
         array.clear();
         array.addAll(servers);
         return array;
      }
   }

   /** Return an array with the removed servers. */
   public synchronized ArrayList getRemovedServers() { 
      return removedServers != null ? new ArrayList(removedServers) : null;
   }

   /** Add a new server and notify listeners. */
   public void addServer(NewsServer ns) { 
      // Listeners are notified outside the lock, so a listener that calls back into this list
      // cannot deadlock against another thread holding it.
      assert EventQueue.isDispatchThread();
      assert getServer(ns.getId()) == null : ns.getId();
      synchronized(this) { 
         servers.add(ns);
      }
      fireServerAdded(ns); // notify listeners
   }
   
   /** Remove a server. */
   public void removeServer(NewsServer ns) { 
      assert EventQueue.isDispatchThread();
      // Groups are cleared before the server leaves the active list.
      ns.clearGroups();
      synchronized(this) { 
         servers.remove(ns);
         // The removed list is created lazily, so getRemovedServers returns null until the first
         // removal.
         if(removedServers == null) {
            removedServers = new ArrayList(4);
         }
         // Kept here so getServer and hasRemovedServer still find the server by its ID.
         removedServers.add(ns);
      }
      fireServerRemoved(ns); // notify listeners
   }
   
   /** Get all online and used servers. */
   public synchronized List getOnlineServers() { 
      ArrayList retVal = new ArrayList(servers.size());
      Iterator it = servers.iterator();
      while(it.hasNext()) { 
         NewsServer ns = (NewsServer)it.next();
         if(ns.isUseForFills()) { 
            retVal.add(ns);
         }
      }
      return retVal;
   }

   /**
    * Check whether a name may be used as name or nick name for a server.
    * @param name a string
    * @return true if the name is OK, false otherwise
    */
   public boolean isNameAvailable(String name, NewsServer testObj) { 
      // An empty name is always accepted.
      if(TextUtils.isEmpty(name)) { 
         return true;
      }
      String reserved = messages.lookup("main.label.sel_server");
      if(name.equals(reserved)) {
         return false; // reserved for "select all servers" item
      }
      synchronized(this) { 
         // iterate in reverse, test servers added later first
         int len = servers.size();
         for(int i = len-1; i >= 0; --i) {
            NewsServer ns = (NewsServer)servers.get(i);
            // Skipping testObj lets a server keep its own name and nickname when edited.
            if(ns == testObj) { 
               continue;
            }
            // A candidate clashes with either the name or the nickname of any other active server.
            if(name.equals(ns.getName()) || name.equals(ns.getNickname())) {
               return false;
            }
         }
      }
      return true;
   }

   /** Check whether there are active servers that participate in joins. */
   public synchronized boolean hasOnlineServers() { 
      Iterator it = servers.iterator();
      while(it.hasNext()) { 
         NewsServer ns = (NewsServer)it.next();
         if(ns.isUseForFills()) { 
            return true;
         }
      }
      return false;
   }

   /** 
    * Load news servers from the configuration and remember cache indexes.
    * Called only during initialization, otherwise accesses to {@link #servers}
    * must be synchronized.
    */
   public void loadServers() {
      assert servers.size() == 0;
      IniConfig cfg = app.getIconCache().loadConfig(2);
      SettingsStore sec = cfg.getSection("Servers");
     
      // load news servers
      ArrayList names = sec.getList("server", (ArrayList) null);
      if(names != null) {
         int len = names.size();
         servers.ensureCapacity(len);
         for(int i = 0; i < len; i++) { 
            String id = (String)names.get(i);
            try { 
               // Entries that are not integers are skipped. Servers with no name are dropped too.
               int idVal = Integer.parseInt(id);
               NewsServer ns = NewsServer.fromConfig(app, idVal);
               if(ns != null && !TextUtils.isEmpty(ns.getName())) {
                  servers.add(ns);
               }
            }
            catch(NumberFormatException nfe) { } // ignore bogus entry
         }
      } 
     
      // remember cache indexes
      assert cacheIndexes.size() == 0;
      sec = cfg.getSection("Caches");
      File baseDir = new File(settings.getCacheDir());
      if(baseDir.exists()) {
         File dirs[] = baseDir.listFiles(new DirectoryOnlyFilter());
         for(int i = dirs.length-1; i >= 0; --i) {
            String name = dirs[i].getName();
            int index = sec.getInt(name, -1);
            // Only directories with a non-negative index under "Caches" are remembered. Others are
            // resolved later by lookupCacheIndex.
            if(index >= 0) { 
               cacheIndexes.put(name, new Integer(index));
            }
         }
      } // ~if dir. exists
   }

   /** Save config. */
   public void saveConfig() { app.getIconCache().requestSave(2); }

   /** Stop all used connections. */
   public void stopAllServers() { 
      // Closing from a copy means closeConnection runs without holding this list's lock.
      ArrayList copy = getServers(); // synchronized copy of active servers
      for(int i = copy.size()-1; i >= 0; --i) {
         NewsServer ns = (NewsServer)copy.get(i);
         ns.closeConnection();
      }
   }

   /** Create a local ID for a new server. */
   public int allocateServerId() {
      int id;
      synchronized(this) { 
         // Removed servers count too, so an ID is never handed out again while getServer can still
         // resolve it. Both lists empty gives -1.
         id = Math.max(maxServerId(servers), maxServerId(removedServers));
      }
      int oldId = settings.getMaxServerId();
      // The stored maximum keeps IDs rising across restarts. Example: active max 5, removed max 7,
      // stored 6 gives 7, so the first candidate is 8.
      if(id < oldId) { 
         id = oldId;
      }
      while(true) { 
         // skip IDs whose data directory already exists
         int newId = id + 1;
         File testDir = new File(app.getDataDir(), "server"+newId);
         // An existing "server" directory means the ID was used before. Example: if server8
         // exists, 9 is tried next.
         if(testDir.exists()) { 
            id = newId;
            // try next one
            continue;
         }
         assert newId >= 0 : newId;
         assert getServer(newId) == null : newId;
         // newId is always above oldId here, so every issued ID is written back before it is
         // returned.
         if(newId != oldId) {  
            // remember server ID
            settings.setMaxServerId(newId); 
            settings.refreshMain();
         }
         return newId; // correct ID issued, return
      } // ~while(true)      
   }
   
   /** 
    * Get the cache index for the specified news server. 
    * Defaults to the server ID.
    */
   public int getCacheIndex(NewsServer ns) { 
      synchronized(cacheLock) { 
         return lookupCacheIndex(ns);
      }
   }

   /** Add a server listener. */
   public void addListener(NzbListener listener) {
      assert EventQueue.isDispatchThread() :  Thread.currentThread();
      listeners.add(listener);
   }
   
   /** Notify listeners about a changed server. */
   public void onServerChanged(NewsServer ns) {
      fireServerUpdated(ns);
   }

   private void fireServerAdded(NewsServer ns) {
      assert EventQueue.isDispatchThread() :  Thread.currentThread();
      Iterator it = listeners.iterator();
      while(it.hasNext()) { 
         NzbListener listener = (NzbListener)it.next();
         listener.onAdded(ns);
      }
   }

   private void fireServerRemoved(NewsServer ns) {
      assert EventQueue.isDispatchThread() : Thread.currentThread();
      Iterator it = listeners.iterator();
      while(it.hasNext()) { 
         NzbListener listener = (NzbListener)it.next();
         listener.onRemoved(ns);
      }
   }
   
   private void fireServerUpdated(NewsServer ns) {
      assert EventQueue.isDispatchThread() :  Thread.currentThread();
      Iterator it = listeners.iterator();
      while(it.hasNext()) { 
         NzbListener listener = (NzbListener)it.next();
         listener.onUpdated(ns);
      }
   }
   
   /** Look up the cache index for the specified server. */
   private int lookupCacheIndex(NewsServer ns) { 
      // Callers must hold cacheLock, not this, which guards cacheIndexes separately from the
      // server lists.
      assert Thread.holdsLock(cacheLock);
      
      // already tested?
      File backupDir = app.getBackupFile(ns.getId());
      String name = backupDir.getName();
      // Entries are keyed by the backup directory's name, the same key handle writes under
      // "Caches".
      Integer index = (Integer)cacheIndexes.get(name);
      if(index != null) {
         return index.intValue();
      }
      int retVal = -1;
     
      // try to read an existing index
      File cacheDirs[] = backupDir.listFiles(new DirectoryOnlyFilter());
      // A null listing, such as a missing directory, skips the scan. Subdirectories are tried
      // last-first and the first non-negative index wins.
      for(int i = cacheDirs != null ? cacheDirs.length-1 : -1; i >= 0; --i) { 
         int idx = readCacheIndex(cacheDirs[i]);
         if(idx >= 0) { 
            retVal = idx;
            break;
         }
      }
      // fall back to the server ID
      if(retVal < 0) { 
         // With no readable index the server ID is used, so retVal is never negative when it is
         // stored.
         retVal = ns.getId();
      }
      assert retVal >= 0 : retVal;
      // The result is cached and a save is requested, so the lookup runs once per directory and
      // the index persists.
      cacheIndexes.put(name, new Integer(retVal));
      saveConfig();
      return retVal;
   }
   
   /** Read and return the cache index from the first log structured cache. */
   private static int readCacheIndex(File cacheDir) {
      // cache2 is only consulted when cache1 yields no index.
      int index = readCacheIndexFile("cache1", cacheDir);
      if(index < 0) {
         index = readCacheIndexFile("cache2", cacheDir);
      }
      return index; 
   }

   /** Read and return the cache index from the specified log structured cache. */
   private static int readCacheIndexFile(String fileName, File cacheDir) {
      LogStructuredCache cache = null;
      try {
         cache = new LogStructuredCache(fileName, cacheDir);
         // Slot 0 must exist and hold exactly 4 bytes, or -1 is returned. Any IOException also
         // gives -1.
         if(!cache.hasSlot(0)) { 
            return -1;
         }
         ByteArray buf = new ByteArray(4);
         cache.getAt(0, buf);
         if(buf.length() != 4) {
            return -1;
         }
         return ByteCodec.readInt(buf.getBytes(), 0);
      } catch(IOException ioex) {
         return -1;
      } finally { 
         // Runs on every return path, including the early -1 returns.
         if(cache != null) { 
            cache.close(); 
         }
      }
   }

   /** Find highest server ID in the given list. */
   private static int maxServerId(ArrayList list) { 
      // -1 for a null or empty list, so any real ID of 0 or more beats it.
      int maxId = -1;
      if(list != null) { 
         int len = list.size();
         for(int i=len-1; i >= 0; --i) { 
            NewsServer ns = (NewsServer)list.get(i);
            int id = ns.getId();
            if(maxId < id) { 
               maxId = id;
            }
         }
      }
      return maxId;
   }

   /** Lookup server with given ID in the given array. */
   private static NewsServer findServerById(ArrayList list, int id) {
      if(list != null) { 
         int len = list.size();
         for(int i = len-1; i >= 0; --i) { 
            if(((NewsServer)list.get(i)).getId() == id) {
               return (NewsServer)list.get(i);
            }
         }
      }
      return null;
   }

   public void handle(ConfigWriter sink) throws IOException { 
      // save news server config
      sink.beginSection("Servers");
      // One copy feeds both sections, so "Caches" covers exactly the servers listed under
      // "Servers".
      ArrayList copy = getServers(); // get synchronized copy of active servers
      if(copy.size() > 0) { 
         String ids[] = new String[copy.size()];
         int i = 0;
         Iterator it = copy.iterator();
         while(it.hasNext()) {
            NewsServer ns = (NewsServer)it.next();
            ids[i++] = Integer.toString(ns.getId()); 
         }
         assert i == ids.length : i + " " + ids.length;
         sink.write("server", ids);
      }
      // save cache indices
      sink.beginSection("Caches");
      if(copy.size() > 0) { 
         Iterator it = copy.iterator();
         while(it.hasNext()) {
             NewsServer ns = (NewsServer)it.next();
             File backupDir   = app.getBackupFile(ns.getId());
             String path = backupDir.getName();
             Integer index = (Integer)cacheIndexes.get(path);
             // Servers whose index was never looked up or loaded get no "Caches" entry.
             if(index != null) {
                sink.write(path, index.intValue());
             }
         }
      }
   } // ~handle()
}
