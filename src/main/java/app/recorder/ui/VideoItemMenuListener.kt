/*
 * Handles the popup-menu choices for one entry of VideoListFragment's list, chosen by position in
 * videoList. Open builds a FileProvider content URI for that path and starts an ACTION_VIEW intent
 * that may read it. Delete asks for confirmation and hands the removal to DeleteConfirmListener.
 * Details fills a dialog with the file's name, size, path and last-modified time. Delete and
 * details report the item as handled.
 */
package app.recorder.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.MenuItem
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import app.overlay.ui.AlertColorListener
import app.overlay.ui.DismissDialogListener
import app.overlay.ui.SwitchClickListener
import com.dalsafen.ssr.MainActivity
import com.dalsafen.ssr.R
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * position indexes fragment.videoList, and isVideo picks the MIME type used when opening.
 */
class VideoItemMenuListener(
    val position: Int,
    val fragment: VideoListFragment,
    val isVideo: Boolean
) : PopupMenu.OnMenuItemClickListener {


    @SuppressLint("NotifyDataSetChanged")
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        // A null item matches no branch and falls through to return false.
        when {
            item?.itemId == R.id.open -> {
                // The authority is the package name plus ".provider". FileProvider.getUriForFile
                // throws if no provider with that authority is declared for the app.
                if (isVideo) {
                    // Videos, like images below, go through a FileProvider content URI that the
                    // viewer is allowed to read.
                    val uri = FileProvider.getUriForFile(fragment.requireActivity(), fragment.requireActivity().packageName + ".provider", File(fragment.videoList?.get(position)))
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.setDataAndType(uri, "video/mp4")
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    fragment.startActivity(intent)
                }else{

                    val file = File(fragment.videoList?.get(position) )
                    val uri : Uri? = FileProvider.getUriForFile(fragment.requireActivity(),fragment.requireActivity().packageName +".provider",file)
                    val intent : Intent = Intent(Intent.ACTION_VIEW)

                    intent.setDataAndType(uri, "image/jpeg");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    fragment.startActivity(intent)

                }
            }
            item?.itemId == R.id.delete -> {
                try {

                    // setCancelable(false) means only YES or NO closes the dialog. YES passes
                    // fragment and position to DeleteConfirmListener. An exception while building
                    // the dialog returns false instead of true.
                    val alertDialog: AlertDialog.Builder = AlertDialog.Builder(fragment.requireActivity())
                    alertDialog.setMessage("Are you sure you want to delete?")
                    alertDialog.setPositiveButton(
                        "YES",
                        DeleteConfirmListener(
                            fragment,
                            position
                        )
                    )
                    alertDialog.setNegativeButton("NO", DismissDialogListener(2))
                    alertDialog.setCancelable(false)

                    val alert: AlertDialog = alertDialog.create()
                    alert.setOnShowListener(AlertColorListener(alert, 2))
                    alert.show()

                } catch (ex: java.lang.Exception) {
                    Log.d("VideoRecyclerFrag", ex.message.toString())
                    return false
                }
                return true
            }
            item?.itemId == R.id.details -> {
                try {
                    val path: String? = fragment.videoList?.get(position)
                    // The dialog uses MainActivity.activeInstance. If that is null, the !! throws,
                    // the catch below prints it, and the branch still returns true.
                    val dialog = Dialog(MainActivity.activeInstance!!)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setCancelable(true)
                    dialog.setContentView(R.layout.image_details)
                    val screenWidth: Float = fragment.resources.displayMetrics.widthPixels.toFloat()
                    val screenHeight: Float = fragment.resources.displayMetrics.heightPixels.toFloat()

                    // The dialog takes 95% of the screen width and half its height. For example, a
                    // 1080x2400 screen gives a 1026x1200 dialog.
                    val width = (0.95 * screenWidth).toInt()
                    val height = (0.5 * screenHeight).toInt()
                    dialog.window!!.setLayout(width, height)

                    val fileNameTxt : TextView = dialog.findViewById(R.id.filename_txtView)
                    val fileSizeTxt : TextView = dialog.findViewById(R.id.filesize_txtView)
                    val filePathTxt : TextView = dialog.findViewById(R.id.filepath_txtView)
                    val fileModifiedDateTxt : TextView = dialog.findViewById(R.id.filemodifiedDate_txtView)
                    val crossButton = dialog.findViewById(R.id.cross_btn) as ImageView

                    // The pattern gives day, abbreviated month name, four-digit year and 24-hour
                    // time, using the default locale.
                    val formatter: DateFormat = SimpleDateFormat("dd-MMM-yyyy HH:mm")
                    val lastModified: Long = File(fragment.videoList?.get(position)).lastModified()
                    val modifiedDate: String = formatter.format(Date(lastModified))

                    var fileNameComp : String? = null
                    // The name is everything after the last '/'. For "/a/b/clip.mp4" that gives
                    // "clip.mp4". A path with no '/' keeps the whole string, since lastIndexOf
                    // returns -1.
                    path?.let { it ->
                        fileNameComp = path?.substring(path.lastIndexOf('/')+1, path.length)
                    }


                    // Integer division truncates bytes to whole KB before the float conversion.
                    // For example, 1,536,000 bytes become 1500, shown as "1.5 MB", while 524,800
                    // bytes become 512, shown as "512.0 KB".
                    val fileSize : Float = (File(path).length()/1024).toString().toFloat()          //returns kb
                    fileNameTxt.text = fileNameComp
                    if(fileSize < 1000)
                        fileSizeTxt.text = "$fileSize KB"
                    else
                        fileSizeTxt.text = "${fileSize/1000} MB"

                    filePathTxt.text = fragment.videoList?.get(position).toString()
                    fileModifiedDateTxt.text = modifiedDate


                    crossButton.setOnClickListener(SwitchClickListener(3, dialog))
                    dialog.show()
                }catch (e: Exception){
                    e.printStackTrace()
                }
                return true
            }

        }
        return false
    }
}
