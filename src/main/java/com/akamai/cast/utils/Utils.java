package com.akamai.cast.utils;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.akamai.utils.LogManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.List;

/**
 * Queue popup of the cast controls: the app's menus, item ids and messages come from the CastResources set here.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    private static CastResources castResources;

    public static void setCastResources(CastResources resources) {
        castResources = resources;
    }

    /**
     * Offers to play the media now, next or at the end of the receiver's queue; with no queue on the receiver yet,
     * the detached menu is shown and the media is loaded whichever item is picked.
     */
    public static void showQueuePopup(final Context context, View anchor, final MediaInfo mediaInfo) {
        CastSession castSession = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        if (castSession == null || !castSession.isConnected()) {
            LogManager.error(TAG, "showQueuePopup: no cast session");
            return;
        }
        final RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        // Read once, when the popup is built. The click acts on this snapshot, not on the
        // receiver's state at click time.
        final MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();

        PopupMenu popup = new PopupMenu(context, anchor);
        // castResources must be set through setCastResources first; otherwise this throws
        // NullPointerException.
        popup.getMenuInflater().inflate(mediaStatus == null ? castResources.getMenuPopupDetachedQueue()
                : castResources.getMenuPopupAddToQueue(), popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                MediaQueueItem queueItem = new MediaQueueItem.Builder(mediaInfo).build();
                if (mediaStatus == null) {
                    // Detached queue: the media loads and autoplays from position 0, whichever
                    // item was chosen.
                    remoteMediaClient.load(mediaInfo, true, 0);
                } else if (id == castResources.getIdActionPlayNow()) {
                    // Inserting before the item after the current one puts the media right after
                    // it. An id of 0 appends it at the end.
                    remoteMediaClient.queueInsertAndPlayItem(queueItem, getNextItemId(mediaStatus));
                } else if (id == castResources.getIdActionPlayNext()) {
                    remoteMediaClient.queueInsertItems(new MediaQueueItem[]{queueItem}, getNextItemId(mediaStatus));
                } else if (id == castResources.getIdActionAddToQueue()) {
                    remoteMediaClient.queueAppendItem(queueItem);
                } else {
                    // Unknown ids return false, so other handlers can take the click.
                    return false;
                }
                // Play now shows no message, since the media starts instead.
                if (id == castResources.getIdActionPlayNext()) {
                    Toast.makeText(context, castResources.getStringQueueItemAddedToPlayNext(), Toast.LENGTH_SHORT).show();
                } else if (id == castResources.getIdActionAddToQueue()) {
                    Toast.makeText(context, castResources.getStringQueueItemAddedToQueue(), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
        popup.show();
    }

    /** Id of the queue item after the one playing; 0 (no item) puts new items at the end. */
    private static int getNextItemId(MediaStatus mediaStatus) {
        List<MediaQueueItem> queueItems = mediaStatus.getQueueItems();
        // The loop stops one short of the end, so a current item in last place has no next and 0
        // is returned. E.g. ids 5, 7, 9 with 7 playing give 9; with 9 playing they give 0.
        for (int i = 0; i < queueItems.size() - 1; i++) {
            if (queueItems.get(i).getItemId() == mediaStatus.getCurrentItemId()) {
                return queueItems.get(i + 1).getItemId();
            }
        }
        return 0;
    }
}
