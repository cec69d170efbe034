/*
 * Wraps the inflated activity_main layout and looks up each bound view once by id, so callers
 * reach views through fields rather than repeated lookups. inflate builds the view tree and passes
 * it to bind. bind casts the root to LinearLayout, and the constructor fills every field from that
 * root. getRoot hands back the same root view for the caller to display or attach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalsafen.ssr.R;

/**
 * View binding for res/layout/activity_main.xml, written the way the View Binding generator
 * would write it (the build here does not generate it): one field per view the code binds.
 */
public final class ActivityMainBinding {
    private final LinearLayout rootView;
    public final TextView btnSsList;
    public final TextView btnVideoList;
    public final FrameLayout fLayout;
    public final FrameLayout flList;
    public final LinearLayout llBlackScreen;
    public final ImageView pause;
    public final ImageView play;
    public final View playOverlay;
    public final View pulseCountDown;
    public final LinearLayout recordingll;
    public final ImageView recordingllLogo;
    public final RelativeLayout rlNoRecording;
    public final LinearLayout settingtabll;
    public final Chronometer timerTextView;

    /**
     * Every lookup happens here, once. An id that is not found under the root leaves its field
     * null instead of failing, because findViewById returns null.
     */
    private ActivityMainBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.btnSsList = rootView.findViewById(R.id.btnSsList);
        this.btnVideoList = rootView.findViewById(R.id.btnVideoList);
        this.fLayout = rootView.findViewById(R.id.fLayout);
        // The field name drops the underscore of the layout id fl_list.
        this.flList = rootView.findViewById(R.id.fl_list);
        this.llBlackScreen = rootView.findViewById(R.id.llBlackScreen);
        this.pause = rootView.findViewById(R.id.pause);
        this.play = rootView.findViewById(R.id.play);
        this.playOverlay = rootView.findViewById(R.id.playOverlay);
        this.pulseCountDown = rootView.findViewById(R.id.pulseCountDown);
        this.recordingll = rootView.findViewById(R.id.recordingll);
        this.recordingllLogo = rootView.findViewById(R.id.recordingllLogo);
        this.rlNoRecording = rootView.findViewById(R.id.rlNoRecording);
        this.settingtabll = rootView.findViewById(R.id.settingtabll);
        this.timerTextView = rootView.findViewById(R.id.timerTextView);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the layout_* attributes on the XML root are not resolved against any
     * container.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates unattached and adds the view afterwards, so the returned root is the
        // layout's own LinearLayout and never the parent. When attachToParent is true, parent must
        // not be null, or addView throws.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The cast throws ClassCastException if the view is not a LinearLayout, for example a root
     * inflated from another layout.
     */
    public static ActivityMainBinding bind(View rootView) {
        return new ActivityMainBinding((LinearLayout) rootView);
    }
}
