package com.dalsafen.ssr

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import app.overlay.ui.SwitchClickListener
import app.overlay.ui.TutorialPagerAdapter

/**
 * First-run tutorial: three pages in a ViewPager. Skip returns RESULT_OK through
 * SwitchClickListener(0).
 */
class Tutorial : AppCompatActivity() {
    companion object {
        @JvmField var flag: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        findViewById<ViewPager>(R.id.tutorialPager).adapter = TutorialPagerAdapter(supportFragmentManager)
        findViewById<View>(R.id.tutorialSkip).setOnClickListener(SwitchClickListener(0, this))
    }
}
