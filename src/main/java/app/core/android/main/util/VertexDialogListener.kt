package app.core.android.main.util

/** The screen that shows a DeleteVertexDialog hears its answer. */
interface VertexDialogListener {
    fun onDeleteVertex(markerTag: String)
    fun onDeleteVertexCanceled(markerTag: String)
}
