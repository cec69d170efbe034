package app.recorder.ui;

import a1.c0_2;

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
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.overlay.ui.AppState;
import app.overlay.ui.VideoListAdapter;

import com.dalsafen.ssr.MainActivity;
import com.dalsafen.ssr.R;

import h5.g0_2;
import h5.h1_2;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Lists recordings. videoList and selectedFlags are the same objects the adapter holds, and
 * ListingFromMediaCoroutine fills them.
 */
public final class VideoListFragment extends Fragment {
    public boolean isVideoList;
    public VideoListAdapter videoViewAdapter;
    public RecyclerView recyclerView;
    public RelativeLayout noRecordingLayout;
    public FrameLayout listFrame;
    public ArrayList<String> videoList = new ArrayList<>();
    public ArrayList<Boolean> selectedFlags = new ArrayList<>();

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The fragment must be created with arguments. A missing isVideoList key counts as false.
        if (arguments == null) {
            throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        }
        isVideoList = arguments.getBoolean("isVideoList", false);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_video_list_recycler, container, false);
        // The empty-state layout and the list frame belong to the activity's binding, not to this
        // fragment's view.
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
                    RecyclerView.ViewHolder holder = recyclerView != null ? recyclerView.E(position) : null;
                    View view = holder != null ? holder.itemView : null;
                    PopupMenu popupMenu;
                    // When no row view is found for the position, no menu is shown.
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
                    Log.e("VideoListRecyclerFrag", "e.message.toString() in perform options menu call");
                    Log.e("VideoListRecyclerFrag", String.valueOf(e.getMessage()));
                }

            }
        };
        videoViewAdapter = new VideoListAdapter(videoList, selectedFlags, context, delegateItemListener);
        LinearLayoutManager lm = new LinearLayoutManager(requireContext());
        lm.c(null);
        if (true != lm.t) {
            lm.t = true;
            lm.i0();
        }
        lm.Y0(true);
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
            // Up to 10 off-screen rows stay cached before being recycled.
            recyclerView.setItemViewCacheSize(10);
        }
        Log.d("MainAct", "Using Thread Listing");
        // Both lists are cleared in place rather than replaced, because the adapter keeps
        // references to these exact objects.
        if (!selectedFlags.isEmpty()) {
            selectedFlags.clear();
        }
        AppState.log("Step 6 Inside getListingFromMedia() videoList!!.size " + videoList.size());
        if (!videoList.isEmpty()) {
            videoList.clear();
        }
        // The adapter shows an empty list until the listing coroutine refills it.
        videoViewAdapter.notifyDataSetChanged();

        // Obtain (or create and register) the lifecycle coroutine scope
        Lifecycle lifecycle = getLifecycle();
        LifecycleCoroutineScopeImpl scope;
        // Reuses the lifecycle's scope if one is stored. Otherwise it tries to publish a new one.
        // If another thread stores a scope first, the loop picks that one up instead.
        while (true) {
            scope = (LifecycleCoroutineScopeImpl) lifecycle.mInternalScopeRef.get();
            if (scope != null) {
                break;
            }
            h1_2 job = new h1_2(null);
            q4.f_2 scopeContext = q4.f_2.b_2.a_2.c(job, l5.k_2.a.j());
            scope = new LifecycleCoroutineScopeImpl(lifecycle, scopeContext);
            AtomicReference<Object> scopeRef = lifecycle.mInternalScopeRef;
            boolean stored;
            // Retries compareAndSet only while the reference still reads null.
            while (true) {
                if (scopeRef.compareAndSet(null, scope)) {
                    stored = true;
                    break;
                }

                if (scopeRef.get() != null) {
                    stored = false;
                    break;
                }
            }

            // Only the scope that was actually stored starts its registration coroutine.
            if (stored) {
                c0_2.J(scope, l5.k_2.a.j(), new androidx.lifecycle.l_2(scope, null), 2);
                break;
            }
        }
        // Launched in the lifecycle scope, so the listing ends when the fragment's lifecycle is
        // destroyed.
        c0_2.J(scope, g0_2.a, new ListingFromMediaCoroutine(this, null), 2);

        return root;
    }
}
