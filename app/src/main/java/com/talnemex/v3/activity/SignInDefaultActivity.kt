package com.talnemex.v3.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.talnemex.api.ApiAuth
import com.talnemex.api.ApiError
import com.talnemex.api.TokenAuthenticator
import com.talnemex.smartphone.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Signs the user in with a login and a password. The user's tokens go to the token authenticator,
 * which tells the app that the account changed, and the screen closes, back to where the sign-in
 * was asked for. An empty field or a refused sign-in shows its error and the screen stays.
 */
class SignInDefaultActivity : ToolbarPageActivity(R.string.page_sign_in) {
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        layoutInflater.inflate(R.layout.activity_page_sign_in, findViewById(R.id.page_container))
        findViewById<View>(R.id.signInButton).setOnClickListener { signIn() }
    }

    private fun signIn() {
        val login = findViewById<EditText>(R.id.login).text.toString().trim()
        val password = findViewById<EditText>(R.id.password).text.toString()
        if (login.isEmpty() || password.isEmpty()) return showError(getString(R.string.sign_in_fields_required))
        scope.launch {
            try {
                val tokens = withContext(Dispatchers.IO) { ApiAuth().signIn(login, password) }
                TokenAuthenticator.getInstance().handleAccessToken(tokens)
                finish()
            } catch (e: IOException) {
                showError((e as? ApiError)?.response?.errors?.firstOrNull()?.message ?: getString(R.string.sign_in_failed))
            }
        }
    }

    private fun showError(error: String) {
        findViewById<TextView>(R.id.signInError).apply {
            text = error
            visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
