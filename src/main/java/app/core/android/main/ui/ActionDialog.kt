package app.core.android.main.ui

/** A dialog with a close action; the screen that shows one hears the close. */
object ActionDialog {
    interface Listener {
        fun onClose()
    }
}
