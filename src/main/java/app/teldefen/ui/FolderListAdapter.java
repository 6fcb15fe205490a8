/*
 * Binds the folder and playlist rows of a RecyclerView to the playback service's static state, and
 * routes each row's controls to shared listeners. Row order comes from
 * TeldeFenActivity.playlistItems, whose entries are keys into FPService.folderItems.
 * getItemViewType picks a layout from the item kind and the prefFontSize preference,
 * onCreateViewHolder inflates it into a TrackViewHolder, and onBindViewHolder fills it. The row
 * whose path equals FPService.activeItemPath is drawn expanded with progress and seek controls,
 * and every other row is drawn collapsed. The static helpers rewind, fastForward, restartTrack and
 * skipTrack drive the service and then refresh the activity, and the constructor must run first
 * because it loads the bitmaps and progress handler that binding reads.
 */
package app.teldefen.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.teldefen.FPService;
import com.teldefen.TeldeFen;
import com.teldefen.TeldeFenActivity;
import com.teldefen.R;
import com.teldefen.StartActivity;

import teldefen.actions.WhereWasIClickListener;
import teldefen.actions.TouchListener;
import scroll.SectionTitleProvider;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

/**
 * Implementing SectionTitleProvider lets a scroller label any position with the string from
 * getSectionTitle.
 */
public final class FolderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider
{
    /**
     * Holds a path string for other code to read; no method here reads or sets it.
     */
    public String openedPath;
    public final LayoutInflater inflater;
    public Context context;
    public AlertDialog dialog = null;
    /**
     * The application object, taken from the second activity argument's application context and
     * cast to TeldeFen.
     */
    public final com.teldefen.TeldeFen app;
    /**
     * Unlike the other listeners, this one is built with only an integer and gets no reference to
     * the adapter.
     */
    public final PlaybackClickListener queueCounterListener = new PlaybackClickListener(1);
    public final WhereWasIClickListener whereWasIListener  = new WhereWasIClickListener(this);

    // Listeners
    public final ItemClickListener                rowClickListener   = new ItemClickListener(this, 0);
    /**
     * Each listener below is created once and attached by onBindViewHolder to every row that has
     * the matching view. Per-row data is therefore not held in the listener, and
     * onCreateViewHolder stores each row's TrackViewHolder as the view's tag.
     */
    public final TouchListener                    touchListener      = new TouchListener(2, this);
    public final ModeClickListener                addShortcutListener = new ModeClickListener(this, 0);
    public final ModeClickListener                nextListener = new ModeClickListener(this, 1);
    public final ModeClickListener                previousListener      = new ModeClickListener(this, 2);
    public final ModeLongClickListener            previousLongListener  = new ModeLongClickListener(this, 0);
    public final ModeLongClickListener            nextLongListener = new ModeLongClickListener(this, 1);
    public final PlaybackClickListener            seekBackListener   = new PlaybackClickListener(this, 2);
    public final PlaybackClickListener            seekForwardListener = new PlaybackClickListener(this, 3);
    public final ItemClickListener                controlClickListener = new ItemClickListener(this, 1);
    public final ItemClickListener                playClickListener    = new ItemClickListener(this, 2);
    public final ModeLongClickListener            playLongClickListener = new ModeLongClickListener(this, 2);
    /**
     * Receives the decoded icons and backs the restart, string lookups and screen metrics in
     * onBindViewHolder.
     */
    public final TeldeFenActivity activity;

