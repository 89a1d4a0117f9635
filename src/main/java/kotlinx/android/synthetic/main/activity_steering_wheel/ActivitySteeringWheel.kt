// Hand-written view accessors for layout activity_steering_wheel, in place of the generated
// ones; only the ids SteeringWheelActivity uses through them.
package kotlinx.android.synthetic.main.activity_steering_wheel

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.weltarix.recadascommunicator.R

val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val Activity.rlBack: View get() = findViewById<View>(R.id.rlBack)!!
val Activity.ivLive: ImageView get() = findViewById<ImageView>(R.id.ivLive)!!
val Activity.rlContainer: View get() = findViewById<View>(R.id.rlContainer)!!
