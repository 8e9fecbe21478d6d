/*
 * Holds session settings read from and written to the Info section of a configuration under short
 * fixed keys. load fills every field through its setter, clamping stored times against the current
 * clock and falling back to defaults for absent keys. handle writes the same keys back in the same
 * order, so the two methods must keep their key names in step. flushState asks the owner's icon
 * cache to schedule a save.
 */
package app.core;

import java.io.IOException;

public class SessionConfig implements ItemConsumer {
   private final AppContext owner;
   private int restrictionMode;
   private int restrictionLevel;
   private int restrictionCount;
   private boolean headersEnabled;
   private long startTime;
   private boolean articlesEnabled;
   private LicenseKey licenseKey;
   private long endTime;
   private boolean loaded;

   public SessionConfig(AppContext owner) {
      this.owner = owner;
   }

   public void load(IniConfig config) {
      SettingsStore section = config.getSection("Info");
      // The loaded flag is true when the section has no entries, not when reading succeeds.
      this.loaded = section.isEmpty();
      this.setRestrictionMode(section.getInt("mv0", 0));
      this.setRestrictionLevel(section.getInt("mv1", 0));
      this.setRestrictionCount(section.getInt("mv3", 0));
      this.setHeadersEnabled(section.getBoolean("ib2", false));
      long now = System.currentTimeMillis();
      // A stored start time later than now is pulled back to now; a missing one defaults to now.
      this.setStartTime(Math.min(now, section.getLong("id3", now)));
      // default end time is 30 days from now
      long defaultEnd = now + 2592000000L;
      // Clamps to the default at most: a stored end 40 days ahead becomes now plus 30 days, while
      // an earlier stored end is kept.
      this.setEndTime(Math.min(defaultEnd, section.getLong("ed8", defaultEnd)));
      this.setArticlesEnabled(section.getBoolean("ie4", false));
      byte[] keyBytes = section.getBytes("lk9", (byte[])null);

      LicenseKey key;
      try {
         key = new LicenseKey(keyBytes);
      } catch (ConfigException e) {
         key = null;
      }

      this.setLicenseKey(key);
   }

   public void setRestrictionMode(int restrictionMode) {
      this.restrictionMode = restrictionMode;
   }

   public int getRestrictionMode() {
      return this.restrictionMode;
   }

   public void setRestrictionLevel(int restrictionLevel) {
      this.restrictionLevel = restrictionLevel;
   }

   public int getRestrictionLevel() {
      return this.restrictionLevel;
   }

   public void setRestrictionCount(int restrictionCount) {
      this.restrictionCount = restrictionCount;
   }

   public int getRestrictionCount() {
      return this.restrictionCount;
   }

   public void setHeadersEnabled(boolean headersEnabled) {
      this.headersEnabled = headersEnabled;
   }

   public boolean isHeadersEnabled() {
      return this.headersEnabled;
   }

   public void setStartTime(long startTime) {
      this.startTime = startTime;
   }

   public long getStartTime() {
      return this.startTime;
   }

   public void setArticlesEnabled(boolean articlesEnabled) {
      this.articlesEnabled = articlesEnabled;
   }

   public boolean isArticlesEnabled() {
      return this.articlesEnabled;
   }

   public void setEndTime(long endTime) {
      this.endTime = endTime;
   }

   public void setLicenseKey(LicenseKey licenseKey) {
      this.licenseKey = licenseKey;
   }

   public LicenseKey getLicenseKey() {
      return this.licenseKey;
   }

   public long getEndTime() {
      return this.endTime;
   }

   public boolean isUnrestricted() {
      // True only when all three restriction values are 0; any nonzero one makes it false.
      return this.restrictionMode == 0 && this.restrictionLevel == 0 && this.restrictionCount == 0;
   }

   public boolean isLoaded() {
      return this.loaded;
   }

   public void flushState() {
      this.owner.getIconCache().requestSave(16);
   }

   public void handle(ConfigWriter writer) throws IOException {
      writer.beginSection("Info");
      writer.write("mv0", this.restrictionMode);
      writer.write("mv1", this.restrictionLevel);
      writer.write("mv3", this.restrictionCount);
      writer.write("ib2", this.headersEnabled);
      writer.write("id3", this.startTime);
      writer.write("ed8", this.endTime);
      writer.write("ie4", this.articlesEnabled);
      // Without a license key, null is written under the key name.
      writer.write("lk9", this.licenseKey != null ? this.licenseKey.getEncoded() : null);
   }
}
