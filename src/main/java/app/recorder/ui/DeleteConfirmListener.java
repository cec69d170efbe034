package app.recorder.ui;

import android.content.DialogInterface;
import android.util.Log;

import app.overlay.ui.VideoListAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * Confirms deletion of the recording at a fixed position: it deletes the file, removes the path
 * and its flag from the lists and refreshes the adapter.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {
   public final VideoListFragment videoFragment;
   public final int position;

   public DeleteConfirmListener(VideoListFragment videoFragment, int position) {
      this.videoFragment = videoFragment;
      this.position = position;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      VideoListFragment fragment = videoFragment;
      // The position was captured when the dialog was built, so it must still be a valid index
      // into videoList.
      int selected = position;
      dialog.dismiss();

      Log.d("VideoRecyclerFrag", "Delete: videoListSize: " + fragment.videoList.size());
      VideoListAdapter adapter = fragment.videoViewAdapter;
      Log.d("VideoRecyclerFrag", "Delete: videoViewAdapterSize: " + adapter.getItemCount());
      Log.d("VideoRecyclerFrag", "Delete: PositionSelected: " + selected);
      ArrayList<String> videoList = fragment.videoList;
      String path;
      if (videoList != null) {
         path = videoList.get(selected);
      } else {
         path = null;
      }
      // The result of delete is not checked, so the entry is removed from the list even if the
      // file stays.
      new File(String.valueOf(path)).delete();

      Log.d("VideoRecyclerFrag", "crash at removing item from video list");
      ArrayList<String> remainingList = fragment.videoList;
      if (remainingList != null) {
         // Removes by value, not by index. With duplicate paths, only the first match goes.
         remainingList.remove(path);
         // The flag at the same index goes too, so the rows after it keep their own kind.
         fragment.selectedFlags.remove(selected);
      }
      Log.d("VideoRecyclerFrag", "crash at removing item from video adapter");
      // A full refresh rather than an item-level notify, so every visible row is rebound.
      fragment.videoViewAdapter.notifyDataSetChanged();
      Log.d("VideoRecyclerFrag", "AfterDelete: videoListSize: " + fragment.videoList.size());
      Log.d("VideoRecyclerFrag", "AfterDelete: videoViewAdapterSize: " + fragment.videoViewAdapter.getItemCount());
   }
}
