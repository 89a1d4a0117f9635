/*
 * Screen for reading and editing a vehicle's plate colour and plate number on a connected device.
 * onCreate sets up the toolbar and click handlers, then installs a receive callback that passes
 * incoming bytes to a RecadasCommandParser, and finally asks the device for its current plate
 * data. Replies reach onGetCarInfo and onSetCarInfo, which post their screen updates through
 * tvTitle. mCarColor is shared by the colour dialog, the get reply, the plate-number click handler
 * and the submit button. initData must run before the first command is sent, so that the reply has
 * a parser to reach.
 */
package com.weltarix.recadascommunicator.ui.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.weltarix.communicate.CommEngine
import com.weltarix.recadascommunicator.R
import com.weltarix.recadascommunicator.bean.CarInfoData
import com.weltarix.recadascommunicator.command.RecadasCommand
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl
import com.weltarix.recadascommunicator.command.RecadasCommandParser
import com.weltarix.recadascommunicator.command.RecadasCommunicator
import com.weltarix.recadascommunicator.utils.RxUtil
import kotlinx.android.synthetic.main.activity_carid_info.*

class CarIdInfoActivity : RxbaseActivity() {
    // Holds the device colour code, not the dialog list position: 1 to 4, 9, or 0 for no plate. A
    // value of 0 also locks the plate-number field.
    var mCarColor = 0
    /////////////////////// 指令相关 ///////////////////////////
    var commandParser: RecadasCommandParser? = null

