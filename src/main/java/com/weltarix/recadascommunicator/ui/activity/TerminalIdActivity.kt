/*
 * Reads and sets a device's terminal id through the shared RecadasCommunicator. onCreate sets up
 * the toolbar, wires the submit button and installs a receive callback that feeds raw bytes into a
 * RecadasCommandParser, then requests the current id. The parser's callbacks put the fetched id
 * into the input field and toast the outcome of a set request. Each UI change is posted through
 * tvTitle so it runs on the view's thread. The parser field is the shared link between these
 * steps.
 */
package com.weltarix.recadascommunicator.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject

import com.weltarix.communicate.CommEngine
import com.weltarix.recadascommunicator.R
import com.weltarix.recadascommunicator.bean.CommuniData
import com.weltarix.recadascommunicator.command.RecadasCommand
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl
import com.weltarix.recadascommunicator.command.RecadasCommandParser
import com.weltarix.recadascommunicator.command.RecadasCommunicator
import com.weltarix.recadascommunicator.utils.RxUtil

import kotlinx.android.synthetic.main.activity_terminal_id.*

class TerminalIdActivity : RxbaseActivity() {

    // Stays null until initData builds it; onDataReceive uses a safe call, so bytes arriving
    // before then are dropped.
    var commandParser: RecadasCommandParser? = null
    // Null until a getTerminalId reply parses.
    var mCommuniData: CommuniData? = null

    companion object {
        @JvmStatic
        fun luanchActivity(activity: Activity): Intent {
            return Intent(activity, TerminalIdActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terminal_id)
        initToolBar()
        initListener()
        initData()
        // Asks the device for its current terminal id so onGetTerminalId can fill the input field
        // when the reply arrives; sent once initData has set the parser up.
        val command = RecadasCommand.getTerminalId()
        RecadasCommunicator.getInstance().sendCommand(command)
    }

    private fun initToolBar() {
        toolbar.title = ""
        tvTitle.text = getString(R.string.device_terminal_title)
        setSupportActionBar(toolbar)
    }

    private fun initListener() {
        rlBack.setOnClickListener { onBackPressed() }
        RxUtil.onClick(btn_submit, object : RxUtil.OnClickListener {
            override fun onClick() {
                // On a failed check nothing is sent and the device_communi_error toast is shown
                // instead.
                if (checkId()) {
                    // The trimmed text is sent, the same text that checkId counts.
                    val id = etTerminalId.text.toString().trim()
                    val gson = Gson()
                    val json = JsonObject()
                    json.addProperty("id", id)
                    // The payload is a one-field JSON object, e.g. id "ABC1234" gives
                    // {"id":"ABC1234"}.
                    val command = RecadasCommand.setTerminalId(gson.toJson(json))
                    RecadasCommunicator.getInstance().sendCommand(command)
                } else {
                    Toast.makeText(this@TerminalIdActivity, R.string.device_communi_error, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    // The terminal id must have at least 7 characters after trimming
    private fun checkId(): Boolean {
        val id = etTerminalId.text.toString()
        // For example, "  123456 " trims to 6 characters and is rejected.
        if (id.trim().length < 7) {
            return false
        }
        return true
    }

    private fun initData() {
        RecadasCommunicator.getInstance().setCommCallback(object : CommEngine.CommCallback {
            override fun onDataReceive(buffer: ByteArray, size: Int) {
                // Every received chunk from offset 0 up to size goes to the parser.
                commandParser?.readAndParse(buffer, 0, size)
            }
        })

        commandParser = RecadasCommandParser(object : RecadasCommandCallbackImpl() {
            override fun onGetTerminalId(returnCode: Int, data: String) {
                super.onGetTerminalId(returnCode, data)


                try {
                    mCommuniData = CommuniData.parseModels(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The field is filled only when the device reports code 0 and a model was parsed.
                if (returnCode == 0 && mCommuniData != null) {
                    tvTitle.post { etTerminalId.setText(mCommuniData!!.mId) }
                }
            }

            override fun onSetTerminalId(returnCode: Int) {
                super.onSetTerminalId(returnCode)
                if (returnCode == 0) {
                    tvTitle.post { Toast.makeText(this@TerminalIdActivity, R.string.server_setting_success, Toast.LENGTH_LONG).show() }
                } else {
                    // A nonzero code is appended to the failure text, e.g. code 3 ends the message
                    // with " 3".
                    tvTitle.post { Toast.makeText(this@TerminalIdActivity, getString(R.string.server_setting_failed) + " " + returnCode, Toast.LENGTH_LONG).show() }
                }

            }
        })
    }
}
