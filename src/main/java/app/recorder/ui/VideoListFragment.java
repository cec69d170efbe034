/*
 * Lists recordings in a reversed RecyclerView. Each time the view is created, it builds an adapter
 * over the fragment's path list and its per-item flag list, empties both, and launches
 * ListingFromMediaCoroutine on the default dispatcher in the fragment's lifecycle scope. Tapping
 * an item's option opens a popup menu, and its clicks go to VideoItemMenuListener along with the
 * item's position and play flag.
 */
package app.recorder.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleCoroutineScope;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.overlay.ui.AppState;
import app.overlay.ui.VideoListAdapter;

import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.R;

import java.util.ArrayList;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class VideoListFragment extends Fragment {
    /**
     * Read from the fragment arguments in onCreate, defaulting to false.
     */
    public boolean isVideoList;
    public VideoListAdapter videoViewAdapter;
    public RecyclerView recyclerView;
    public RelativeLayout noRecordingLayout;
    public FrameLayout listFrame;
    public ArrayList<String> videoList = new ArrayList<>();
    /**
     * Kept index-aligned with videoList; DeleteConfirmListener removes the flag at the same index
     * as the deleted path.
     */
    public ArrayList<Boolean> selectedFlags = new ArrayList<>();

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            // Arguments must be supplied when the fragment is created; no default bundle is used.
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        isVideoList = arguments.getBoolean("isVideoList", false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_list_recycler, container, false);
        // Taken from the activity's binding, not from this fragment's own layout.
        RelativeLayout rlNoRecording = ((MainActivity) requireActivity()).getBinding().rlNoRecording;
        noRecordingLayout = rlNoRecording;
        FrameLayout flList = ((MainActivity) requireActivity()).getBinding().flList;
        listFrame = flList;
        recyclerView = (RecyclerView) root.findViewById(R.id.rv_list);
        Context context = requireContext();
        VideoListAdapter.OnItemActionListener delegateItemListener = new VideoListAdapter.OnItemActionListener() {
            @Override
            public final void onItemAction(int position, String item, boolean is_play) {
                try {
                    // The holder is null when the row at position is not currently laid out, and
                    // then no menu appears.
                    RecyclerView.ViewHolder holder = recyclerView != null ? recyclerView.findViewHolderForAdapterPosition(position) : null;
                    View view = holder != null ? holder.itemView : null;
                    PopupMenu popupMenu;
                    if (view != null) {
                        popupMenu = new PopupMenu(requireContext(), view.findViewById(R.id.imageViewOption));
                    } else {
                        popupMenu = null;
                    }

                    if (popupMenu != null) {
                        popupMenu.inflate(R.menu.textviewoptions);
                    }

                    if (popupMenu != null) {
                        popupMenu.setOnMenuItemClickListener(new VideoItemMenuListener(position,
                                VideoListFragment.this, is_play));
                    }

                    if (popupMenu != null) {
                        popupMenu.show();
                    }
                } catch (Exception e) {
                    // Any exception while building or showing the menu is logged here instead of
                    // being propagated.
                    Log.e("VideoListRecyclerFrag", "e.message.toString() in perform options menu call");
                    Log.e("VideoListRecyclerFrag", String.valueOf(e.getMessage()));
                }

            }
        };
        // Receives the fragment's own list objects, which DeleteConfirmListener later edits before
        // it calls notifyDataSetChanged.
        videoViewAdapter = new VideoListAdapter(videoList, selectedFlags, context, delegateItemListener);
        LinearLayoutManager lm = new LinearLayoutManager(requireContext());
        // Reverse layout with stack-from-end shows the last list entry at the top; for [a, b, c],
        // the rows read c, b, a from the top.
        lm.setReverseLayout(true);
        lm.setStackFromEnd(true);
        if (recyclerView != null) {
            recyclerView.setAdapter(videoViewAdapter);
        }
        if (recyclerView != null) {
            recyclerView.setLayoutManager(lm);
        }
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(false);
        }
        if (recyclerView != null) {
            recyclerView.setItemViewCacheSize(10);
        }
        Log.d("MainAct", "Using Thread Listing");
        // Emptied on every view creation, so a recreated view starts from empty lists and the
        // adapter is refreshed before the listing runs.
        if (!selectedFlags.isEmpty()) {
            selectedFlags.clear();
        }
        AppState.log("Step 6 Inside getListingFromMedia() videoList!!.size " + videoList.size());
        if (!videoList.isEmpty()) {
            videoList.clear();
        }
        videoViewAdapter.notifyDataSetChanged();

        // Obtain (or create and register) the lifecycle coroutine scope
        LifecycleCoroutineScope scope = LifecycleOwnerKt.getLifecycleScope(this);
        // Runs off the main thread; the lifecycle scope cancels the coroutine when the fragment is
        // destroyed.
        BuildersKt.launch(scope, Dispatchers.getDefault(), CoroutineStart.DEFAULT, new ListingFromMediaCoroutine(this, null));

        return root;
    }
}
