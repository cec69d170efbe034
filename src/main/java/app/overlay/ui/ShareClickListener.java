package app.overlay.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kotlin.text.StringsKt;

public final class ShareClickListener implements View.OnClickListener {
    public final VideoListAdapter adapter;
    public final int position;

    public ShareClickListener(VideoListAdapter videoListAdapter, int i) {
        this.adapter = videoListAdapter;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        String str;
        VideoListAdapter videoListAdapter = this.adapter;
        int i = this.position;
        String str2 = videoListAdapter.filePaths.get(i);
        Intent intent = new Intent("android.intent.action.SEND");
        File file = new File(str2);
        Uri uriForFile = FileProvider.getUriForFile(videoListAdapter.context, videoListAdapter.context.getPackageName() + ".provider", file);
        intent.putExtra("android.intent.extra.STREAM", uriForFile);
        String name = file.getName();
        try {
            // Escaping turns spaces into %20 and other special characters into %-sequences.
            // Letters, digits and dots stay as they are, so a plain extension such as mp4 survives
            // for the lookup. If encoding fails, the raw name is used.
            String encode = URLEncoder.encode(name, "UTF-16");
            name = StringsKt.replace(encode, "+", "%20", false);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(name);
            String mimeTypeFromExtension = null;
            if (fileExtensionFromUrl != null) {
                mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl);
            }
            // A name with no known extension leaves the MIME type null, which makes this call
            // throw and sends control to the text/html fallback.
            if (StringsKt.contains(mimeTypeFromExtension, "video", false)) {
                intent.setType("video/*");
                str = "Recorded using Screen Recorder:Videos & Reels by Example Studio.";
            } else {
                intent.setType("image/jpeg");
                str = "Screenshot taken using Screen Recorder:Videos & Reels by Example Studio.";
            }
            intent.putExtra("android.intent.extra.TEXT", str);
            intent.addFlags(3);
            videoListAdapter.context.startActivity(Intent.createChooser(intent, "Share via"));
        } catch (Exception e2) {
            e2.printStackTrace();
            try {
                intent.setType("text/html");
                intent.addFlags(3);
                videoListAdapter.context.startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
    }
}