    /**
     * Both arguments are activities with different jobs. The first one stores the icons and is the
     * target of the progress handler. The second one supplies the application context, the
     * inflater and the resources the bitmaps are decoded from.
     */
    public FolderListAdapter(TeldeFenActivity activity, TeldeFenActivity teldeFenActivity)
    {
        this.activity = activity;
        this.app      = (com.teldefen.TeldeFen) teldeFenActivity.getApplicationContext();

        this.inflater = LayoutInflater.from(teldeFenActivity);

        // Every icon is decoded once here into activity fields. onBindViewHolder only hands these
        // shared bitmaps to image views and never decodes per row.
        activity.folderIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.playfolder);
        activity.folderShortcutIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.playfolder_shortcut);
        activity.currentFolderIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.playfolder_current);
        activity.currentFolderShortcutIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.playfolder_current_shortcut);
        activity.tagIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.playtag);
        activity.playIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.control_play);
        activity.currentPlayIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.control_play_current);
        activity.pauseIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.control_pause_glow);
        activity.quickActionIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.control_quickaction);
        activity.currentQuickActionIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.control_quickaction_current);
        activity.folderPauseIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.playfolder_pause);
        activity.pausedFolderShortcutIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.playfolder_pause_shortcut);
        activity.tagPauseIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.playtag_pause);
        activity.rightIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.control_right);
        activity.leftIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.control_left);
        activity.seekForwardIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.control_ssf);
        activity.seekBackIcon = BitmapFactory.decodeResource(teldeFenActivity.getResources(), R.drawable.control_ssb);
        // Stored statically because onBindViewHolder converts 36 dp to pixels with it when it
        // sizes the progress message.
        TeldeFenActivity.densityScale = teldeFenActivity.getResources().getDisplayMetrics().density;

        // The handler runs on the main looper, so its messages are handled on the UI thread where
        // the row views live. It holds the activity only through a weak reference, and the static
        // field makes it the target that onBindViewHolder posts progress messages to.
        MusicProgressHandler p = new MusicProgressHandler(Looper.getMainLooper());

        p.activityRef = new WeakReference<TeldeFenActivity>(activity);
        TeldeFenActivity.musicProgressHandler = p;
    }

    /**
     * Returns the track at the given index of the current list
     */
    public static Track getItem(int position) {

        // Positions past the end are clamped to the last item. An empty list, or a key missing
        // from folderItems, yields a placeholder track.
        if (position >= TeldeFenActivity.playlistItems.size()) {
            // Clamping runs before the empty check, so an empty list briefly gives -1, but the
            // return just below comes first and get(-1) is never reached. Example: with 3 items,
            // position 5 becomes 2.
            position = TeldeFenActivity.playlistItems.size() - 1;
        }
        if (TeldeFenActivity.playlistItems.isEmpty()) return new Track(false);

        // playlistItems holds keys, and the Track itself comes from FPService.folderItems.
        Track track = FPService.folderItems.get(TeldeFenActivity.playlistItems.get(position));
        return track != null ? track : new Track(false);
    }

    /**
     * Rewind current track by the seconds set in the settings
     */
    public static void rewind() {

        // The toast is shown even when no service is bound. Example: with prefSkipSeconds 10 it
        // reads "- 10 sec".
        Toast.makeText(TeldeFen.instance, "- " + Prefs.getInt("prefSkipSeconds") + " sec", Toast.LENGTH_SHORT).show();

        // The seek itself is a static FPService call, made only while TeldeFen.service is set.
        if (TeldeFen.service != null) {
            FPService.skipBackward();
        }
    }

    /**
     * Skip current track ahead by the seconds set in the settings
     */
    public static void fastForward() {

        // Mirrors rewind with a "+" prefix and FPService.skipForward.
        Toast.makeText(TeldeFen.instance, "+ " + Prefs.getInt("prefSkipSeconds") + " sec", Toast.LENGTH_SHORT).show();

        if (TeldeFen.service != null) {
            FPService.skipForward();
        }
    }

    /**
     * Calls the service's playPreviousSong and then redraws the list through the given activity.
     * Nothing happens without a bound service.
     */
    public static void restartTrack(TeldeFenActivity teldeFenActivity) {

        if (TeldeFen.service != null) {
            TeldeFen.service.playPreviousSong();

            // The list is refreshed only when there is an active item. Animation and the
            // refreshPending flag are set only when that item is a plain track, not a directory or
            // header.
            if (!FPService.activeItemPath.isEmpty()) {
                if (FPService.playlistItems != null && FPService.playlistItems.get(FPService.activeItemPath) != null
                        && !FPService.playlistItems.get(FPService.activeItemPath).isDirectory && !FPService.playlistItems.get(FPService.activeItemPath).isHeader) {

                    TeldeFen.setAnimationState(true);
                    TeldeFenActivity.refreshPending = true;
                }

                teldeFenActivity.refreshUI(null);
            }
        }
    }

    /**
     * Advances playback and redraws the list, with crossfade handling around the advance. The
     * steps run in a fixed order: deleteCurrentFile(true) is called, the player may pause, the
     * next item is chosen, the list is refreshed, and the fade may start.
     */
    public static void skipTrack(TeldeFenActivity teldeFenActivity) {

        if (TeldeFen.service != null) {

            Log.d("TeldeFen", "FPS: skip track");

            if(FPService.playlistItems != null) {

                TeldeFen.service.deleteCurrentFile(true);

                // When crossfading is on and prefCrossFadeSkip is 1, the player is paused before
                // moving on, so the old track does not keep sounding during the switch.
                if(CrossfadePlayer.getCrossFadeOffset() > 0
                        && Prefs.getInt("prefCrossFadeSkip").equals(1))
                {
                    FPService.mediaPlayer.pause(false);
                }

                // Play sequences 2 and 3 go through processNextSong(true). Any other sequence goes
                // through the completion listener, as if the track had ended on its own.
                if (FPService.playSequence == 3 || FPService.playSequence == 2) {
                    TeldeFen.service.processNextSong(true);
                } else {
                    TeldeFen.service.completionListener.onTrackComplete();
                }

                // Reads activeItemPath after the advance, so the animation flag reflects the newly
                // chosen item.
                if (!FPService.playlistItems.isEmpty() && !FPService.activeItemPath.isEmpty() &&
                        FPService.playlistItems.get(FPService.activeItemPath) != null &&
                        !FPService.playlistItems.get(FPService.activeItemPath).isDirectory && !FPService.playlistItems.get(FPService.activeItemPath).isHeader) {

                    TeldeFen.setAnimationState(true);
                    TeldeFenActivity.refreshPending = true;
                }

                teldeFenActivity.refreshUI(null);

                if(CrossfadePlayer.getCrossFadeOffset() > 0
                        && Prefs.getInt("prefCrossFadeSkip").equals(0))
                {
                    // With prefCrossFadeSkip 0 the fade task runs after the refresh, so the switch
                    // is faded instead of paused.
                    FPService.mediaPlayer.fadeTask.run();
                }
            }
        }
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored for the cast in onBindViewHolder, which reads the progress bitmap from this
        // context.
        context = recyclerView.getContext();
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Out-of-range positions get type 0, which maps to the not_available layout.
        if(TeldeFenActivity.playlistItems.isEmpty() || TeldeFenActivity.playlistItems.size() <= position)
        {
            Log.d("TeldeFen", "getView Anomaly, no file list or wrong index");
            return 0;
        }

        Track track = FPService.folderItems.get(TeldeFenActivity.playlistItems.get(position));

        if (track != null) {
            // Separators get type 5 no matter what the font setting is.
            if (track.isSeparator)
                return 5;

            // Font settings map to type pairs (folder-like, track): 0 gives 3 and 1, 1 gives 7 and
            // 6, 2 gives 4 and 2, and any other value gives 0. Example: prefFontSize 1 with a
            // directory gives 7.
            int fontPos = Prefs.getInt("prefFontSize");

            if (track.isDirectory || track.isHeader || track.isPlaylist)
                return (fontPos == 0 ? 3 : (fontPos == 1 ? 7 : (fontPos == 2 ? 4 : 0)));
            else
                return (fontPos == 0 ? 1 : (fontPos == 1 ? 6 : (fontPos == 2 ? 2 : 0)));
        } else {
            return 0;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = 0;

        // Types 4 and 7 share the large folder layout, and types 2 and 6 share the large track
        // layout, so the two large font settings inflate the same views.
        switch(viewType)
        {
            case 0: layout = R.layout.not_available;break;
            case 1: layout = R.layout.list_item_icon_text;break;
            case 3: layout = R.layout.list_item_icon_text_folder;break;
            case 6: layout = R.layout.list_item_icon_text_large;break;
            case 4:
            case 7: layout = R.layout.list_item_icon_text_folder_large;break;
            case 2: layout = R.layout.list_item_icon_text_large;break;
            case 5:
            {
                // With two or more directory shortcuts the inactive shortcut layout is used.
                // legacyM3uMode then overrides both choices with the layout that carries the
                // sanctionsMessage view.
                layout = FPService.dirShortcuts.size() >= 2 ? R.layout.folder_shortcut_inactive : R.layout.folder_shortcut;

                if (TeldeFen.legacyM3uMode)
                    layout = R.layout.folder_shortcut_sanctioned;
            } break;
            default: layout = 0;
        }

        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        final View view = inflater.inflate(layout, parent, false);
        TrackViewHolder holder = new TrackViewHolder(view);
        // Starts unselected. onBindViewHolder sets selected for directories, headers and
        // playlists, and it then decides which icon set and layout rules apply.
        holder.selected = false;
        holder.row = view;

        // Layouts differ in which of these ids they contain, so some fields stay null. Binding
        // checks seekForwardButton, seekBackButton, subtitleView, divider, folderProgressView and
        // addShortcutButton before use, and skips all row controls when thumbnail is null.
        holder.titleView = view.findViewById(R.id.text);
        holder.progressView = view.findViewById(R.id.pbar);
        holder.nextButton = view.findViewById(R.id.iconFF);
        holder.seekBackButton = view.findViewById(R.id.iconSSB);
        holder.previousButton = view.findViewById(R.id.iconFB);
        holder.seekForwardButton = view.findViewById(R.id.iconSSF);
        holder.folderProgressView = view.findViewById(R.id.folder_progress);
        holder.subtitleView = view.findViewById(R.id.text2);
        holder.divider = view.findViewById(R.id.divider);
        holder.thumbnail = view.findViewById(R.id.icon);
        holder.quickActionButton = view.findViewById(R.id.iconCtrl);
        holder.addShortcutButton = view.findViewById(R.id.addFolderShortcut);

        // The holder is kept as the tag so code holding only the row view, such as the
        // lastNotifiedIndex check in onBindViewHolder, can recover its position.
        view.setTag(holder);

        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
    {
        // Holders are recycled, so every branch below sets visibility, colors, icons and layout
        // rules again instead of relying on what the last bind left.
        TrackViewHolder holder = (TrackViewHolder) viewHolder;

        final View row = holder.row;
        final ImageView divider = holder.divider;
        final ImageView quickActionButton = holder.quickActionButton;
        final ImageView seekBackButton = holder.seekBackButton;
        final ImageView seekForwardButton = holder.seekForwardButton;
        final ImageView previousButton = holder.previousButton;
        final ImageView nextButton = holder.nextButton;
        final ImageView progressView = holder.progressView;
        final ImageView thumbnail = holder.thumbnail;
        final TextView  subtitleView = holder.subtitleView;
        final TextView  titleView = holder.titleView;

        int position = i;

        // With no list data the activity cannot bind rows. Browsing is reset to "/",
        // TeldeFen.activity is cleared, StartActivity is started and this activity finishes.
        if (TeldeFenActivity.playlistItems == null || TeldeFenActivity.playlistItems.isEmpty()) {
            Log.d("TeldeFen", "Data is missing, rerun StartActivity from getView()");
            FPService.currentFolder = "/";
            Intent restartIntent = new Intent(activity, StartActivity.class);
            TeldeFen.activity = null;
            Toast.makeText(activity.getApplicationContext(), "Restart : Data is missing, restart", Toast.LENGTH_LONG).show();
            activity.startActivity(restartIntent);
            activity.finish();
            return;
        }

        // Positions are clamped into playlistItems. Example: with 4 items, position 6 binds item
        // 3.
        if (position >= TeldeFenActivity.playlistItems.size()) {
            position = TeldeFenActivity.playlistItems.size() - 1;
            Log.d("TeldeFen", "getView Anomaly - impossible position - afFilelistArray size " + TeldeFenActivity.playlistItems.size());
        }

        if (position < 0) {
            position = 0;
            Log.d("TeldeFen", "getView Anomaly, negative position");
        }

        Track track = FPService.folderItems.get(TeldeFenActivity.playlistItems.get(position));
        if (track == null) track = new Track(false);
        final boolean isPlaylist  = track.isPlaylist;
        final boolean isDirectory = track.isDirectory;
        final boolean isHeader    = track.isHeader;

        // Separator rows return before any row listener or highlight logic runs. They get only the
        // add-shortcut handler and the sanctions text.
        if (track.isSeparator) {

            if (holder.addShortcutButton != null) {
                holder.addShortcutButton.setOnClickListener(addShortcutListener);
            }

            final TextView sanctionsMessage = row.findViewById(R.id.sanctionsMessage);

            if (sanctionsMessage != null) {
                sanctionsMessage.setText(Html.fromHtml(activity.getResources().getString(
                        R.string.sanctioned) ,Html.FROM_HTML_MODE_LEGACY));

                // LinkMovementMethod makes the links in the HTML string clickable.
                sanctionsMessage.setMovementMethod(LinkMovementMethod.getInstance());
            }

            return;
        }

        row.setOnClickListener(rowClickListener);

        // Marks folder-like rows. The highlighted branch uses it to choose between the track icons
        // and the folder or tag icons.
        holder.selected = isDirectory || isHeader || isPlaylist;
        holder.path     = track.path;
        holder.position = position;

        // An exact path match with the service's active item makes this the expanded row.
        final boolean highlight = holder.path.equals(FPService.activeItemPath);

        if (thumbnail != null)
        {
            thumbnail.setOnClickListener(playClickListener);
            thumbnail.setOnLongClickListener(playLongClickListener);
            progressView.setOnTouchListener(touchListener);
            nextButton.setOnClickListener(nextListener);
            previousButton.setOnClickListener(previousListener);
            previousButton.setOnLongClickListener(previousLongListener);

            if (seekForwardButton != null)
                seekForwardButton.setOnClickListener(seekForwardListener);

            nextButton.setOnLongClickListener(nextLongListener);

            if (seekBackButton != null)
                seekBackButton.setOnClickListener(seekBackListener);

            // Playlist rows hide the quick-action button, and all other rows show it and attach
            // the control listener.
            if (isPlaylist) {
                quickActionButton.setVisibility(View.INVISIBLE);
            } else {
                quickActionButton.setOnClickListener(controlClickListener);
                quickActionButton.setVisibility(View.VISIBLE);
            }

            if(TeldeFenActivity.playlistItems.size() > position)
                titleView.setText(track.artist);
            else
                titleView.setText("");

            // A header whose artist text is the literal "## Recent ###" shows the localized
            // recents label instead.
            if(isHeader && titleView.getText().equals("## Recent ###"))
                titleView.setText(TeldeFen.instance.getResources().getString(R.string.recents_tagname));

            // At the root folder an unselected directory is labeled by whether its name contains a
            // dash. Example: "1A2B-3C4D" becomes "Card 1A2B-3C4D (tap here to enter)", and a name
            // without a dash is prefixed with "Internal".
            if(!track.isSelected && isDirectory && FPService.currentFolder.equals("/"))
            {
                titleView.setText(String.format("%s %s (tap here to enter)", (titleView.getText().toString().contains("-")) ? "Card" : "Internal", titleView.getText()));
            }

            if (!isDirectory && !isHeader && !isPlaylist && TeldeFenActivity.playlistItems.size() > position && subtitleView != null)
            {
                // The highlighted row shows durationText, which the branch below fills with a
                // bitrate in kbps, plus sizeText. Other rows show minutes and seconds with a
                // zero-padded seconds field. Example: 125 seconds gives floor(125/60)=2 and
                // 125-120=5, which is under 10, so the result is " [2:05]". A duration of 0 gives
                // an empty string.
                final String infoText =
                                highlight ?
                        " [" + track.durationText + " kbps, " + track.sizeText + "MB]" :
                        track.durationSeconds > 0 ? " [" + (int) Math.floor( (1.0 * track.durationSeconds) / 60 )
                                + ":" + (track.durationSeconds-60*Math.floor(1.0*track.durationSeconds/60)<10?"0":"")
                                + (int)(track.durationSeconds-60*Math.floor(1.0*track.durationSeconds/60))+"]"
                                : "";

                if(TeldeFen.tagsEnabled)
                {
                    // The tag title is used when it is non-empty, or when there is no file to
                    // name. Otherwise the file name is shown, or "" when there is no file,
                    // followed by infoText.
                    if (track.title != null && (!track.title.isEmpty() || track.getFile() == null))
                        subtitleView.setText(track.title + infoText);
                    else
                        subtitleView.setText((track.getFile() != null ? track.getFile().getName() : "") + infoText);
                }
                else if(highlight)
                {
                    StringBuilder infoTextBuilder = new StringBuilder();

                    // The bitrate is read only once and cached in durationText. If an exception
                    // leaves it empty, the next bind of this row tries again.
                    if(track.durationText.isEmpty()) {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(track.getFile().getCanonicalPath());
                            String bitrateText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

                            if(bitrateText != null) {
                                // The metadata bitrate is in bits per second. Example: "192000"
                                // becomes 192.
                                int bitrateKbps = Integer.parseInt(bitrateText) / 1000;
                                track.durationText = String.valueOf(bitrateKbps);
                            }else track.durationText = "0";
                        } catch (Exception e) {
                            TeldeFen.logMessage(e.getMessage());
                        }
                        // Release is in its own try, so a failed read still releases the retriever
                        // and a failed release is logged on its own.
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            TeldeFen.logMessage(e.getMessage());
                        }
                    }
                    infoTextBuilder.append(track.durationText).append(" kbps");
                    subtitleView.setText(infoTextBuilder.toString());
                }
                else
                {
                    subtitleView.setText("");
                }
            }
            else if(subtitleView != null)
            {
                subtitleView.setText("");
            }

            // Folders and playlists with isSelected set show the playfolder_shortcut bitmap held
            // in folderShortcutIcon. Other folders show the folder bitmap, headers the tag bitmap and tracks
            // the play bitmap.
            final Bitmap bm = (isDirectory || isPlaylist) ?
                    (track.isSelected ? activity.folderShortcutIcon : activity.folderIcon) :
                    (isHeader ? activity.tagIcon : activity.playIcon);

            // Sets the default icon. The highlighted branch below may replace it with a
            // current-item or pause icon.
            thumbnail.setImageBitmap(bm);

            quickActionButton.setImageBitmap(activity.quickActionIcon);

            // While skipNotify is set, the highlighted row plays a 500 ms ExpandAnimation with its
            // texts hidden. The last line of this method leaves the title hidden in that case.
            if(TeldeFenActivity.skipNotify && highlight)
            {
                ExpandAnimation a = new ExpandAnimation();
                a.setDuration(500);
                a.view = row;
                a.activityRef = new WeakReference<TeldeFenActivity>(activity);

                titleView.setVisibility(View.INVISIBLE);
                subtitleView.setVisibility(View.INVISIBLE);
                row.startAnimation(a);
            }
            else if (highlight && (FPService.currentFolder.equals(FPService.playingInPath) || FPService.playingInPath.equals(activity.pathInfo.getText().toString())))
            {
                // active item
                if (FPService.currentFolder.equals(FPService.playingInPath) || FPService.playingInPath.equals(activity.pathInfo.getText().toString()))
                {
                    row.setBackgroundColor(row.getResources().getColor(R.color.transparent, null));

                    if(!holder.selected) {
                        // A plain track shows pauseIcon while the player reports playing, and
                        // currentPlayIcon otherwise.
                        final Bitmap playBm = FPService.mediaPlayer != null && FPService.mediaPlayer.playing ? activity.pauseIcon : activity.currentPlayIcon;
                        thumbnail.setImageBitmap(playBm);

                        // Selecting a TextView lets a marquee-ellipsized label scroll, and the
                        // non-highlighted branch clears it again.
                        titleView.setSelected(true);
                        subtitleView.setSelected(true);
                    }
                    else
                    {
                        // Folder-like rows pick pause or current variants. Headers use the tag
                        // icons, and shortcut folders (isSelected) use the shortcut icons.
                        final Bitmap bmp = FPService.mediaPlayer != null && FPService.mediaPlayer.playing ?
                                                (isHeader ? activity.tagPauseIcon : (track.isSelected ? activity.pausedFolderShortcutIcon : activity.folderPauseIcon)) :
                                                (isHeader ? activity.tagIcon : (track.isSelected ? activity.currentFolderShortcutIcon : activity.currentFolderIcon));

                        thumbnail.setImageBitmap(bmp);

                        if (FPService.currentItem != null && FPService.currentItem.getFile() != null) {

                            // The counter is one-based over the recursive playlist. Example:
                            // activeItemIndex 4 in a 12-item list gives "(5/12) ".
                            String counter = "(" + (FPService.activeItemIndex+1) + "/" + (FPService.getRecursivePlaylist().size()) + ") ";
                            String artist = track.artist;

                            // With prefShowAlbumInFolderPlayMode the album is appended after " |
                            // ", or after a plain space when the album text starts with "/".
                            titleView.setText(counter + " " + (Prefs.getBoolean("prefShowAlbumInFolderPlayMode")
                                    ? artist + (!FPService.currentItem.album.startsWith("/") ? " | " : " ") + FPService.currentItem.album
                                    : artist));

                            String summary = FPService.currentItem.artist;

                            // The subtitle adds " : title" only when the current item's title is
                            // non-empty and differs from its artist.
                            if (FPService.currentItem.title != null && !FPService.currentItem.title.isEmpty() && !FPService.currentItem.artist.equals(FPService.currentItem.title)) {
                                summary += " : " + FPService.currentItem.title;
                            }

                            if (subtitleView != null)
                                subtitleView.setText(summary);

                            if (subtitleView != null)
                                subtitleView.setTextColor(Color.rgb(220, 220, 100));

                            titleView.setSelected(true);

                            if (subtitleView != null)
                                subtitleView.setSelected(true);
                        }
                    }

                    // Moves the title below the icon and aligns it with the progress bar. The
                    // collapsed branch sets the opposite rules on recycled rows.
                    RelativeLayout.LayoutParams titleTextParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                    titleTextParams.addRule(RelativeLayout.BELOW, R.id.icon);
                    titleTextParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.pbar);
                    titleTextParams.addRule(RelativeLayout.RIGHT_OF, -1);
                    titleTextParams.addRule(RelativeLayout.ALIGN_TOP, -1);

                    titleView.setTextColor(TeldeFenActivity.accentColor);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.largeTitleTextSize + activity.orientationOffset);

                    RelativeLayout.LayoutParams subTextParams = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                    subTextParams.addRule(RelativeLayout.RIGHT_OF, -1);
                    subTextParams.addRule(RelativeLayout.BELOW, R.id.text);
                    subTextParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.text);

                    subtitleView.setTextColor(TeldeFenActivity.accentColor);
                    // The single-argument setTextSize uses scaled pixels, the same unit the title
                    // is set in explicitly.
                    subtitleView.setTextSize(activity.largeSubtitleTextSize + activity.orientationOffset);

                    // The cast requires the RecyclerView's context, stored in
                    // onAttachedToRecyclerView, to be a TeldeFenActivity.
                    progressView.setImageBitmap(((TeldeFenActivity) context).getProgressBitmap());
                    progressView.setVisibility(View.VISIBLE);
                    previousButton.setVisibility(View.VISIBLE);

                    if (seekForwardButton != null)
                        seekForwardButton.setVisibility(View.VISIBLE);

                    nextButton.setVisibility(View.VISIBLE);

                    if (seekBackButton != null)
                        seekBackButton.setVisibility(View.VISIBLE);

                    titleView.setVisibility(View.VISIBLE);
                    subtitleView.setVisibility(View.VISIBLE);

                    if (divider != null)
                        divider.setVisibility(View.INVISIBLE);

                    quickActionButton.setImageBitmap(activity.currentQuickActionIcon);
                    // Publishes this row's progress view in a static field of TeldeFen.
                    TeldeFen.progressView = progressView;

                    previousButton.setImageBitmap(activity.leftIcon);

                    if (seekForwardButton != null)
                        seekForwardButton.setImageBitmap(activity.seekForwardIcon);

                    nextButton.setImageBitmap(activity.rightIcon);

                    if (seekBackButton != null)
                        seekBackButton.setImageBitmap(activity.seekBackIcon);

                    try {
                        if (TeldeFen.service != null) {
                            CrossfadePlayer player = FPService.mediaPlayer;

                            // restore the paused track so the progress bar can be refreshed
                            if (player != null && !player.playing && FPService.songPosition > 0L) {

                                // Re-prepares only when the player is not preparing and a
                                // current item or activeItemPath exists. The path prefers
                                // currentItem.path and falls back to activeItemPath.
                                if(!FPService.mediaPlayer.preparing && (FPService.currentItem != null || FPService.activeItemPath != null)) {
                                    String path = FPService.currentItem != null ? FPService.currentItem.path : FPService.activeItemPath;
                                    FPService.mediaPlayer.reset();
                                    FPService.mediaPlayer.getActivePlayer().setDataSource(path);
                                    FPService.mediaPlayer.prepare(path, true);
                                }

                                DisplayMetrics metrics = new DisplayMetrics();

                                activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                                // The message width is the screen width minus 36 dp. Example: 1080
                                // px at density 3 gives 1080 - 108 = 972.
                                final int width = metrics.widthPixels - (int) (TeldeFenActivity.densityScale * 36.0f);

                                Handler progressHandler = TeldeFenActivity.musicProgressHandler;
                                // The width travels as the message's what value and reaches
                                // musicProgressHandler one second later.
                                progressHandler.sendMessageDelayed(Message.obtain(progressHandler, width, 0, 0, null), 1000L);
                            }
                        }
                    }catch(Exception e) {
                        // Any failure while restoring or posting is logged and does not stop the
                        // bind.
                        Log.d("TeldeFen", "(1826) "+e.getMessage());
                    }
                }
            }
            else
            {
                // Collapsed rows remove the progress and navigation controls from layout with
                // GONE, so the rows take no space for them.
                progressView.setVisibility(View.GONE);
                previousButton.setVisibility(View.GONE);

                if (seekForwardButton != null)
                    seekForwardButton.setVisibility(View.GONE);

                nextButton.setVisibility(View.GONE);

                if (seekBackButton != null)
                    seekBackButton.setVisibility(View.GONE);

                {
                    RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                    titleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.divider);
                    titleParams.addRule(RelativeLayout.ALIGN_TOP, R.id.icon);
                    titleParams.addRule(RelativeLayout.BELOW, -1);

                    if (holder.selected) {
                        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

                        // Folder-like rows get a fresh 1x1 bitmap in folderProgressView, replacing
                        // whatever a recycled row showed.
                        if (holder.folderProgressView != null)
                            holder.folderProgressView.setImageBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                    }

                    RelativeLayout.LayoutParams subtitleParams = (RelativeLayout.LayoutParams) subtitleView.getLayoutParams();
                    subtitleParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.divider);

                    titleView.setTextColor(activity.primaryColor);
                    subtitleView.setTextColor(activity.primaryColor);

                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.titleTextSize + activity.orientationOffset);
                    subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.subtitleTextSize + activity.orientationOffset);
                }

                if (divider != null)
                    divider.setVisibility(View.VISIBLE);

                titleView.setSelected(false);
                subtitleView.setSelected(false);

                // Clears any minimum height, so a recycled row takes its collapsed height.
                row.setMinimumHeight(0);

                try {
                    int bgColor;
                    // A row is tinted when it is the item the player is currently playing, or when
                    // it is a folder containing that item, in both cases only while
                    // activeItemIndex is 0 or more.
                    if (FPService.currentItem == null || FPService.currentItem.path == null || FPService.mediaPlayer == null || !FPService.mediaPlayer.isPlaying() || !FPService.currentItem.path.equals(track.path)) {

                        // a folder containing the current track is highlighted as well
                        if (isDirectory && FPService.currentItem != null && FPService.currentItem.path.startsWith(track.path + '/')) {
                            bgColor = FPService.activeItemIndex >= 0 ? row.getResources().getColor(R.color.colorImplicitActive, null) : row.getResources().getColor(R.color.transparent, null);
                        } else {
                            bgColor = row.getResources().getColor(R.color.transparent, null);
                        }
                    } else {
                        bgColor = FPService.activeItemIndex >= 0 ? row.getResources().getColor(R.color.colorImplicitActive, null) : row.getResources().getColor(R.color.transparent, null);
                    }

                    row.setBackgroundColor(bgColor);
                } catch (Exception e) {
                    Log.d("TeldeFen", "(1727) "+e.getMessage());
                }

                try {
                    // Also tints the row whose stored position equals the service's
                    // lastNotifiedIndex, when that index is 0 or more. Any exception here is
                    // logged.
                    if (TeldeFen.service.lastNotifiedIndex == ((TrackViewHolder)row.getTag()).position && TeldeFen.service.lastNotifiedIndex >= 0) {
                        final int bgColor = row.getResources().getColor(R.color.colorImplicitActive, null);
                        row.setBackgroundColor(bgColor);
                    }
                } catch (Exception e) {
                    Log.d("TeldeFen", "(1736) "+e.getMessage());
                }
            }

            // Shows the title again once no skip animation is pending, undoing the hiding done by
            // the animation branch.
            if(!TeldeFenActivity.skipNotify && titleView.getVisibility() != View.VISIBLE)titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getItemCount()
    {
        // A null folder map is replaced with an empty one, so the count is 0 instead of failing.
        // Rows are counted from folderItems but looked up through
        // TeldeFenActivity.playlistItems, and binding clamps positions into that list.
        if(FPService.folderItems == null) // reinstalled glitches
        {
            FPService.folderItems = new LinkedHashMap<String, Track>();
            Log.d("TeldeFen", "Reinstall glitches? restart StartActivity?");
        }
        return FPService.folderItems.size();
    }

    @Override
    public final long getItemId(int position)
    {
        // The id is just the position, so it changes whenever items shift.
        return position;
    }

    /**
     * Returns the first character of the artist at the clamped position, or "-" when the artist is
     * null or empty. Example: "Beatles" gives "B".
     */
    public final String getSectionTitle(int position)
    {
        return getItem(position).artist == null || getItem(position).artist.isEmpty() ?  "-" : getItem(position).artist.substring(0, 1);
    }
}
