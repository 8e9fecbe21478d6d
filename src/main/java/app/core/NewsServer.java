package app.core;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.StringTokenizer;

import javax.swing.Icon;

/**
 * Network news server object.
 * All configuration data for NNTP servers is contained
 * in this class.
 */
public class NewsServer implements Comparable, ByteCountConsumer,
    Icons, ItemConsumer {

  private final AppContext owner;

  private final int serverId;
  private String name;
  private int port;
  private String nickname = null;
  private String userName = null;
  private String password = null;
  private short flags = 0;
  private boolean authenticate = false;
  private long bytesRead = 0L;
  private long lastReset;
  private long lastUpdate;
  private boolean disabled = false;
  private volatile int connectionLimit = 3;
  private final ArrayList groups = new ArrayList(64);
  private volatile int rateLimit = 0;
  private volatile boolean sslEnabled = false;
  private int weight = 0;
  private ConnectionPool connection = null;
  private ArrayList defaultGroups = new ArrayList(16);
  private String multiplexedSpec = null;
  private NewsServer[] multiplexedServers = null;
  private boolean useForHeaders;
  private volatile boolean useForArticles;
  private volatile boolean useForFills;
  private volatile int priority;

  private int cachedIndex = -1;

  private final PropertyChangeSupport changeSupport;

  /**
   * Creates an uninitialized server.
   */
  private NewsServer(AppContext owner, int serverId) {
    this.owner = owner;
    this.serverId = serverId;
    this.changeSupport = new PropertyChangeSupport(this);
  }

  public static NewsServer fromConfig(AppContext owner, int serverId) {
    IniConfig config = owner.getIconCache().loadServerConfig(serverId);
    SettingsStore store = config.getSection("Server");
    NewsServer server = new NewsServer(owner, serverId);
    server.setName(store.getString("name", (String) null));
    server.setPort(store.getInt("port", 119));
    server.setNickname(store.getString("nickname", (String) null));
    server.setUserName(store.getString("userName", (String) null));
    server.setPassword(store.getString("password", (String) null));
    server.setAuthenticate(store.getBoolean("authenticate", false));
    server.setBytesRead(store.getLong("bytesRead", 0L));
    server.setLastUpdate(store.getLong("lastUpdate", 0L));
    server.setLastReset(store.getLong("lastReset", System.currentTimeMillis()));
    server.setConnectionLimit(store.getInt("connectionLimit", 3));
    server.setRateLimit(store.getInt("rateLimit", 0));
    server.setSslEnabled(store.getBoolean("sslEnabled", false));
    server.multiplexedSpec = store.getString("multiplexedServers", (String) null);
    server.setPriority(store.getInt("priority", 1));
    server.setUseForHeaders(store.getBoolean("useForHeaders", true));
    server.setUseForArticles(store.getBoolean("useForArticles", true));
    server.setUseForFills(store.getBoolean("useForFills", true));
    ArrayList groups = store.getList("newsgroup", (ArrayList) null);
    if (groups != null) {
      GroupRegistry registry = owner.getExecutor();
      final int count = groups.size();
      for (int i = 0; i < count; ++i) {
        String groupName = (String) groups.get(i);
        Newsgroup group = registry.findGroup(groupName);
        if (group != null) server.addGroup(group);
      }
    }
    return server;
  }

  /**
   * Sets the server name.
   *
   * @param name   name of the server
   */
  public void setName(String name) {
    if (!TextUtils.equalsNullSafe(this.name, name)) {
      this.name = name;
      cachedIndex = -1;
    }
  }

  /**
   * Gets the name of the server.
   *
   * @return   name of the server
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the port number the server is listening on.
   *
   * @param port   socket port number
   */
  public void setPort(int port) {
    if (this.port != port) {
      this.port = port;
      cachedIndex = -1;
    }
  }

  /**
   * Gets the port number the server is listening on.
   *
   * @return   socket port number used to connect to the server
   */
  public int getPort() {
    return port;
  }

  /**
   * Sets the nickname of the server. A nickname
   * is optional. If it is provided, it is used
   * throughout the application instead of the
   * server hostname.
   *
   * @param nick   server nickname
   */
  public void setNickname(String nick) {
    this.nickname = nick;
  }

  /**
   * Gets the nickname of the server, if any.
   *
   * @return   nick name of the server, null if not provided
   */
  public String getNickname() {
    return nickname;
  }

  /**
   * Sets the username used to authenticate.
   *
   * @param userName   name used for authentication
   */
  public void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * Gets the username for authenticating.
   *
   * @return   user name for authentication
   */
  public String getUserName() {
    return userName;
  }

  /**
   * Sets the password used for authentication.
   *
   * @param password   password used for authentication
   */
  public void setPassword(String password) {
    this.password = password;
  }

  /**
   * Gets the password for authentication.
   *
   * @return   password for authentication
   */
  public String getPassword() {
    return password;
  }

  /**
   * Sets whether you must authenticate when connecting.
   *
   * @param on   true if you must authenticate, else false
   */
  public void setAuthenticate(boolean on) {
    this.authenticate = on;
  }

  /**
   * Checks if you have to authenticate when connecting to the server.
   *
   * @return   true if you have to authenticate, else false
   */
  public boolean isAuthenticate() {
    return authenticate;
  }

  public void setLastUpdate(long last) {
    if (last != lastUpdate) {
      lastUpdate = last;
    }
  }

  public long getLastUpdate() {
    return lastUpdate;
  }

  public int getGroupCount() {
    return groups.size();
  }

  private void setBytesRead(long bytes) {
    bytesRead = bytes;
  }

  public long getBytesRead() {
    return bytesRead;
  }

  public void setLastReset(long lastReset) {
    this.lastReset = lastReset;
  }

  public long getLastReset() {
    return lastReset;
  }

  public void setConnectionLimit(int maxConnections) {
    if (maxConnections < 1) maxConnections = 1;
    if (maxConnections > 16) maxConnections = 16;
    if (connectionLimit != maxConnections) {
      int oldConnections = connectionLimit;
      connectionLimit = maxConnections;
      changeSupport.firePropertyChange("mc0", oldConnections, maxConnections);
    }
  }

  public int getConnectionLimit() {
    return connectionLimit;
  }

  public ArrayList getGroupList() {
    ArrayList groups = this.groups;
    int count = groups.size();
    ArrayList names = new ArrayList(count);
    for (int i = 0; i < count; ++i) {
      Newsgroup group = (Newsgroup) groups.get(i);
      names.add(group.getEntry(this));
    }
    return names;
  }

  /**
   * Checks whether a server has a newsgroup.
   *
   * @param groupName   name of the group, or null
   * @return   true if the specified group is in my list of
   *           groups to download.
   */
  public boolean hasGroup(String groupName) {
    if (TextUtils.isEmpty(groupName)) return false;
    ArrayList groups = this.groups;
    for (int i = groups.size() - 1; i >= 0; --i) {
      String gn = ((Newsgroup) groups.get(i)).getName();
      if (groupName.equals(gn)) return true;
    }
    return false;
  }

  public ArrayList copyGroups() {
    return new ArrayList(this.groups);
  }

  public int getRateLimit() {
    return rateLimit;
  }

  public void setRateLimit(int rateLimit) {
    this.rateLimit = rateLimit;
  }

  public boolean isRateLimited() {
    return rateLimit > 0;
  }

  public int getWeight() {
    return weight;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

  public synchronized ConnectionPool getConnection() {
    if (connection == null) connection = new ConnectionPool(owner, this);
    return connection;
  }

  /**
   * Gets the unique server ID.
   *
   * @return   the unique server id
   */
  public int getId() {
    assert serverId != -1;
    return serverId;
  }

  /**
   * Gets the index at which this server can be found in the
   * cache, or through a {@link app.core.ConfigStore} object.
   *
   * @return index to this server
   */
  public int getIndex() {
    if (cachedIndex < 0) {
      ServerList pstore = owner.getConfigStore();
      cachedIndex = pstore.getCacheIndex(this);
    }
    assert cachedIndex >= 0: cachedIndex;
    return cachedIndex;
  }

  public boolean isSslEnabled() {
    return sslEnabled;
  }

  /**
   * Sets whether the server is reached over a secure socket layer.
   *
   * @param sslEnabled true if secure socket is used
   */
  public void setSslEnabled(boolean sslEnabled) {
    this.sslEnabled = sslEnabled;
  }

  protected GroupRegistry getGroupRegistry() {
    return owner.getExecutor();
  }

  public Newsgroup getDefaultGroup() {
    return defaultGroups.size() > 0? (Newsgroup) defaultGroups.get(0): null;
  }

  public NewsServer[] getMultiplexedServers() {
    if (multiplexedServers == null) {
      if (!TextUtils.isEmpty(multiplexedSpec)) {
        StringTokenizer tk = new StringTokenizer(multiplexedSpec, ", ", false);
        ArrayList servers = new ArrayList(16);
        ServerList pstore = owner.getConfigStore();
        while (tk.hasMoreTokens()) {
          String id = tk.nextToken();
          try {
            int sid = Integer.parseInt(id);
            NewsServer server = pstore.getServer(sid);
            if (server != null && server != this) servers.add(server);
          } catch (NumberFormatException ex) {
          }
        }
        if (servers.size() > 0) {
          this.multiplexedServers = new NewsServer[servers.size()];
          servers.toArray(this.multiplexedServers);
        }
        multiplexedSpec = null;
      }
    }
    return this.multiplexedServers;
  }

  public void setMultiplexedServers(NewsServer[] servers) {
    if (servers != null && servers.length > 0) {
      for (int i = servers.length - 1; i >= 0; --i) {
        assert servers[i] != this: this;
      }
      this.multiplexedServers = new NewsServer[servers.length];
      System.arraycopy(servers, 0, this.multiplexedServers, 0, servers.length);
    } else {
      this.multiplexedServers = null;
    }
  }

  public boolean isMultiplexed() {
    if (isUseForHeaders()) {
      NewsServer[] servers = getMultiplexedServers();
      return servers != null && servers.length > 0;
    }
    return false;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public boolean isUseForHeaders() {
    return useForHeaders;
  }

  public void setUseForHeaders(boolean use) {
    this.useForHeaders = use;
  }

  public boolean isUseForArticles() {
    return useForArticles;
  }

  public void setUseForArticles(boolean use) {
    assert EventQueue.isDispatchThread(): Thread.currentThread();
    if (this.useForArticles != use) {
      boolean oldUse = this.useForArticles;
      this.useForArticles = use;
      changeSupport.firePropertyChange("ufa1", oldUse, use);
    }
  }

  public boolean isUseForFills() {
    return useForFills;
  }

  public void setUseForFills(boolean use) {
    assert EventQueue.isDispatchThread(): Thread.currentThread();
    if (this.useForFills != use) {
      boolean oldUse = this.useForFills;
      this.useForFills = use;
      changeSupport.firePropertyChange("uff2", oldUse, use);
    }
  }

  public Icon getIcon() {
    Icon icon;
    if (isSslEnabled()) {
      if (isMultiplexed()) {
        icon = multiServerLockIcon;
      } else {
        icon = lockIcon;
      }
    } else if (isMultiplexed()) {
      icon = multiServerIcon;
    } else {
      icon = null;
    }
    return icon;
  }

  public void addChangeListener(PropertyChangeListener l) {
    changeSupport.addPropertyChangeListener(l);
  }

  public void removeChangeListener(PropertyChangeListener l) {
    changeSupport.removePropertyChangeListener(l);
  }

  /**
   * Marks a newsgroup as to be downloaded from this server.
   *
   * @param group   group to associate
   */
  public void addGroup(Newsgroup group) {
    this.groups.add(group);
    group.incrementRefCount();
  }

  public Newsgroup addGroupNamed(String name) {
    GroupRegistry registry = getGroupRegistry();
    Newsgroup gr = registry.findGroup(name);
    if (gr == null) {
      gr = registry.createGroup(name);
      registry.save();
    }
    groups.add(gr);
    defaultGroups.add(gr);
    gr.incrementRefCount();
    return gr;
  }

  public void removeGroupNamed(String groupName) {
    GroupRegistry registry = getGroupRegistry();
    Newsgroup group = registry.findGroup(groupName);
    detachGroup(group);
  }

  public void detachGroup(Newsgroup group) {
    if (group != null) {
      groups.remove(group);
      this.defaultGroups.remove(group);
      group.decrementRefCount();
    }
  }

  public void clearDefaultGroups() {
    this.defaultGroups.clear();
  }

  /**
   * Clears the wanted group list.
   * This method can only be invoked from the event dispatch thread
   * because it affects the ref counts of all Newsgroup objects.
   */
  public void clearGroups() {
    assert EventQueue.isDispatchThread();
    ArrayList groups = this.groups;
    for (int i = groups.size() - 1; i >= 0; --i) {
      Newsgroup gr = (Newsgroup) groups.get(i);
      gr.decrementRefCount();
    }
    groups.clear();
  }

  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof NewsServer)) return false;
    return this.serverId == ((NewsServer) obj).getId();
  }

  public int hashCode() {
    return this.serverId;
  }

  public void resetStats() {
    bytesRead = 0L;
    lastReset = System.currentTimeMillis();
    notifyServerChanged();
  }

  public void notifyServerChanged() {
    owner.getIconCache().queueServerSave(this);
  }

  public void closeConnection() {
    if (connection != null) {
      connection.closeIdle();
    }
  }

  public String toString() {
    return !TextUtils.isEmpty(this.nickname)? this.nickname: this.name;
  }

  public boolean sharesConnectionWith(NewsServer other) {
    if (other == null) return false;
    if (other == this) return true;
    if (containsServer(this, other.getMultiplexedServers())) return true;
    if (containsServer(other, this.getMultiplexedServers())) return true;
    return false;
  }

  private static boolean containsServer(NewsServer server, NewsServer[] servers) {
    if (servers == null) return false;
    for (NewsServer test : servers) {
      if (test == server) return true;
    }
    return false;
  }

  public void handle(ConfigWriter writer) throws IOException {
    writer.beginSection("Server");
    writer.write("name", name);
    writer.write("id", serverId);
    writer.write("port", port);
    writer.write("nickname", nickname);
    writer.write("userName", userName);
    writer.write("password", password);
    writer.write("authenticate", authenticate);
    writer.write("bytesRead", bytesRead);
    writer.write("lastUpdate", lastUpdate);
    writer.write("lastReset", lastReset);
    writer.write("connectionLimit", connectionLimit);
    writer.write("rateLimit", rateLimit);
    writer.write("sslEnabled", sslEnabled);
    if (multiplexedServers != null) {
      TextBuffer spec = new TextBuffer(64);
      for (int i = 0; i < multiplexedServers.length; ++i) {
        if (i > 0) spec.append(", ");
        int id = multiplexedServers[i].getId();
        spec.append(id);
      }
      writer.write("multiplexedServers", spec.toString());
    } else {
      writer.write("multiplexedServers", multiplexedSpec);
    }
    writer.write("priority", priority);
    writer.write("useForHeaders", useForHeaders);
    writer.write("useForArticles", useForArticles);
    writer.write("useForFills", useForFills);
    if (groups.size() > 0) {
      ArrayList groups = this.groups;
      String[] names = new String[groups.size()];
      for (int i = groups.size() - 1; i >= 0; --i) {
        Newsgroup gr = (Newsgroup) groups.get(i);
        names[i] = gr.getName();
      }
      writer.write("newsgroup", names);
    }
  }

  public void onBytes(long count) {
    if (count > 0L) {
      bytesRead += count;
      notifyServerChanged();
    }
  }

  public int compareTo(Object other) {
    if (other == null) return 1;
    NewsServer server = (NewsServer) other;
    BundleLoader bundles = owner.getBundles();
    Comparator coll = bundles.getCollator();
    int res = coll.compare(this.toString(), server.toString());
    return res;
  }

}
