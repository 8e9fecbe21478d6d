/*
 * Mutable holder for priority, name, version, url, comma-separated tags, a time-to-live in hours
 * and a source. isValid needs both a non-empty name and a non-empty version. parseTtl turns text
 * such as 3d into hours, and resolveLevel asks a FileTypeRegistry for the version's type once and
 * caches the answer.
 */
package app.core;

public class PackageInfo {
   private int priority = 0;
   private String name = null;
   private String version = null;
   private String url = null;
   private String tags = null;
   /**
    * -1 means no time-to-live was given or it could not be parsed.
    */
   private int ttlHours = -1;
   private String source = null;
   private Integer cachedLevel = null;

   public int getPriority() {
      return this.priority;
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public boolean isValid() {
      return !TextUtils.isEmpty(this.name) && !TextUtils.isEmpty(this.version);
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getVersion() {
      return this.version;
   }

   public void setVersion(String version) {
      this.version = version;
   }

   public String getUrl() {
      return this.url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getTags() {
      return this.tags;
   }

   /**
    * Empty or null tags are ignored; others are joined with a comma and a space, so adding x then
    * y gives "x, y". Duplicates are not checked, so adding a tag twice repeats it.
    */
   public void addTag(String tag) {
      if(!TextUtils.isEmpty(tag)) {
         if(TextUtils.isEmpty(this.tags)) {
            this.tags = tag;
         } else {
            this.tags = this.tags + ", " + tag;
         }

      }
   }

   public int getTtlHours() {
      return this.ttlHours;
   }

   // Leading digits are hours, or days when followed by 'd'.
   public void parseTtl(String text) {
      // Reset first so that empty, non-numeric or overflowing input leaves -1 rather than the
      // previous value.
      this.ttlHours = -1;
      if(!TextUtils.isEmpty(text)) {
         int digitCount = 0;
         int length = text.length();

         while(digitCount < length && Character.isDigit(text.charAt(digitCount))) {
            ++digitCount;
         }

         if(digitCount > 0) {
            try {
               // Example: 3d gives 3, then 72 hours; 12h gives 12 because only d is recognised. A
               // digit run too large for an int throws, and the exception is swallowed below.
               int hours = Integer.parseInt(text.substring(0, digitCount));
               if(digitCount < length && text.charAt(digitCount) == 'd') {
                  hours *= 24;
               }

               this.ttlHours = hours;
            } catch (NumberFormatException e) {
               ;
            }
         }

      }
   }

   public void setSource(String source) {
      this.source = source;
   }

   public int resolveLevel(FileTypeRegistry registry) {
      // The first registry's answer is cached, so later calls ignore both the registry passed and
      // any later version change.
      if(this.cachedLevel == null) {
         this.cachedLevel = Integer.valueOf(registry.findType(this.version).getType());
      }

      return this.cachedLevel.intValue();
   }

   public String toString() {
      return super.toString();
   }
}
