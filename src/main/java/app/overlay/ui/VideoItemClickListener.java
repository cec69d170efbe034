package app.overlay.ui;

import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;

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
            // A content URI from the app's FileProvider, which the viewer may read.
            Uri uri = FileProvider.getUriForFile(adapter.context, adapter.context.getPackageName() + ".provider", new File(adapter.filePaths.get(position)));
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setDataAndType(uri, "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            holder.itemView.getContext().startActivity(intent);
        }
    }
}
