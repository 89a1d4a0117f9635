// Hand-written view accessors for layout activity_carid_info, in place of the generated ones;
// only the ids CarIdInfoActivity uses.
package kotlinx.android.synthetic.main.activity_carid_info

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.weltarix.recadascommunicator.R

val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val Activity.rlBack: View get() = findViewById<View>(R.id.rlBack)!!
val Activity.btnSubmit: View get() = findViewById<View>(R.id.btnSubmit)!!
val Activity.etCarIdNum: EditText get() = findViewById<EditText>(R.id.etCarIdNum)!!
val Activity.etCarIdColor: TextView get() = findViewById<TextView>(R.id.etCarIdColor)!!
