/*
 * Base activity that wraps each new base context first through TvApplication.wrapBaseContext and
 * then with CalligraphyContextWrapper.
 */
package com.talnemex.activity

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.talnemex.app.TvApplication
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

open class WrapBaseContextActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(TvApplication.wrapBaseContext(newBase)))
    }
}
