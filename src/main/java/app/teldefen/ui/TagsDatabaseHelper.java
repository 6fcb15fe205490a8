/*
 * Creates the tag storage: a tags table seeded with one favorites row, whose name comes from the
 * app's string resources, and a tagged_files table that links file paths to tag ids. onCreate
 * builds both tables for a new database. onUpgrade builds the same tables only for the move from
 * version 1 to 2 and does nothing for any other pair. TeldeFen.instance must be set before either
 * method runs.
 */
package app.teldefen.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.teldefen.TeldeFen;
import com.teldefen.R;

public final class TagsDatabaseHelper extends SQLiteOpenHelper {

    public TagsDatabaseHelper(Context context, String name,
                              SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + "tags" + "(" + "_id"
                + " integer primary key autoincrement, " + "tag_name"
                + " text " + ");");

        // This is the first insert into an empty table, so autoincrement gives the favorites row
        // _id 1.
        db.execSQL("INSERT INTO tags(tag_name) VALUES (?)",
                new Object[]{TeldeFen.instance.getResources().getString(R.string.favorites_tagname)});

        // tag_id has no foreign key constraint, so rows here link to tags only through matching id
        // values.
        db.execSQL("create table " + "tagged_files" + "(" + "_id"
                + " integer primary key autoincrement, " + "tagged_file_path"
                + " text, " + "tag_id"
                + " integer " + ");");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            Log.w(TagsDatabaseHelper.class.getName(),
                    "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            db.execSQL("create table " + "tags" + "(" + "_id"
                    + " integer primary key autoincrement, " + "tag_name"
                    + " text " + ");");

            db.execSQL("INSERT INTO tags(tag_name) VALUES (?)",
                    new Object[]{TeldeFen.instance.getResources().getString(R.string.favorites_tagname)});

            db.execSQL("create table " + "tagged_files" + "(" + "_id"
                    + " integer primary key autoincrement, " + "tagged_file_path"
                    + " text, " + "tag_id"
                    + " integer " + ");");


        }
    }
}
