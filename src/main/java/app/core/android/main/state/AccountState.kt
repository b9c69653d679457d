/*
 * Two levels of account access; isLimited is true only for LIMITED.
 */
package app.core.android.main.state

enum class AccountState {
    FULL, LIMITED;

    fun isLimited() = this == LIMITED
}
