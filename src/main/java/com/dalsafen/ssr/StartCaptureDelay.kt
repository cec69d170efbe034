/*
 * Suspends for 50 ms without blocking the thread, then returns.
 */
package com.dalsafen.ssr

import kotlinx.coroutines.delay

class StartCaptureDelay {
    suspend fun run() {
        delay(50)
    }
}
