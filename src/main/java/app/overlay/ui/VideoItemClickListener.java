package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the tapped item in an external viewer only when fileFlags marks it as a video. Taps on
 * other items do nothing.
 */
public final class VideoItemClickListener implements View.OnClickListener {

    public VideoItemClickListener(VideoListAdapter videoListAdapter, int i, VideoListAdapter.VideoViewHolder videoViewHolder) {
        adapter = videoListAdapter;
        position = i;
        holder = videoViewHolder;
    }

    public final VideoListAdapter adapter;
    public final int position;
    public final VideoListAdapter.VideoViewHolder holder;

    @Override
    public final void onClick(View view) {
        // position is fixed when the listener is built, so fileFlags and filePaths must stay
        // index-aligned with the list.
        Object obj = adapter.fileFlags.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "isVideoList[position]");

        if (((Boolean) obj)) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(adapter.filePaths.get(position)));
            intent.setDataAndType(Uri.parse(adapter.filePaths.get(position)), "video/mp4");
            holder.itemView.getContext().startActivity(intent);
        }
    }
}
