// Hand-written view accessors for layout activity_terminal_id, in place of the generated ones;
// only the ids TerminalIdActivity uses.
package kotlinx.android.synthetic.main.activity_terminal_id

import android.app.Activity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.weltarix.recadascommunicator.R

val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.tvTitle: TextView get() = findViewById<TextView>(R.id.tvTitle)!!
val Activity.rlBack: View get() = findViewById<View>(R.id.rlBack)!!
val Activity.btn_submit: View get() = findViewById<View>(R.id.btn_submit)!!
val Activity.etTerminalId: EditText get() = findViewById<EditText>(R.id.etTerminalId)!!
