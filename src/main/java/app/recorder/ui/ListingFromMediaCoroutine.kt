package app.recorder.ui

import android.os.Environment
import android.util.Log
import android.view.View
import app.overlay.ui.AppState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import kotlin.coroutines.Continuation

/**
 * The listing as a coroutine body: VideoListFragment launches it in its lifecycle scope, and
 * invoke runs getListingFromMediaWithThread with that scope.
 */
class ListingFromMediaCoroutine(val fragment: VideoListFragment, completion: Continuation<*>?) :
    Function2<CoroutineScope, Continuation<*>, Any?> {

    /**
     * Sort key for the listing: milliseconds since the epoch. File.lastModified() gives 0 for a
     * missing or unreadable file, so such entries sort first.
     */
    object LastModifiedSelector :  (File) -> Long {
        override fun invoke(file: File): Long {
            return file.lastModified()
        }
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<*>): Any? {
        fragment.getListingFromMediaWithThread(scope)
        return Unit
    }
}

/**
 * Builds the list on the calling thread and posts all view changes to the main thread through the
 * given scope.
 */
fun VideoListFragment.getListingFromMediaWithThread(scope: CoroutineScope){


    Log.d("Coroutine","Thread: ${Thread.currentThread().name}")
    // Resolve the directory for recordings or screenshots
    var heading = ""
    // A directory already stored in AppState is kept. Only a blank value is replaced with the
    // default public Movies or DCIM folder.
    var backupAllFilePath = isVideoList.let { videoListFrag ->
        if (videoListFrag)
            heading = "ScreenRecording"
        else
            heading = "ScreenShot"

        if (videoListFrag) {
            if (AppState.videoDir == "")
                AppState.videoDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + "/Dalsafen$heading"
        } else {
            if (AppState.screenshotDir == "")
                AppState.screenshotDir =
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Dalsafen$heading"
        }

        if (videoListFrag)
            AppState.videoDir
        else
            AppState.screenshotDir
    }
    // Check if directory exists. If it can't be created, fall back to the app's files directory
    var file = File(backupAllFilePath)
    if (!file.exists()) {
        // If the public folder cannot be created, both lists fall back to the same app-private
        // "DalsafenSR" folder. Writing it back to AppState makes later calls reuse it.
        if (!file.mkdirs()) {
            if (isVideoList) {
                AppState.usingPrivateVideoDir = true
                file = File(requireActivity().filesDir,  "DalsafenSR")
                AppState.videoDir = file.toString()
                if (!file.exists())
                    file.mkdirs()
            } else {
                file = File(requireActivity().filesDir,  "DalsafenSR")
                AppState.screenshotDir = file.toString()
                if (!file.exists())
                    file.mkdirs()
            }
            backupAllFilePath = file.toString()
        }
    }
    AppState.log("Step 7 Inside getListingFromMedia() backupAllFilePath = " + backupAllFilePath)

    // Collect the media files of the directory
    var array: Array<File>

    val source = File(backupAllFilePath)

    // If even the fallback could not be created, nothing is listed and the views are left
    // untouched.
    if (source.exists()) {


        // listFiles gives null for a folder that can't be listed, which then lists nothing.
        AppState.log("Step 8 Inside getListingFromMedia() source.exists() YES = " + source.listFiles()?.size)
        try {
            // Sort the files by last modified, oldest first
            array = source.listFiles() ?: emptyArray()
            // Oldest first, so the newest file ends up last. That last item is the one scrolled to
            // below.
            if (!array.isEmpty()) {
                array.sortBy(ListingFromMediaCoroutine.LastModifiedSelector)
                // selectedFlags and videoList get one entry per accepted file, in the same order.
                // Files ending in "pcm" are skipped. An mp4 at AppState.videoPath is also skipped.
                // Files of any other type are ignored.
                for ((count, i) in array.indices.withIndex()) {
                    if(!array[i].name.endsWith("pcm")) {
                        if (array[i].absolutePath != (AppState.videoPath) && array[i].name.endsWith("mp4")) {
                            selectedFlags?.add(true)
                            val mFileTemp: File = array[i]
                            videoList!!.add(mFileTemp.absolutePath)
                        } else if (array[i].name.endsWith("jpg")) {
                            selectedFlags?.add(false)
                            val mFileTemp: File = array[i]
                            videoList!!.add(mFileTemp.absolutePath)
                        }
                    }
                }
            }
            if (!selectedFlags!!.isEmpty()) {
                Log.d("VideoListRecyclerFrag", "isVideoList $selectedFlags")
            }

            // View changes must run on the main thread.
            scope.launch(Dispatchers.Main) {

                if(!selectedFlags!!.isEmpty()){
                    noRecordingLayout?.visibility = View.GONE
                    listFrame?.visibility = View.VISIBLE
                }else{
                    noRecordingLayout?.visibility = View.VISIBLE
                    listFrame?.visibility = View.GONE
                }

                AppState.log("Step 11 Inside setDataOnAdapter videoList.size = " + videoList!!.size)

                // Refresh the list
                videoViewAdapter.notifyDataSetChanged()
                // Scroll to the last item when the list is long
                if (videoViewAdapter.itemCount > 6) {
                    // The scroll only runs past 6 items. With 10 items it goes to position 9.
                    recyclerView?.let {
                        videoViewAdapter.itemCount.let { it1 ->
                            it.smoothScrollToPosition(
                                it1.minus(1))
                        }
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
