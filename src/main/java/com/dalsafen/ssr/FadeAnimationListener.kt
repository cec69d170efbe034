/*
 * Animation listener that, when the fade ends, shows the service's primary layout and removes the
 * flash overlay; it ignores start and repeat events.
 */
package com.dalsafen.ssr

import android.view.View
import android.view.animation.Animation

class FadeAnimationListener(
    private val service: WidgetService
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}
    override fun onAnimationRepeat(animation: Animation?) {}
    override fun onAnimationEnd(animation: Animation?) {
        service.primaryLayout?.visibility = View.VISIBLE
        service.flashOverlayView?.visibility = View.GONE
    }
}
