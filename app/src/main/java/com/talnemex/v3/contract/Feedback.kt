package com.talnemex.v3.contract

/** The feedback screen: the app's feedback form, a web page. */
object Feedback {
    interface View {
        /** Loads the form's page. */
        fun showPage(url: String)
    }
}
