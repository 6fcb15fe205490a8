/*
 * Stores named tags and the files attached to them in a SQLite database, and can also hand
 * background tasks to a thread pool. Which of these an instance does depends on its constructor,
 * because primary and secondary hold different objects in each case. The database methods check
 * whether primary is an open database and open it through the helper if not, then run their
 * queries. Most of them close the helper before returning, so the next call opens the database
 * again. importTags rebuilds both tables from a line-based text stream.
 */
package app.tags;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import app.teldefen.ui.BackgroundTaskRunner;

import com.teldefen.TeldeFen;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.teldefen.ui.BackgroundTask;
import app.teldefen.ui.Prefs;
import app.teldefen.ui.TagsDatabaseHelper;
import util.Helpers;

public class TagStore
{
   public final int kind;
   /**
    * With the Context constructor, secondary is the TagsDatabaseHelper and primary is the
    * SQLiteDatabase obtained from it, which stays null until first opened; with the int
    * constructor, primary is a main-looper Handler and secondary is a cached thread pool. The
    * casts in each method assume the matching constructor.
    */
   public Object secondary;
   public Object primary;

   /**
    * Wraps each path from getTaggedFilePaths in a File, keeping the same order, so paths already
    * pruned there for missing files never appear here.
    */
   public ArrayList getTaggedFiles(long tagId) {
      ArrayList taggedFilePaths = getTaggedFilePaths(tagId);
      ArrayList arrayList = new ArrayList();
      for(int i = 0; i < taggedFilePaths.size(); ++i) {
         arrayList.add(new File((String)taggedFilePaths.get(i)));
      }
      return arrayList;
   }

   /**
    * Only records the helper for search.db at schema version 2; no database is opened until a
    * method needs one.
    */
   public TagStore(Context context) {
      this.kind = 24;
      this.secondary = new TagsDatabaseHelper(context, "search.db", null, 2);
   }

   public long insertTag(String tagName) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("tag_name", tagName);
      Object database = this.primary;

      // closeDatabase closes the helper and the database it handed out, so after any earlier call
      // isOpen is false and the database is reopened here.
      if (database==null || ! ((SQLiteDatabase)database).isOpen()) {
         openDatabase();
      }

      // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted.
      long id = ((SQLiteDatabase)this.primary).insert("tags", null, contentValues);
      closeDatabase();
      return id;
   }

   public void addTaggedFile(String path, long tagId) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("tagged_file_path", path);
      contentValues.put("tag_id", tagId);
      Object database = this.primary;

      if (database == null || ! ((SQLiteDatabase)database).isOpen()) {
         openDatabase();
      }

      // The same file can be spelled with a /sdcard/ or a /storage/emulated/0/ prefix, so existing
      // rows for this tag are deleted under both spellings before the insert, leaving one row. For
      // example, adding "/sdcard/a.txt" deletes "/sdcard/a.txt" and "/storage/emulated/0/a.txt"
      // for that tag, then inserts "/sdcard/a.txt".
      String tPath = path.replace("/sdcard/", "/storage/emulated/0/");
      ((SQLiteDatabase)this.primary).delete("tagged_files", "tagged_file_path = ? AND tag_id = ?", new String[]{path, Long.toString(tagId)});
      if (path.startsWith("/sdcard/")) {
         ((SQLiteDatabase)this.primary).delete("tagged_files", "tagged_file_path = ? AND tag_id = ?", new String[]{tPath, Long.toString(tagId)});
      }

      if (path.startsWith("/storage/emulated/0/")){
         tPath = path.replace("/storage/emulated/0/", "/sdcard/");
         ((SQLiteDatabase)this.primary).delete("tagged_files", "tagged_file_path = ? AND tag_id = ?", new String[]{tPath, Long.toString(tagId)});
      }

      ((SQLiteDatabase)this.primary).insert("tagged_files", null, contentValues);
      closeDatabase();
   }

   /**
    * Deletes only the row with exactly this path spelling; the tag id is turned into text with
    * Helpers.withPrefix and an empty prefix.
    */
   public void removeTaggedFile(int tagId, String path) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("tagged_file_path", path);
      contentValues.put("tag_id", tagId);
      Object database = this.primary;

      if (database == null || ! ((SQLiteDatabase)database).isOpen()) {
         openDatabase();
      }

      ((SQLiteDatabase)this.primary).delete("tagged_files", "tagged_file_path = ? AND tag_id = ?", new String[]{path, Helpers.withPrefix(tagId, "")});
      closeDatabase();
   }

   /**
    * Deletes the tag and every tagged_files row that points at it. The files themselves stay.
    */
   public void deleteTag(long tagId) {
      Object database = this.primary;

      if (database == null || ! ((SQLiteDatabase)database).isOpen()) {
         openDatabase();
      }

      ((SQLiteDatabase)this.primary).delete("tagged_files", "tag_id = ?", new String[]{Long.toString(tagId)});
      ((SQLiteDatabase)this.primary).delete("tags", "_id = ?", new String[]{Long.toString(tagId)});
      closeDatabase();
   }

   /**
    * getWritableDatabase lets the helper create or upgrade search.db when needed; the result is
    * kept in primary for the calling method.
    */
   public void openDatabase() {
      this.primary = ((TagsDatabaseHelper)this.secondary).getWritableDatabase();
   }

   public void closeDatabase() {
      ((TagsDatabaseHelper)this.secondary).close();
   }

   /**
    * Returns only paths whose file still exists. A row for a missing file is deleted by path
    * alone, which removes that path under every tag, not only tagId.
    */
   public ArrayList getTaggedFilePaths(Long tagId) {
      ArrayList<String> paths = new ArrayList<>();
      Object database = this.primary;

      if (database==null || ! ((SQLiteDatabase)database).isOpen()) {
         openDatabase();
      }

      Cursor cr = ((SQLiteDatabase)this.primary).query("tagged_files", new String[]{"tagged_file_path"}, "tag_id = ?", new String[]{tagId.toString()}, null, null, null);
      cr.moveToFirst();

      while(!cr.isAfterLast()) {
         if (new File(cr.getString(0)).exists()) {
            paths.add(cr.getString(0));
         }else {
            ((SQLiteDatabase)this.primary).delete("tagged_files", "tagged_file_path = ? ", new String[]{cr.getString(0)});
         }

         cr.moveToNext();
      }

      cr.close();
      closeDatabase();
      return paths;
   }

   /**
    * kind 25 holds a main-thread Handler and a cached thread pool.
    */
   public TagStore(int kind) {
      this.kind = kind;
      this.primary = new Handler(Looper.getMainLooper());
      this.secondary = Executors.newCachedThreadPool();
   }

   /**
    * Returns 0 when no tag has exactly this name; if several match, the first row's id is used.
    */
   public long getTagId(String tagName) {
      Object database = this.primary;

      if (database==null || ! ((SQLiteDatabase)database).isOpen())
          openDatabase();

      Cursor cr = ((SQLiteDatabase)this.primary).query("tags", new String[]{"_id"}, "tag_name = ?", new String[]{tagName}, null, null, null);
      if (!cr.moveToFirst()) {
          cr.close();
          return 0L;
      }
      long id = cr.getInt(0);
      cr.close();
      closeDatabase();
      return id;
   }

   public SparseArray getTagMap() {
      SparseArray tags = new SparseArray();
      Object database = this.primary;

      if (database == null || ! ((SQLiteDatabase)database).isOpen()) {
          openDatabase();
      }

      // The "## Searched ###" tag is never returned, and "## Recent ###" is skipped only while
      // prefEnableRecent is false. Keys are the tag ids and values are the names.
      Cursor cr = ((SQLiteDatabase)this.primary).query("tags", new String[]{"_id", "tag_name"}, "tag_name IS NOT ?", new String[]{"## Searched ###"}, null, null, null, null);
      cr.moveToFirst();

      while(!cr.isAfterLast()) {
          if (!Prefs.getBoolean("prefEnableRecent") && cr.getString(1).equals("## Recent ###")) {
          } else {
              tags.put(cr.getInt(0), cr.getString(1));
          }
          cr.moveToNext();
      }

      cr.close();
      closeDatabase();
      return tags;
   }

   /**
    * Needs the int constructor. Any exception from the casts or from execute, such as a rejected
    * task, is logged rather than thrown.
    */
   public void dispatchCallback(BackgroundTask task) {
      try {
         ((ExecutorService)this.secondary).execute(new BackgroundTaskRunner((Handler)this.primary, task, 5, false));
      } catch (Exception e) {
         TeldeFen.logMessage(e.getMessage());
      }
   }

   /**
    * Lines containing "/" are file paths for the nearest tag-name line above them, and other lines
    * are tag names. For example, "Work", "/sdcard/a.txt", "Home", "/sdcard/b.txt" gives two tags
    * with one file each. Input of zero or one line leaves the database unchanged, and an
    * IOException keeps the lines read so far.
    */
   public void importTags(InputStream stream) {
      ArrayList<String> lines = new ArrayList<>();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
         String line;
         while ((line = reader.readLine()) != null) {
            lines.add(line);
         }
      } catch (IOException e) {
         TeldeFen.logMessage(e.getMessage());
      }

      if (lines.size() > 1) {
         Object database = this.primary;
         if (database == null || !((SQLiteDatabase)database).isOpen()) {
            this.openDatabase();
         }

         ((SQLiteDatabase)this.primary).delete("tagged_files", (String)null, (String[])null);
         ((SQLiteDatabase)this.primary).delete("tags", (String)null, (String[])null);
         // Paths that appear before any tag-name line are stored with tag_id 0.
         long tagId = 0L;

         for (String line : lines) {
            ContentValues values = new ContentValues();
            if (line.contains("/")) {
               values.put("tagged_file_path", line);
               values.put("tag_id", tagId);
               ((SQLiteDatabase)this.primary).insert("tagged_files", (String)null, values);
            } else {
               values.put("tag_name", line);
               tagId = ((SQLiteDatabase)this.primary).insert("tags", (String)null, values);
            }
         }
         this.closeDatabase();
      }

   }
}
