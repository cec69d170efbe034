package com.dalsafen.ssr.singltonpkg

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.overlay.ui.Stroke

/**
 * Drawing surface of the floating draw overlay. Each touch path (down, move, up) is kept as a
 * [Stroke] in [strokes] and drawn through [canvas] into [bitmap], which is then shown on the view.
 * FloatingDrawOverlay creates the bitmap and its canvas after the first layout, so nothing is drawn
 * before that.
 */
class DrawView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    @JvmField var bitmap: Bitmap? = null
    @JvmField var canvas: Canvas? = null
    @JvmField var paintColor: Int = 0
    @JvmField var strokeWidth: Int = 0
    @JvmField val strokes = ArrayList<Stroke>()
    // isCleared wipes the bitmap (drawing reopened), needsRedraw wipes it and draws the remaining
    // strokes again (undo). Both are applied on the next draw or touch.
    @JvmField var isCleared: Boolean = false
    @JvmField var needsRedraw: Boolean = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private var current: Stroke? = null
    private var lastX = 0f
    private var lastY = 0f

    /** The colour and width apply from the next stroke on. */
    fun setColor(color: Int) {
        paintColor = color
    }

    fun setStrokeWidth(width: Int) {
        strokeWidth = width
    }

    private fun paintFor(stroke: Stroke): Paint {
        paint.color = stroke.color
        paint.strokeWidth = stroke.strokeWidth.toFloat()
        return paint
    }

    private fun applyPending() {
        if (isCleared || needsRedraw) {
            bitmap?.eraseColor(Color.TRANSPARENT)
            for (stroke in strokes) canvas?.drawPath(stroke.path, paintFor(stroke))
            isCleared = false
            needsRedraw = false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                applyPending()
                val path = Path()
                path.moveTo(event.x, event.y)
                val stroke = Stroke(paintColor, strokeWidth, path)
                strokes.add(stroke)
                current = stroke
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val stroke = current ?: return false
                stroke.path.lineTo(event.x, event.y)
                // Only the new segment goes onto the bitmap; round caps join it to the last one.
                canvas?.drawLine(lastX, lastY, event.x, event.y, paintFor(stroke))
                if (event.action == MotionEvent.ACTION_UP) current = null
            }
            else -> return false
        }
        lastX = event.x
        lastY = event.y
        invalidate()
        return true
    }

    override fun onDraw(viewCanvas: Canvas) {
        super.onDraw(viewCanvas)
        applyPending()
        bitmap?.let { viewCanvas.drawBitmap(it, 0f, 0f, null) }
    }
}
