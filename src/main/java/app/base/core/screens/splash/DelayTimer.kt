/*
 * A 10-second countdown that ticks every second, though ticks do nothing; only the finish shows
 * the toast, so cancelling the timer before then means the user never sees it.
 */
package app.base.core.screens.splash

import android.content.Context
import android.os.CountDownTimer
import android.widget.Toast
import ru.galrinia.smsactivate.R

/**
 * Watchdog of the settings load: when it runs out before the load ends, tells the user the
 * connection is slow.
 */
class DelayTimer(private val context: Context) : CountDownTimer(10000, 1000) {
    override fun onTick(millisUntilFinished: Long) {
    }

    override fun onFinish() {
        Toast.makeText(context, context.getText(R.string.problemsInternet), Toast.LENGTH_SHORT).show()
    }
}
