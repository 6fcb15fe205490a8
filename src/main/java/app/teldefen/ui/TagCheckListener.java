/*
 * Handles a tag checkbox toggle by adding or removing, in TagStore, a link between the tag whose
 * id is the button's id and a file. Action 10 uses the list item at the stored position, found
 * through playlistItems and folderItems. Action 16 uses the service's current item, and other
 * actions change nothing in the store. When an uncheck removes the tag that home is listing, the
 * list is rebuilt from the store. When selectedTags holds exactly one entry, any toggle closes the
 * adapter's dialog.
 */
package app.teldefen.ui;

import android.util.Log;
import android.util.SparseArray;
import android.widget.CompoundButton;

import app.tags.TagStore;
import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class TagCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int action;
    public final int position;
    public final SparseArray selectedTags;
    public final TagStore db;
    public final ItemClickListener owner;

    public TagCheckListener(ItemClickListener owner, int position, int action, SparseArray selectedTags) {
        this.owner = owner;
        this.position = position;
        this.action = action;
        this.selectedTags = selectedTags;
        // Made once per listener and reused for every toggle; the rebuild below opens a second
        // store of its own.
        this.db = new TagStore(owner.adapter.app);
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        FolderListAdapter adapter = this.owner.adapter;
        // The list item is resolved on every toggle, whatever the action, so the position must map
        // to entries in both collections.
        Track item = (Track) FPService.folderItems.get(TeldeFenActivity.playlistItems.get(this.position));

        if (isChecked) {
            if (action == 10) {
                db.addTaggedFile(item.path, button.getId());
            }
            if (action == 16 && FPService.currentItem != null) {
                db.addTaggedFile(FPService.currentItem.path, button.getId());
            }

        } else {
            if (action == 10) {
                db.removeTaggedFile(button.getId(), item.path);
            }
            if (action == 16 && FPService.currentItem != null) {
                db.removeTaggedFile(button.getId(), FPService.currentItem.path);
            }

            // Only when home shows the tag whose id equals shownTagId is that tag's list
            // rebuilt, so the file just untagged drops out.
            if (TeldeFenActivity.returnHomeOnBack && TeldeFenActivity.shownTagId == button.getId()) {
                LinkedHashMap tagFiles = new LinkedHashMap(); //Holds all home items belonging to a tag
                try {
                    TagStore tagStore = new TagStore(adapter.app);
                    ArrayList filePathsList = tagStore.getTaggedFilePaths(TeldeFenActivity.shownTagId);

                    // Each path becomes a new Track keyed by that path, so the map follows the
                    // store's order and holds one entry per path.
                    for (int i = 0; i < filePathsList.size(); i++) {
                        Track track = new Track((String) filePathsList.get(i), TeldeFen.tagsEnabled);
                        tagFiles.put((String) filePathsList.get(i), track);
                    }
                } catch (Exception e) {
                    TeldeFen.logMessage(e.getMessage());
                }

                adapter.activity.refreshUI(tagFiles);
                Log.d("TeldeFen", "notifyDataSetChanged, tag assignment");
            }
        }

        // Runs after both check and uncheck.
        if (this.selectedTags.size() == 1) {
            adapter.dialog.dismiss();
        }
    }
}
