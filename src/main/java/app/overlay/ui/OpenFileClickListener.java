/*
 * Opens one list entry in an external viewer. The path at position becomes a content URI from the
 * app's FileProvider. The boolean flag at the same position picks the branch: true sends a VIEW
 * intent typed video/mp4, and false sends one typed image/jpeg.
 */
package app.overlay.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

/**
 * Opens the item at position. filePaths and fileFlags must stay index-aligned for that position.
 */
public final class OpenFileClickListener implements View.OnClickListener {
    public final VideoListAdapter adapter;
    public final VideoListAdapter.VideoViewHolder holder;
    public final int position;

    public OpenFileClickListener(VideoListAdapter videoListAdapter, int i, VideoListAdapter.VideoViewHolder videoViewHolder) {
        this.adapter = videoListAdapter;
        this.position = i;
        this.holder = videoViewHolder;
    }

    @Override
    public final void onClick(View view) {
        VideoListAdapter videoListAdapter = this.adapter;
        int i = this.position;
        RecyclerView.ViewHolder viewHolder = this.holder;
        // The flag is unboxed below, so a null entry throws NullPointerException, and a position
        // past the end of either list throws IndexOutOfBoundsException.
        Object obj = videoListAdapter.fileFlags.get(i);
        File file = new File(videoListAdapter.filePaths.get(i));
        // The authority is the package name plus .provider. getUriForFile throws
        // IllegalArgumentException if the file lies outside the paths that provider exposes.
        Uri uriForFile = FileProvider.getUriForFile(videoListAdapter.context, videoListAdapter.context.getPackageName() + ".provider", file);
        if (((Boolean) obj).booleanValue()) {
            // Video entries go through the same content URI as images, with the read grant.
            Intent intent = new Intent("android.intent.action.VIEW", uriForFile);
            intent.setDataAndType(uriForFile, "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            viewHolder.itemView.getContext().startActivity(intent);
            return;
        }
        Intent intent2 = new Intent("android.intent.action.VIEW");
        intent2.setDataAndType(uriForFile, "image/jpeg");
        intent2.addFlags(1);
        // Unlike the video branch, this one starts the viewer from the adapter's context rather
        // than the row view's.
        videoListAdapter.context.startActivity(intent2);
    }
}