    companion object {
        @JvmStatic
        fun LuanchActivity(activity: Activity): Intent {
            // Only builds the Intent; the caller has to start it.
            return Intent(activity, CarIdInfoActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carid_info)

        initToolBar()
        initListener()
        initData()

        // 请求车牌信息 (once initData has set the parser up)
        val cmd = RecadasCommand.getCarInfo()
        // The reply arrives asynchronously and is handled by onGetCarInfo.
        RecadasCommunicator.getInstance().sendCommand(cmd)
    }

    // Makes the field focusable again after the no-plate branch switched this off, and gives it
    // focus; the window's soft input mode is set to always hidden.
    fun showSoftInputFromWindow(activity: Activity, editText: EditText) {
        editText.isFocusable = true
        editText.isFocusableInTouchMode = true
        editText.requestFocus()
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun initToolBar() {
        // The toolbar's own title is blanked, so only tvTitle shows a title.
        toolbar.setTitle("")
        tvTitle.text = getString(R.string.device_info_car_title)
        setSupportActionBar(toolbar)
    }

    private fun initListener() {
        rlBack.setOnClickListener { onBackPressed() }
        // 车牌颜色选择
        RxUtil.onClick(etCarIdColor, object : RxUtil.OnClickListener {
            override fun onClick() {
                val builder = AlertDialog.Builder(this@CarIdInfoActivity)
                builder.setCancelable(false)
                builder.setTitle(getString(R.string.car_color_select))
                //    指定列表的显示数据
                val items = arrayOf(getString(R.string.car_color_blue),  getString(R.string.car_color_yellow),
                        getString(R.string.car_color_black), getString(R.string.car_color_white),
                        getString(R.string.car_color_other), getString(R.string.car_color_whitout))
                // Passing -1 preselects nothing. A tap on a row takes effect at once, before any
                // button is pressed.
                builder.setSingleChoiceItems(items, -1, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        etCarIdColor.text = items[which]
                        // 列表位置转换为车牌颜色值，0 表示不识别车牌
                        mCarColor = when (which) {
                            // For example, position 3 (white) becomes code 4, position 4 becomes
                            // 9, and the last row becomes 0.
                            0 -> 1
                            1 -> 2
                            2 -> 3
                            3 -> 4
                            4 -> 9
                            else -> 0
                        }
                        // 如果不识别车牌，则车牌号码为空且不可输入
                        if (mCarColor != 0) {
                            showSoftInputFromWindow(this@CarIdInfoActivity, etCarIdNum)
                        } else {
                            etCarIdNum.setText("")
                            etCarIdNum.isFocusable = false
                            etCarIdNum.isFocusableInTouchMode = false
                            etCarIdNum.clearFocus()
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            // 隐藏软键盘
                            imm.hideSoftInputFromWindow(etCarIdNum.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                        }
                    }
                })
                // Both buttons only close the dialog, so Cancel does not undo a choice already
                // tapped.
                builder.setPositiveButton(getString(R.string.confirm), DialogInterface.OnClickListener { _, _ ->
                })
                builder.setNegativeButton(getString(R.string.cancel), DialogInterface.OnClickListener { _, _ ->
                })
                //    显示出该对话框
                builder.show()
            }

        })
        // While no colour code is set, tapping the field drops its focus, so no number can be
        // typed.
        RxUtil.onClick(etCarIdNum, object : RxUtil.OnClickListener {
            // 车牌
            override fun onClick() {
                // 编辑车牌颜色没有选择
                if (mCarColor == 0) {
                    etCarIdNum.isFocusable = false
                    etCarIdNum.isFocusableInTouchMode = false
                    etCarIdNum.clearFocus()
                } else {
                    showSoftInputFromWindow(this@CarIdInfoActivity, etCarIdNum)
                }
            }

        })
        RxUtil.onClick(btnSubmit, object : RxUtil.OnClickListener {
            // 保存车牌信息
            override fun onClick() {
                // After the no-plate choice the field was cleared, so an empty number is sent with
                // code 0.
                val num = etCarIdNum.text.toString()
                val cmd = RecadasCommand.setCarInfo(mCarColor, num)
                RecadasCommunicator.getInstance().sendCommand(cmd)
            }

        })
    }

    private fun initData() {
        // Each chunk of received bytes is parsed from offset 0 up to size.
        RecadasCommunicator.getInstance().setCommCallback( object : CommEngine.CommCallback {
            override fun onDataReceive(data: ByteArray, size: Int ) {
                commandParser?.readAndParse(data, 0, size)
            }
        })

        // 命令解析
        commandParser = RecadasCommandParser(object : RecadasCommandCallbackImpl() {
            override fun onGetCarInfo(returnCode: Int, carInfo: CarInfoData?) {
                // A non-zero return code is ignored, so the fields keep whatever they showed
                // before.
                if ( returnCode == 0) {
                    val color = carInfo?.color
                    // This reverses the dialog mapping; a code outside the table shows as empty
                    // text, and a null carInfo leaves carColor null.
                    val carColor = if (color != null) when (color) {
                        1 -> getString(R.string.car_color_blue)
                        2 -> getString(R.string.car_color_yellow)
                        3 -> getString(R.string.car_color_black)
                        4 -> getString(R.string.car_color_white)
                        9 -> getString(R.string.car_color_other)
                        0 -> getString(R.string.car_color_whitout)
                        else -> ""
                    } else null
                    // The received code is kept, so a later submit sends it back unchanged if the
                    // user picks nothing new.
                    mCarColor = carInfo?.color ?: 0

                    // 在主线程中更新界面
                    tvTitle.post( object : Runnable {
                        override fun run() {
                            etCarIdColor.text = carColor.toString()
                            etCarIdNum.setText(carInfo?.number)
                        }

                    })
                }
            }

            // On failure, the return code is appended to the message; for example, code 3 gives
            // the failure text followed by " 3".
            override fun onSetCarInfo(returnCode: Int, info: CarInfoData? ) {
                if ( returnCode == 0) {
                    tvTitle.post( object : Runnable {
                        override fun run() {
                            Toast.makeText( this@CarIdInfoActivity, R.string.server_setting_success, Toast.LENGTH_LONG).show()
                        }

                    })

                } else {
                    tvTitle.post(object : Runnable {
                        override fun run() {
                            Toast.makeText( this@CarIdInfoActivity, getString(R.string.server_setting_failed)+" "+returnCode, Toast.LENGTH_LONG).show()
                        }

                    })
                }
            }

        })
    }
}
