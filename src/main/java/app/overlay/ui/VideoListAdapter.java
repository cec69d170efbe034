/*
 * RecyclerView adapter that shows one row per video file path, reading filePaths and fileFlags as
 * parallel lists at the same position. onCreateViewHolder inflates a row, and VideoViewHolder
 * looks up its views once. onBindViewHolder then fills in the open icon, modified date, duration,
 * thumbnail, file name and size. It also attaches four click listeners, each built with the
 * adapter and the position. The duration read and the file size lookup run on the binding thread
 * on every bind.
 */
package app.overlay.ui;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalsafen.ssr.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class VideoListAdapter extends RecyclerView.Adapter {
    /**
     * Full file paths; the list's size is the item count, and each bind reads the entry at its
     * position several times.
     */
    public final ArrayList<String> filePaths;
    /**
     * Holds one flag per path at the same index; it needs at least as many entries as filePaths,
     * or binding throws IndexOutOfBoundsException.
     */
    public final ArrayList<Boolean> fileFlags;
    /**
     * Used by the metadata retriever and by Glide; when it is null, binding throws
     * NullPointerException after the open icon, date and duration are already set.
     */
    public final Context context;
    public OnItemActionListener listener;

    /**
     * Keeps a row's views so a bind does no findViewById lookups.
     */
    public final static class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView editButton;
        public ImageView openButton;
        public ImageView optionsButton;
        public ImageView thumbnail;
        public TextView dateText;
        public TextView durationText;
        public TextView nameLabel;
        public TextView nameText;
        public TextView sizeText;

        public VideoViewHolder(View v) {
            super(v);
            View findViewById = v.findViewById(R.id.video_image);
            Intrinsics.checkNotNullExpressionValue(findViewById, "itemView.findViewById(R.id.video_image)");
            this.thumbnail = (ImageView) findViewById;
            View findViewById2 = v.findViewById(R.id.video_text);
            Intrinsics.checkNotNullExpressionValue(findViewById2, "itemView.findViewById(R.id.video_text)");
            this.nameText = (TextView) findViewById2;
            View findViewById3 = v.findViewById(R.id.video_text_size);
            Intrinsics.checkNotNullExpressionValue(findViewById3, "itemView.findViewById(R.id.video_text_size)");
            this.sizeText = (TextView) findViewById3;
            View findViewById4 = v.findViewById(R.id.cl);
            Intrinsics.checkNotNullExpressionValue(findViewById4, "itemView.findViewById(R.id.cl)");
            LinearLayout linearLayout = (LinearLayout) findViewById4;
            View findViewById5 = v.findViewById(R.id.editVideo);
            Intrinsics.checkNotNullExpressionValue(findViewById5, "itemView.findViewById(R.id.editVideo)");
            this.editButton = (ImageView) findViewById5;
            // Looks up the same id as nameText, so nameLabel and nameText are the same view, and
            // the name click listener goes on the text that shows the name.
            View findViewById6 = v.findViewById(R.id.video_text);
            Intrinsics.checkNotNullExpressionValue(findViewById6, "itemView.findViewById(R.id.video_text)");
            this.nameLabel = (TextView) findViewById6;
            View findViewById7 = v.findViewById(R.id.openFile);
            Intrinsics.checkNotNullExpressionValue(findViewById7, "itemView.findViewById(R.id.openFile)");
            this.openButton = (ImageView) findViewById7;
            View findViewById8 = v.findViewById(R.id.date);
            Intrinsics.checkNotNullExpressionValue(findViewById8, "itemView.findViewById(R.id.date)");
            this.dateText = (TextView) findViewById8;
            View findViewById9 = v.findViewById(R.id.duration);
            Intrinsics.checkNotNullExpressionValue(findViewById9, "itemView.findViewById(R.id.duration)");
            this.durationText = (TextView) findViewById9;
            View findViewById10 = v.findViewById(R.id.imageViewOption);
            Intrinsics.checkNotNullExpressionValue(findViewById10, "itemView.findViewById(R.id.imageViewOption)");
            this.optionsButton = (ImageView) findViewById10;
        }
    }

    @Override
    public final int getItemCount() {
        return this.filePaths.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        VideoViewHolder holder = (VideoViewHolder) vh;
        // A true flag shows the open-file icon, and false shows the view-image icon.
        if (this.fileFlags.get(position).booleanValue()) {
            holder.openButton.setImageResource(R.drawable.open_file);
        } else {
            holder.openButton.setImageResource(R.drawable.view_image);
        }
        String sizeLabel = "";
        // Formatted in the default locale and time zone; lastModified gives 0 for a missing file,
        // which shows as the epoch date.
        holder.dateText.setText(new SimpleDateFormat("dd MMM yyyy").format(new Date(new File(this.filePaths != null ? this.filePaths.get(position) : null).lastModified())));
        File file = new File(this.filePaths.get(position));
        TextView durationView = holder.durationText;
        String absolutePath = file.getAbsolutePath();
        Intrinsics.checkNotNullExpressionValue(absolutePath, "file.absolutePath");
        String duration = "";
        // The duration stays empty if anything in the try fails, including a missing duration
        // entry, which checkNotNull turns into an exception that is caught below.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // The absolute path is parsed as a Uri with no scheme and read through the context.
            Uri parse = Uri.parse(absolutePath);
            mediaMetadataRetriever.setDataSource(this.context, parse);
            // Duration in milliseconds, shown as hh:mm:ss
            String extractMetadata = mediaMetadataRetriever.extractMetadata(9);
            Intrinsics.checkNotNull(extractMetadata);
            long parseLong = Long.parseLong(extractMetadata);
            // Example: 3,725,000 ms is 1 hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds,
            // giving 01:02:05; the hours field is not capped at 24.
            String format = String.format("%02d:%02d:%02d", Arrays.copyOf(new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toHours(parseLong)), Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(parseLong) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(parseLong))), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(parseLong) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(parseLong)))}, 3));
            Intrinsics.checkNotNullExpressionValue(format, "format(\"%02d:%02d:%02d\",\u2026CONDS.toMinutes(millis)))");
            duration = format;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever holds native resources until released, whether or not it read a duration.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        durationView.setText(duration);
        Context context2 = this.context;
        if (context2 != null) {
            // The thumbnail skips the memory cache but keeps both source and result in the disk
            // cache. The placeholder shows while loading, and the error drawable shows if the load
            // fails.
            Glide.with(context2).load(Uri.fromFile(new File(this.filePaths.get(position)))).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_baseline_pause_circle_outline_24).error(R.drawable.ic_launcher_background).skipMemoryCache(true).centerCrop().into(holder.thumbnail);
            Object pathObject = this.filePaths.get(position);
            Intrinsics.checkNotNullExpressionValue(pathObject, "mList[position]");
            String path = (String) pathObject;
            Object pathChars = this.filePaths.get(position);
            Intrinsics.checkNotNullExpressionValue(pathChars, "mList[position]");
            // Takes the text after the last '/', so "/sdcard/Movies/a.mp4" gives "a.mp4"; a path
            // with no '/' gives lastIndexOf -1, so the whole path.
            String fileName = path.substring(StringsKt.lastIndexOf((CharSequence) pathChars, '/', StringsKt.getLastIndex((CharSequence) pathChars), false) + 1, this.filePaths.get(position).length());
            Intrinsics.checkNotNullExpressionValue(fileName, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            holder.nameText.setText(fileName);
            TextView sizeView = holder.sizeText;
            Object sizePath = this.filePaths.get(position);
            Intrinsics.checkNotNullExpressionValue(sizePath, "mList[position]");
            long length = new File((String) sizePath).length();
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Sizes use binary units, with bounds of 1,048,576, 1,073,741,824 and
            // 1,099,511,627,776 bytes.
            float f = (float) length;
            if (f < 1048576.0f) {
                sizeLabel = new StringBuilder(decimalFormat.format((double) (f / 1024.0f))).append(" Kb").toString();
            } else if (f < 1.0737418E9f) {
                // Example: 2,621,440 bytes is at least 1,048,576 but below the Gb bound, so it
                // shows as 2.50 Mb.
                sizeLabel = new StringBuilder(decimalFormat.format((double) (f / 1048576.0f))).append(" Mb").toString();
            } else if (f < 1.0995116E12f) {
                sizeLabel = new StringBuilder(decimalFormat.format((double) (f / 1.0737418E9f))).append(" Gb").toString();
            }
            // Files of 1,099,511,627,776 bytes or more match no branch and keep the empty label.
            sizeView.setText(sizeLabel);
            this.filePaths.get(position).getClass();
            // New listeners are built on every bind with the position at bind time, and they
            // replace any listeners left on a recycled row.
            holder.nameLabel.setOnClickListener(new VideoItemClickListener(this, position, holder));
            holder.openButton.setOnClickListener(new OpenFileClickListener(this, position, holder));
            holder.optionsButton.setOnClickListener(new ItemClickListener(this, position));
            holder.editButton.setOnClickListener(new ShareClickListener(this, position));
            return;
        }
        // Reached only when context is null, after the open icon, date and duration have already
        // been set.
        throw new NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // attachToRoot is false because RecyclerView adds the row itself; the parent still
        // supplies the layout params.
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_list_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new VideoViewHolder(inflate);
    }

    public interface OnItemActionListener {
        void onItemAction(int position, String path, boolean flag);
    }

    /**
     * Both lists are kept by reference, so changes the caller makes to them show after the adapter
     * is notified.
     */
    public VideoListAdapter(ArrayList<String> filePaths, ArrayList<Boolean> fileFlags, Context context, OnItemActionListener listener) {
        this.filePaths = filePaths;
        this.fileFlags = fileFlags;
        this.context = context;
        this.listener = listener;
    }
}
