package com.talnemex.features.dialog

/** An alert to show: its texts, and what is done with the button the user chose ([Result.NONE]: none). */
data class AlertDialogState(
    val title: String?,
    val message: String?,
    val positiveButtonText: String?,
    val negativeButtonText: String?,
    val onResult: (Result) -> Unit
) {
    enum class Result { NONE, POSITIVE, NEGATIVE }
}
