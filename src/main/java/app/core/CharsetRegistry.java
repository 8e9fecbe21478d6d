/*
 * Builds a fixed table of named character encodings, keeping only those the running Java platform
 * supports, and groups them into four named categories for menus. Encodings are stored in an array
 * indexed by numeric id, so a lookup by id is direct and falls back to ISO-8859-1. A separate
 * list, sorted by a lazily created name comparator, is shared with the menu models made by
 * newEncodingModel. The registry listens to those models, and onEvent inserts each new encoding
 * into the sorted list and, at the same index, into every model still reachable.
 */
package app.core;

import java.awt.EventQueue;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CharsetRegistry implements ArticleHandler {

  private final LocaleProperties bundle;
  private final BundleLoader bundleSource;
  /**
   * Indexed by encoding id; slot 0 and the ids of unsupported charsets stay null.
   */
  private final Article[] encodingsById;
  /**
   * Each entry pairs a localized label with category numbers that match the last argument of
   * registerEncoding; the west-Europe entry holds only 6, which selects ids 1, 2, 3 and 33.
   */
  private final NamedIntArray[] categories;
  private final Article defaultEncoding;
  private final ArrayList sortedEncodings = new ArrayList(8);
  private final ArrayList modelListeners = new ArrayList(4);
  private final ReferenceQueue staleRefs = new ReferenceQueue();
  private EncodingNameComparator comparator = null;

  public CharsetRegistry(BundleLoader bundles) {
    this.bundleSource = bundles;
    this.bundle = bundles.getBundle("/bundles/charset encoding");

    categories = new NamedIntArray[] {
      new NamedIntArray(this.bundle.lookup("cat.west_europe"), new int[] { 6 }), 
      new NamedIntArray(this.bundle.lookup("cat.central_europe"), new int[] { 1, 3, 8 }),
      new NamedIntArray(this.bundle.lookup("cat.east_asia"), new int[] { 2, 4, 5, 9 }), 
      new NamedIntArray(this.bundle.lookup("cat.middle_east"), new int[] { 0, 7 }) 
    }; 
    
    
    // Collects only the encodings whose charset is supported, so the registered ids can have gaps.
    ArrayList lst = new ArrayList(64);

    registerEncoding(1, this.bundle.lookup("enc.Cp850"), "IBM850", 6, lst); 
    registerEncoding(2, this.bundle.lookup("enc.8859_1"), "ISO-8859-1", 6, lst); 
    registerEncoding(3, this.bundle.lookup("enc.Cp1252"), "windows-1252", 6, lst); 
    registerEncoding(4, this.bundle.lookup("enc.8859_6"), "ISO-8859-6", 0, lst); 
    registerEncoding(5, this.bundle.lookup("enc.MacArabic"), "x-MacArabic", 0, lst);
    registerEncoding(6, this.bundle.lookup("enc.Cp1256"), "windows-1256", 0, lst); 
    registerEncoding(7, this.bundle.lookup("enc.Cp852"), "IBM852", 1, lst); 
    registerEncoding(8, this.bundle.lookup("enc.8859_2"), "ISO-8859-2", 1, lst);
    registerEncoding(9, this.bundle.lookup("enc.MacCentralEurope"), "x-MacCentralEurope", 1, lst); 
    registerEncoding(10, this.bundle.lookup("enc.Cp1250"), "windows-1250", 1, lst);
    registerEncoding(11, this.bundle.lookup("enc.GB2312"), "x-EUC-CN", 2, lst); 
    registerEncoding(12, this.bundle.lookup("enc.ISO2022CN"), "ISO-2022-CN", 2, lst); 
    registerEncoding(13, this.bundle.lookup("enc.Big5"), "Big5", 2, lst); 
    registerEncoding(14, this.bundle.lookup("enc.Cp855"), "IBM855", 3, lst); 
    registerEncoding(15, this.bundle.lookup("enc.8859_5"), "ISO-8859-5", 3, lst); 
    registerEncoding(16, this.bundle.lookup("enc.KOI8_R"), "KOI8-R", 3, lst);
    registerEncoding(17, this.bundle.lookup("enc.MacCyrillic"), "x-MacCyrillic", 3, lst); 
    registerEncoding(18, this.bundle.lookup("enc.Cp1251"), "windows-1251", 3, lst); 
    registerEncoding(19, this.bundle.lookup("enc.EUCJIS"), "EUC-JP", 4, lst); 
    registerEncoding(20, this.bundle.lookup("enc.SJIS"), "Shift_JIS", 4, lst); 
    registerEncoding(21, this.bundle.lookup("enc.EUC_KR"), "EUC-KR", 5, lst); 
    registerEncoding(22, this.bundle.lookup("enc.ISO2022KR"), "ISO-2022-KR", 5, lst); 
    registerEncoding(23, this.bundle.lookup("enc.8859_8"), "ISO-8859-8", 7, lst);
    registerEncoding(24, this.bundle.lookup("enc.MacHebrew"), "x-MacHebrew", 7, lst); 
    registerEncoding(25, this.bundle.lookup("enc.Cp1255"), "windows-1255", 7, lst); 
    registerEncoding(26, this.bundle.lookup("enc.8859_7"), "ISO-8859-7", 8, lst); 
    registerEncoding(27, this.bundle.lookup("enc.MacGreek"), "x-MacGreek", 8, lst);
    registerEncoding(28, this.bundle.lookup("enc.Cp1253"), "windows-1253", 8, lst); 
    registerEncoding(29, this.bundle.lookup("enc.MacThai"), "x-MacThai", 9, lst); 
    registerEncoding(30, this.bundle.lookup("enc.MS874"), "x-windows-874", 9, lst);
    registerEncoding(31, this.bundle.lookup("enc.TIS620"), "TIS-620", 9, lst); 
    registerEncoding(32, this.bundle.lookup("enc.MS949"), "x-windows-949", 5, lst); 
    registerEncoding(33, this.bundle.lookup("enc.8859_15"), "ISO-8859-15", 6, lst); 
    registerEncoding(34, this.bundle.lookup("enc.ISO2022JP"), "ISO-2022-JP", 4, lst); 
    
    // Ids must be positive because slot 0 is never used and getEncoding rejects ids below 1; the
    // largest supported id sets the array size, so 34 gives 35 slots.
    int maxId = 0;
    Iterator itr = lst.iterator();
    while (itr.hasNext()) {
      Article encoding = (Article)itr.next();
      int idx = encoding.getId();
      assert idx > 0 : idx;
      if (maxId < idx) maxId = idx;       
    }

    this.encodingsById = new Article[maxId + 1];
    
    itr = lst.iterator();
    while (itr.hasNext()) {
      Article encoding = (Article)itr.next();
      this.encodingsById[encoding.getId()] = encoding;
    }
    
    // Every Java platform must support ISO-8859-1, so id 2 is always registered; getEncoding runs
    // before defaultEncoding is set, so it must find id 2 in the array here.
    this.defaultEncoding = getEncoding(2); 
    assert "ISO-8859-1".equals(this.defaultEncoding.getCharsetName()) : this.defaultEncoding;
  }
  
  /**
   * Sorting goes through getComparator, so this must run on the event dispatch thread; onEvent
   * depends on this order for its binary search.
   */
  public void setEncodings(Collection value) {
    this.sortedEncodings.clear();
    this.sortedEncodings.addAll(value);
    Collections.sort(this.sortedEncodings, getComparator());
  }
  
  /**
   * Returns the live list, not a copy, so any change a caller makes must keep the comparator order
   * or later insertions land in the wrong place.
   */
  public ArrayList getEncodings() {
    return this.sortedEncodings;
  }

  /**
   * Scans the whole id array once per category number, so results are grouped in the order of the
   * category's numbers and sorted by ascending id within each group. For {2, 4, 5, 9}, the
   * supported ids among 11-13 come first, then 19, 20 and 34. A number listed twice adds its
   * encodings twice.
   */
  public List encodingsForCategory(NamedIntArray category) {
    ArrayList result = new ArrayList(16);
    
    int[] ids = category.getValues();
    Article[] encodings = this.encodingsById;
    int len = encodings.length;
    for (int j = 0; j < ids.length; j++) {
      int idx = ids[j];
            
      for (int i = 0; i < len; i++) {
        Article encoding = encodings[i];
        if (encoding == null) continue;
        
        if (encoding.getCategory() == idx) {
          result.add(encoding);
        }
      }
    }
    return result;
  }
  
  /**
   * Wraps the array without copying, so the list has a fixed size and writes go through to the
   * array.
   */
  public List getCategories() {
    return Arrays.asList(this.categories);
  }
  
  /**
   * Created on first use and reused afterwards; the assertion confines the check and creation to
   * the event dispatch thread when assertions are enabled.
   */
  public EncodingNameComparator getComparator() {
    assert EventQueue.isDispatchThread() : Thread.currentThread();
    if (this.comparator == null) {
      this.comparator = new EncodingNameComparator(this.bundleSource);
    }
    return this.comparator;
  }

  /**
   * An id that is zero, negative, past the array or tied to an unsupported charset returns the
   * ISO-8859-1 entry. For example, 99 returns it, and so does 7 when IBM852 is missing.
   */
  public Article getEncoding(int encodingId) {
    if (encodingId > 0 && encodingId < this.encodingsById.length) {
      if (this.encodingsById[encodingId] != null) return this.encodingsById[encodingId];
    }
    return this.defaultEncoding;    
  }
  
  /**
   * Clears entries for collected models first, then holds the new model only weakly, so the
   * registry never keeps it alive; stale entries are dropped only when another model is created.
   */
  public EncodingMenuBuilder newEncodingModel(boolean hex) {
    purgeStaleListeners();
    EncodingMenuBuilder model = new EncodingMenuBuilder(this, hex);
    model.addListener(this);
    this.modelListeners.add(new WeakReference(model, this.staleRefs));
    return model;
  }
  
  private void purgeStaleListeners() {
    WeakReference ref;
    while (null != (ref = (WeakReference)this.staleRefs.poll())) {
      this.modelListeners.remove(ref);
    }
  }
  
  private static void registerEncoding(int anId, String aName, String aCharset, int aCategory, ArrayList toResult) {
    if (Charset.isSupported(aCharset)) toResult.add(new Article(anId, aName, aCharset, aCategory));
  }
  
  /** 
   * Inserts an Encoding into this Registry's encoding list and notifies all models to
   * also insert this Encoding into their encoding list.
   * @param encoding The encoding to add.
   */
  public void onEvent(Article encoding) {
    int pos = Collections.binarySearch(this.sortedEncodings, encoding, this.getComparator());
    if (pos < 0) {
      // Turns the encoded insertion point into an index, so -3 becomes 2; a non-negative search
      // result means an equal entry exists and nothing is added.
      pos = -(pos + 1);
      this.sortedEncodings.add(pos, encoding);
      
      // Cleared references are skipped here and removed later by purgeStaleListeners.
      for (int i = this.modelListeners.size() - 1; i >= 0; i--) {
        EncodingMenuBuilder model = (EncodingMenuBuilder)((WeakReference)this.modelListeners.get(i)).get();
        if (model != null) model.insertItem(encoding, pos);
      }
    }
  }
 
}
