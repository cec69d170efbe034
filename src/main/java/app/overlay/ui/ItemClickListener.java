package app.overlay.ui;

import android.view.View;

/**
 * Position is fixed at bind time. listener must be set, and filePaths and fileFlags index-aligned,
 * before a click.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final VideoListAdapter adapter;
    public final int position;

    public ItemClickListener(VideoListAdapter videoListAdapter, int i) {
        this.adapter = videoListAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        VideoListAdapter videoListAdapter = this.adapter;
        int i = this.position;
        VideoListAdapter.OnItemActionListener onItemActionListener = videoListAdapter.listener;
        String str = videoListAdapter.filePaths.get(i);
        Object obj = videoListAdapter.fileFlags.get(i);
        onItemActionListener.onItemAction(i, str, ((Boolean) obj).booleanValue());
    }
}
