/*
 * Turns selected files into extraction tasks, reusing a registered handler that accepts a file's
 * name before creating a new RAR, archive or zip handler. importFiles can first widen the
 * selection to files in the same folders that belong to the same archive group, then passes each
 * file to importFile. Only newly created handlers are returned, while the handlers list keeps
 * every created handler until removeHandler drops a canceled, failed or finished one. The public
 * methods assert they run on the event dispatch thread.
 */
package app.core;

import java.awt.EventQueue;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class FileImporter implements Icons {

   private static final FileTask[] EMPTY_HANDLERS = {};

   private final AppContext    app;
   private final BundleLoader  resources;
   private final LocaleProperties bundle;
	private final ArrayList     handlers = new ArrayList (256);
   private final String packedFilesDirLabel;

   public FileImporter (AppContext app) {
      this.app = app;
      this.resources = app.getBundles ();
      this.bundle = resources.getBundle ("/bundles/zenrero");
      this.packedFilesDirLabel = bundle.lookup ("main.unpack.label.packed_files_dir");
   }

   /**
    * A null array yields the shared empty array; files taken by an already registered handler are
    * restarted but not included in the result.
    */
   public FileTask[] importFiles (File[] files, boolean allSiblings) {
      assert EventQueue.isDispatchThread () : Thread.currentThread ();
      if (files == null) {
         return EMPTY_HANDLERS;
      }
      if (allSiblings) {
         files = collectSiblings (files);
      }
      ArrayList newHandlers = new ArrayList (files.length);
      for (File file : files) {
         importFile (file, newHandlers);
      }
      if (newHandlers.size () > 0) {
         FileTask[] handlers = new FileTask[newHandlers.size ()];
         newHandlers.toArray (handlers);
         return handlers;
      }
      return EMPTY_HANDLERS;
   }

   /**
    * Pools the regular files of every parent folder, then gathers, per selected file in order,
    * each pooled file equal to it or in its archive group.
    */
   private static File[] collectSiblings (File[] files) {
      HashSet folders = new HashSet (2 * files.length);
      for (File file : files) {
         folders.add (file.getParentFile ());
      }
      ArrayList packageList = new ArrayList (256);
      for (Iterator i = folders.iterator (); i.hasNext (); ){
         File folder = (File) i.next ();
         File[] packages = folder.listFiles ();
         for (int j = 0; j < packages.length; j++) {
            File file = packages[j];
            if (file.isFile ()) {
               packageList.add (file);
            }
         }
      }
      ArrayList selection = new ArrayList (files.length);
      for (int j = 0; j < files.length; j++) {
         File file = files[j];
         for (Iterator i = packageList.iterator (); i.hasNext (); ){
            File packageFile =  (File) i.next();
            if (packageFile.equals (file) || isSameArchiveGroup (file, packageFile)) {
               selection.add (packageFile);
               // Removing the match from the pool keeps a file claimed by an earlier selection
               // from being added twice.
               i.remove ();
            }
         }
      }
      File[] allFiles = new File[selection.size ()];
      selection.toArray (allFiles);
      return allFiles;
   }

   private static boolean isSameArchiveGroup (File file1, File file2) {
      String name1 = file1.getName ();
      String name2 = file2.getName ();
      return ArchiveFileHandler.isSameArchive (name1, name2)
         || RarExtractor.isSameVolumeSet (name1, name2)
         || ZipExtractor.isIgnored (name1, name2);
   }

   private boolean importFile (File file, ArrayList newHandlers) {
      // Missing or unreadable files are skipped and return false.
      if (file == null || !file.exists () || !file.canRead ()) {
         return false;
      }
      for (Iterator i = handlers.iterator (); i.hasNext(); ) {
         FileTask handler = (FileTask) i.next ();
         // The first registered handler accepting the name takes the file and is started again, so
         // no duplicate handler is created.
         if (handler.acceptName (file.getName ())) {
            handler.processFile (file);
            handler.start2 (app);
            return true;
         }
      }
      FileTask handler = null;
      String fileName = file.getName ();
      File targetDir = file.getParentFile();
      // When the file sits in a folder named by the packed-files label, extraction targets that
      // folder's parent.
      if (TextUtils.equalsNullSafe (targetDir.getName (), packedFilesDirLabel)) {
         targetDir = targetDir.getParentFile();
      }
      // RAR volumes are checked first, then archive names, then zip names; only the zip handler
      // receives the File itself.
      if (RarExtractor.isRarVolume (fileName)) {
         handler = new RarExtractor (fileName, targetDir);
      } else if (ArchiveFileHandler.isArchiveName (fileName)) {
         handler = new ArchiveFileHandler (fileName, targetDir);
      } else if (ZipExtractor.isZipName (fileName)) {
         handler = new ZipExtractor (file, targetDir);
      }
      if (handler != null) {
         handler.processFile (file);
         handlers.add (handler);
         newHandlers.add (handler);
         return true;
      }
      return false;
   }

   /**
    * Handlers that are still running stay registered and this returns false.
    */
   public boolean removeHandler (FileTask handler) {
      assert EventQueue.isDispatchThread () : Thread.currentThread ();
      switch (handler.getState ()) {
         case CANCELED: case ERROR: case DONE:
            return handlers.remove (handler);
         default:
            return false;
      }
   }
}
