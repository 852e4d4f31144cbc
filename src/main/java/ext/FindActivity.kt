package ext

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import ext.view.findActivity

/** The activity that [view] is shown in, or null. */
fun findActivity(view: View): AppCompatActivity? = view.findActivity()
