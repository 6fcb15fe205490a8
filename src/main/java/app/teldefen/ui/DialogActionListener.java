package app.teldefen.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

/**
 * mode picks the branch and fixes what target and extra hold. Mode 0 takes a custom-speed EditText
 * plus the speed list dialog. Mode 1 takes the list labels plus a matching int array of speeds.
 * Any other value takes a tag EditText plus a TeldeFen.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object target;
    public final Object extra;
    public final TeldeFenActivity activity;

    public DialogActionListener(TeldeFenActivity activity, Object target, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onClick(DialogInterface clickedDialog, int which) {
        switch (mode) {
            case 0:
                final EditText targetEditText = (EditText) target;
                // This is the speed list dialog that opened the input dialog; it stays open when
                // the input is rejected.
                final DialogInterface dialog = (DialogInterface) extra;
                
                String input = targetEditText.getText().toString();
                
                if (!input.isEmpty()) {
                    try {
                        float speed = Float.parseFloat(input);
                
                        // Accepts 0.1 to 100 inclusive and stores the value times 100, rounded:
                        // 1.25 is saved as 125, 0.1 as 10 and 100 as 10000.
                        if (speed >= 0.1 && speed <= 100) {
                            speed *= 100f;
                            Prefs.setInt("prefSpeed", Math.round(speed));
                            // prefSpeedCustom keeps the typed value; picking a preset resets it to
                            // -1.
                            Prefs.setInt("prefSpeedCustom", Math.round(speed));
                            FPService.savePreferences(activity);
                            // Only a playing player is paused and restarted; otherwise only the
                            // stored preference changes.
                            if (FPService.mediaPlayer != null) {
                                if (FPService.mediaPlayer.playing) {
                                    FPService.mediaPlayer.pause(false);
                                    FPService.mediaPlayer.start();
                                }
                            }
                            dialog.dismiss(); // Dismiss the dialog manually
                        } else {
                            Toast.makeText(activity, "Value must be between 0.1 and 100", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(activity, "Invalid number format", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "No input provided", Toast.LENGTH_SHORT).show();
                }
            
            
                break;
                
            case 1:
            
            
                // which indexes both the labels and numbers, so the two arrays must keep the same
                // length and order.
                final String buttonText = ((CharSequence[])target)[which].toString();
                int[] numbers = (int[]) extra;
                
                if (buttonText.startsWith("Custom")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Enter a number");
                    
                    // Create an EditText (input) for user input
                    final EditText input1 = new EditText(activity);
                    input1.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL); // Set input type to decimal
                    final int lastInt = Prefs.getInt("prefSpeed"); // This will read the persistent int
                    // The field is prefilled in the units the user types: a stored 125 shows as
                    // 1.25.
                    final double lastValue = (double) lastInt / 100;
                    input1.setText(String.valueOf(lastValue)); // show the current speed
                    builder.setView(input1);
                    
                    // Set up the positive button to retrieve the input and do something with it
                    builder.setPositiveButton("OK", new DialogActionListener(activity, input1, clickedDialog, 0));
                    
                    // Set up the negative button to just close the dialog
                    builder.setNegativeButton("Cancel", new DialogChoiceListener(3));
                    
                    // Show the dialog
                    builder.show();
                } else {
                    
                    
                    
                    final int speed = numbers[which];
                
                    Prefs.setInt("prefSpeed", speed);
                    Prefs.setInt("prefSpeedCustom", -1);
                    FPService.savePreferences(activity);
                    if (FPService.mediaPlayer != null) {
                        if (FPService.mediaPlayer.playing) {
                            FPService.mediaPlayer.pause(false);
                            FPService.mediaPlayer.start();
                        }
                    }
                    // Presets close the list after a 500 ms wait on a separate thread, so the UI
                    // thread is not blocked.
                    new Thread(new DelayedDismissTask(clickedDialog, 0)).start();
                }
                break;
                    
            default: {
            
            
                EditText tagInput = (EditText) target;
                TeldeFen application = (TeldeFen) extra;
                // OK button clicked, handle the input
    
                Editable tagText = tagInput.getText();
                
                // Create an instance of the helper class
                TagsDatabaseHelper dbHelper = new TagsDatabaseHelper(application, "search.db", null, 2);
    
                // Insert a tag
                String tag = tagText.toString();
                ContentValues values = new ContentValues();
                values.put("tag_name", tag);
    
                // Insert the tag into the database
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // The database is opened and closed on each click. The insert result is not
                // checked, and the folder reloads either way.
                db.insert("tags", null, values);
    
                // Don't forget to close the database when done
                dbHelper.close();
    
                // Reloads the home folder so the new tag shows.
                activity.loadFolder(Prefs.getString("prefHomeDir"), TeldeFen.tagsEnabled);
        
            
                break;
            }
        }
        
    }
}
