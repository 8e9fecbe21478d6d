/*
 * Reference from a filter setup to a FilterList, stored by list id and resolved to the list object
 * through a ChangeSession. fromConfig reads id, enabled and filterListId, returning null unless
 * both ids are present; process must then run before getName or apply can reach the list. handle
 * writes the same three keys back.
 */
package app.core;

import java.io.IOException;

public class FilterListRef extends IdentifiedItem {
 /** Lists are enabled by default. */
 private boolean enabled = true;
 private FilterList filterList;

 /** Resolved to the list in {@code process()}. */
 private int filterListId = -1;

 public FilterListRef(FilterList filterList) {
  this(-1, filterList);
 }
 public FilterListRef(int id) {
  this(id, null);
 }
 public FilterListRef(int id, FilterList filterList) {
  super(id);
  this.filterList = filterList;
  this.filterListId = (filterList != null) ?
   filterList.getId() : -1;
 }
 public static FilterListRef fromConfig(SettingsStore ini) {
  final int id = ini.getInt("id", -1);
  final int filterListId = ini.getInt("filterListId", -1);
  // A value of -1 is what getInt yields for a missing key here, so an entry lacking either id is
  // skipped.
  if ((id == -1) || (filterListId == -1)) {
   return (null);
  }

  final FilterListRef ref = new FilterListRef(id);
  ref.setEnabled(ini.getBoolean("enabled", true));
  ref.filterListId = filterListId;
  return (ref);
 }
 public void process(ChangeSession sess) {
  this.filterList =
   (FilterList) sess.findById(filterListId);
 }
 public String getName() {
  return (filterList != null) ?
   filterList.getName() : null;
 }
 public boolean isEnabled() {
  return (enabled);
 }
 public void setEnabled(boolean enabled) {
  this.enabled = enabled;
 }
 public FilterItem apply(ArticleStatus status) {
  // Only an enabled reference delegates to the list; a disabled one yields null, the same value as
  // no match from the list.
  if (enabled)
   return (filterList.apply(status));
  return (null);
 }
 public void handle(ConfigWriter sw) throws IOException {
  sw.beginSection("FilterListRef");
  sw.write("id", id);
  sw.write("enabled", enabled);
  sw.write("filterListId", filterList.getId());
 }
}
