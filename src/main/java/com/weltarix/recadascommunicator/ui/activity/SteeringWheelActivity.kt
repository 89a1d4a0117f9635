/*
 * Shows live frames captured by a remote device on a SurfaceView and lets the user adjust four
 * guide lines drawn over the picture. initData connects the shared RecadasCommunicator's raw byte
 * callback to a RecadasCommandParser. Its callback decodes each image, scales it to the surface
 * and paints it with four dashed lines; it also loads the line positions from the device and
 * reports whether a save worked. While live mode is on, a single-thread scheduled executor sends
 * capture requests every 100 ms, throttled by getPictureCount and lastPictureTime. The step
 * buttons and the text watchers on the position fields send edited positions back, and onDestroy
 * stops the polling and detaches the callback.
 */
package com.weltarix.recadascommunicator.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.weltarix.recadascommunicator.R
import com.weltarix.recadascommunicator.bean.BsdParamData
import com.weltarix.recadascommunicator.command.RecadasCommand
import com.weltarix.recadascommunicator.command.RecadasCommandCallbackImpl
import com.weltarix.recadascommunicator.command.RecadasCommandParser
import com.weltarix.recadascommunicator.command.RecadasCommunicator
import com.weltarix.recadascommunicator.ui.weight.FPTextWatcher
import com.weltarix.recadascommunicator.ui.weight.LongClickButton

import kotlinx.android.synthetic.main.activity_steering_wheel.*

import java.util.concurrent.RunnableScheduledFuture
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class SteeringWheelActivity : RxbaseActivity() {
    /**
     * Last frame drawn; it is replaced by each decoded capture, and the previous one is recycled
     * before the next decode.
     */
    var bitmap:Bitmap? = null
    private var commandParser:RecadasCommandParser? = null
    private var stpe:ScheduledThreadPoolExecutor? = null
    /**
     * Handle of the repeating capture task; null until live mode first starts.
     */
    private var getPictureSf:ScheduledFuture<*>? = null
    /**
     * Used both as the initial delay and as the period, in milliseconds, of the capture task.
     */
    private val interval = 100
    private val LIVE_STATE = 0
    private val STOP_STATE = 1
    /**
     * Starts stopped; only the ivLive click handler switches it.
     */
    private var tLiveState = STOP_STATE
    /**
     * Counts capture requests still waiting for a reply: sending adds one, each received image
     * takes one away, and a parse error or a live toggle sets it to 0.
     */
    var getPictureCount = 0
    /**
     * Set when an image arrives and when the throttle in getPictureTask lets a request through.
     */
    var lastPictureTime:Long = 0
    var holder:SurfaceHolder? = null
    /**
     * Picture size that the step buttons use as the upper bound for the bottom and right lines.
     */
    private var pictureWidth = 1280
    private var pictureHeight = 720
    private var landLineTextWatcher:FPTextWatcher? = null
    private var coverLineTextWatcher:FPTextWatcher? = null
    private var centerLineTextWatcher:FPTextWatcher? = null
    private var rightLineTextWatcher:FPTextWatcher? = null
    /**
     * Defaults computed from 1280x720 with integer division: top 240, bottom 480, left 533
     * (6400/12), right 960. They are replaced once the device answers getBsdParams.
     */
    var upLinePosition = pictureHeight / 3
    var bottomLinePosition = 2 * pictureHeight / 3
    var leftLinePosition = 5 * pictureWidth / 12
    var rightLinePosition = pictureWidth * 3 / 4

    companion object {
        /**
         * Only builds the Intent; the caller must start it.
         */
        @JvmStatic
        fun luanchActivity(activity: Activity) :Intent{
            return Intent(activity, SteeringWheelActivity::class.java)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_steering_wheel)
        initToolBar()
        // Must run before initTextView, so that the parser and its callback exist when the reply
        // to getBsdParams comes back.
        initData()
        initTextView()
        initButton()
        initSurface()
    }

    private fun initData() {
        // One worker thread, so capture runs never overlap each other.
        stpe = ScheduledThreadPoolExecutor(1)
        // The remove-on-cancel policy exists only from API 21; the stop branch in initSurface also
        // calls remove for older versions.
        if(stpe != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            stpe?.setRemoveOnCancelPolicy(true)
        }

        // Every chunk of bytes is passed to the parser. The safe call matters because
        // commandParser is assigned only after this callback is registered, so bytes that arrive
        // earlier are dropped.
        RecadasCommunicator.getInstance().setCommCallback {
                data, length->
            commandParser?.let {
                it.readAndParse(data, 0, length)
            }
        }

        commandParser = RecadasCommandParser(object : RecadasCommandCallbackImpl(){
            override fun onCaptureImage(imageData: ByteArray?, returnCode: Int) {
                super.onCaptureImage(imageData, returnCode)
                // A null image is ignored and does not lower the pending count.
                if(imageData == null)  return
                lastPictureTime = System.currentTimeMillis()
                --getPictureCount
                bitmap?.let {
                    // Frees the previous frame's pixels before the reference is overwritten.
                    bitmap!!.recycle()
                }
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                if (bitmap != null && findViewById<SurfaceView>(R.id.surface) != null) {
                    if (bitmap!!.width > 0 && bitmap!!.height > 0) {
                        // Stretches the frame to the surface on each axis independently. For
                        // example, with a 1920x1080 surface and a 1280x720 frame, both scales are
                        // 1.5 and a top line at 240 is drawn at y=360.
                        val scaleWidth = findViewById<SurfaceView>(R.id.surface).width.toFloat() / bitmap!!.width
                        val scaleHeight = findViewById<SurfaceView>(R.id.surface).height.toFloat() / bitmap!!.height
                        val matrix = Matrix()
                        matrix.reset()
                        matrix.postScale(scaleWidth, scaleHeight)
                        try {
                            // The scaled copy replaces the reference, so drawing happens at
                            // surface size starting from 0,0.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap!!.width, bitmap!!.height, matrix, true)
                            var canvas: Canvas? = null

                            // holder is null until initSurface runs; lockCanvas can also return
                            // null, and then the frame is not drawn.
                            if (holder != null) {
                                canvas = holder!!.lockCanvas()
                            }

                            val paint = Paint()

                            if (canvas != null) {
                                canvas.drawBitmap(bitmap, 0f, 0f, paint)
                                // The lines are painted after the bitmap so they stay on top.
                                // Positions are kept in picture pixels and multiplied by the same
                                // scales.
                                drawUpLine(canvas, scaleHeight)
                                drawBottomLine(canvas, scaleHeight)
                                drawLeftLine(canvas, scaleWidth)
                                drawRightLine(canvas, scaleWidth)
                                holder?.unlockCanvasAndPost(canvas)
                            }
                        } catch (e: java.lang.Exception) {
                            // A failure here drops only this frame; the pending count has already
                            // been lowered.
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onParseDataError(errorCode: Int) {
                super.onParseDataError(errorCode)
                // Clears the pending count so the one-second throttle does not stay engaged after
                // corrupt data.
                getPictureCount = 0
            }

            override fun onGetBsdParams(returnCode: Int, data: BsdParamData?) {
                // Only a successful reply with data is taken. The values are not checked against
                // the bounds that the step buttons keep.
                if (returnCode == 0 && data != null) {
                    upLinePosition = data.topLine
                    leftLinePosition = data.leftLine
                    bottomLinePosition = data.bottomLine
                    rightLinePosition = data.rightLine
                    // Posting to a view runs setupTextView on the UI thread, and setupTextView is
                    // also what attaches the text watchers.
                    findViewById<TextView>(R.id.etHorizontalLineUp).post {
                        setupTextView()
                    }
                }
            }

            override fun onSetBsdParams(returnCode: Int) {
                // A return code of 0 means success; any other code shows the failure message, on
                // the UI thread.
                findViewById<TextView>(R.id.etHorizontalLineUp).post {
                    if(returnCode == 0) Toast.makeText(applicationContext, R.string.setting_success, Toast.LENGTH_SHORT).show()
                    else Toast.makeText(applicationContext, R.string.setting_failed, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * In live mode the button is hidden and selected; when stopped it is visible and unselected.
     */
    private fun changeButtionState(state:Int){
        if(state == STOP_STATE){
            ivLive.visibility = View.VISIBLE
            ivLive.isSelected = false
        }else{
            ivLive.visibility = View.GONE
            ivLive.isSelected = true
        }
    }

    private fun initSurface() {
        ivLive.setOnClickListener {
            // Resets the pending count on every toggle, so a new session begins with no
            // throttling.
            getPictureCount = 0
            if (tLiveState == STOP_STATE) {
                tLiveState = LIVE_STATE
                changeButtionState(tLiveState)
                // Fixed-rate scheduling: first run after 100 ms, then every 100 ms until
                // cancelled.
                getPictureSf = stpe?.scheduleAtFixedRate(getPictureTask, interval.toLong(), interval.toLong(), TimeUnit.MILLISECONDS)
            } else {
                tLiveState = STOP_STATE
                changeButtionState(tLiveState)
                // Removes the future from the queue and cancels it, interrupting a run in
                // progress.
                stpe?.remove(getPictureSf as RunnableScheduledFuture<*>)
                getPictureSf?.cancel(true)
            }
        }
        rlContainer.setOnClickListener{
            // Tapping the picture area shows or hides ivLive, which is the only way to reach the
            // stop control after going live.
            if(ivLive.visibility == View.GONE){
                ivLive.visibility = View.VISIBLE
            }else{
                ivLive.visibility = View.GONE
            }
        }

        holder = findViewById<SurfaceView>(R.id.surface).holder
        holder?.setFixedSize(findViewById<SurfaceView>(R.id.surface).width, findViewById<SurfaceView>(R.id.surface).height)
        // Wipes the surface to transparent so no old content shows before the first frame.
        clearSurface()
    }

    // While captures are outstanding, only request a new one once a second
    private val getPictureTask = object: Runnable{
        override fun run() {
            // With fewer than two requests pending, a request goes out on every tick. With two or
            // more, ticks within 1000 ms of lastPictureTime do nothing. After that, one request is
            // written off as lost and a new one is sent, so the count stays the same: for example
            // 2 becomes 1 and then 2 again.
            if (getPictureCount > 1) {
                if ((System.currentTimeMillis() - lastPictureTime) <= 1000) {
                    return
                }
                lastPictureTime = System.currentTimeMillis()
                --getPictureCount
            }
            val getPictureCommand = RecadasCommand.getCaptureCommand(2)

            RecadasCommunicator.getInstance().sendCommand(getPictureCommand)
            // Counts the request just sent; onCaptureImage takes it off again when the image
            // arrives.
            ++getPictureCount
        }
    }

    /**
     * lockCanvas returns null if the surface is not ready yet, and then nothing is cleared.
     */
    private fun clearSurface(){
        var canvas:Canvas? = null
        if(holder != null) canvas = holder?.lockCanvas()
        if(canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            holder?.unlockCanvasAndPost(canvas)
        }
    }

    /**
     * Draws a blue dashed horizontal line across the surface's full width. The dashes are 20 px on
     * and 20 px off, offset by 10, and the stroke is 8 px. The other three draw methods differ
     * only in colour and direction.
     */
    fun drawUpLine(canvas: Canvas, scaleHeight:Float){
        val y = upLinePosition * scaleHeight
        val effect = DashPathEffect(floatArrayOf(20f,20f),10f)
        val paint = Paint()
        paint.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 8f
        paint.color = Color.BLUE
        paint.isAntiAlias = true
        paint.pathEffect = effect
        val path = Path()
        path.moveTo(0f,y)
        path.lineTo(findViewById<SurfaceView>(R.id.surface).width.toFloat(),y)
        canvas.drawPath(path,paint)
    }

    /**
     * Green horizontal line at the bottom position, scaled like the top one.
     */
    fun drawBottomLine(canvas: Canvas, scaleHeight:Float){
        val y = bottomLinePosition * scaleHeight
        val effect = DashPathEffect(floatArrayOf(20f,20f),10f)
        val paint = Paint()
        paint.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 8f
        paint.color = Color.GREEN
        paint.isAntiAlias = true
        paint.pathEffect = effect
        val path = Path()
        path.moveTo(0f,y)
        path.lineTo(findViewById<SurfaceView>(R.id.surface).width.toFloat(),y)
        canvas.drawPath(path,paint)
    }

    /**
     * Red vertical line spanning the surface's full height at the left position.
     */
    fun drawLeftLine(canvas: Canvas, scaleWidth:Float){
        val x = leftLinePosition * scaleWidth
        val effect = DashPathEffect(floatArrayOf(20f,20f),10f)
        val paint = Paint()
        paint.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 8f
        paint.color = Color.RED
        paint.isAntiAlias = true
        paint.pathEffect = effect
        val path = Path()
        path.moveTo(x,0f)
        path.lineTo(x,findViewById<SurfaceView>(R.id.surface).height.toFloat())
        canvas.drawPath(path,paint)
    }
    /**
     * Yellow vertical line at the right position.
     */
    fun drawRightLine(canvas: Canvas, scaleWidth:Float){
        val x = rightLinePosition * scaleWidth
        val effect = DashPathEffect(floatArrayOf(20f,20f),10f)
        val paint = Paint()
        paint.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 8f
        paint.color = Color.YELLOW
        paint.isAntiAlias = true
        paint.pathEffect = effect
        val path = Path()
        path.moveTo(x,0f)
        path.lineTo(x,findViewById<SurfaceView>(R.id.surface).height.toFloat())
        canvas.drawPath(path,paint)
    }
    /**
     * Each watcher is given 1000 and a listener that sends its line's current field value. It
     * sends that field rather than the text, which the step buttons update together with it.
     */
    private fun initTextView() {
        landLineTextWatcher = FPTextWatcher(1000, object: FPTextWatcher.OnMessageListener {
            override fun OnHandleMessage() {
                val setBsdParamsCommand = RecadasCommand.setBsdParamsCommand(4, upLinePosition)
                RecadasCommunicator.getInstance().sendCommand(setBsdParamsCommand)
            }
        })
        coverLineTextWatcher = FPTextWatcher(1000, object: FPTextWatcher.OnMessageListener {
            override fun OnHandleMessage() {
                val setBsdParamsCommand = RecadasCommand.setBsdParamsCommand(6, bottomLinePosition)
                RecadasCommunicator.getInstance().sendCommand(setBsdParamsCommand)
            }
        })
        centerLineTextWatcher = FPTextWatcher(1000, object: FPTextWatcher.OnMessageListener {
            override fun OnHandleMessage() {
                val setBsdParamsCommand = RecadasCommand.setBsdParamsCommand(0, leftLinePosition)
                RecadasCommunicator.getInstance().sendCommand(setBsdParamsCommand)
            }
        })
        rightLineTextWatcher = FPTextWatcher(1000, object: FPTextWatcher.OnMessageListener {
            override fun OnHandleMessage() {
                val setBsdParamsCommand = RecadasCommand.setBsdParamsCommand(2, rightLinePosition)
                RecadasCommunicator.getInstance().sendCommand(setBsdParamsCommand)
            }
        })

        // Asks the device for the saved positions; the reply arrives in onGetBsdParams.
        val getBsdParamsCommand = RecadasCommand.getBsdParamsCommand()
        RecadasCommunicator.getInstance().sendCommand(getBsdParamsCommand)
    }

    /**
     * Returning false leaves the event unconsumed, so the button's own touch and click handling
     * still runs.
     */
    private object NoOpTouchListener: View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?) = false
    }

    /**
     * Each button moves one line by one pixel and keeps 0 <= top <= bottom <= pictureHeight and 0
     * <= left <= right <= pictureWidth. Every change is also written into the matching text field.
     */
    private fun initButton() {
        findViewById<LongClickButton>(R.id.btnLandUp).setOnClickListener{
            if (upLinePosition > 0) {
                --upLinePosition
                findViewById<TextView>(R.id.etHorizontalLineUp).setText(upLinePosition.toString())
            }
        }
        findViewById<LongClickButton>(R.id.btnLandUp).setOnTouchListener(NoOpTouchListener)
        findViewById<LongClickButton>(R.id.btnLandDown).setOnClickListener{
            // For example, if top and bottom are both 480, this press does nothing, so the top
            // line can never pass the bottom line.
            if (upLinePosition < bottomLinePosition) {
                ++upLinePosition
                findViewById<TextView>(R.id.etHorizontalLineUp).setText(upLinePosition.toString())
            }
        }
        findViewById<LongClickButton>(R.id.btnCoverUp).setOnClickListener{
            if (bottomLinePosition > upLinePosition) {
                --bottomLinePosition
                findViewById<TextView>(R.id.etHorizontalLineBelow).setText(bottomLinePosition.toString())
            }
        }
        findViewById<LongClickButton>(R.id.btnCoverDown).setOnClickListener{
            if (bottomLinePosition < pictureHeight) {
                ++bottomLinePosition
                findViewById<TextView>(R.id.etHorizontalLineBelow).setText(bottomLinePosition.toString())
            }
        }
        findViewById<LongClickButton>(R.id.btnCenterLeft).setOnClickListener{
            if (leftLinePosition > 0) {
                --leftLinePosition
                findViewById<TextView>(R.id.etVerticalLineLeft).setText(leftLinePosition.toString())
            }
        }
        findViewById<LongClickButton>(R.id.btnCenterRight).setOnClickListener{
            if (leftLinePosition < rightLinePosition) {
                ++leftLinePosition
                findViewById<TextView>(R.id.etVerticalLineLeft).setText(leftLinePosition.toString())
            }
        }
        findViewById<LongClickButton>(R.id.btnCameraHeightLeft).setOnClickListener{
            if (rightLinePosition > leftLinePosition) {
                --rightLinePosition
                findViewById<TextView>(R.id.etVerticalLineRight).setText(rightLinePosition.toString())
            }
        }
        findViewById<LongClickButton>(R.id.btnCameraHeightRight).setOnClickListener{
            if (rightLinePosition < pictureWidth) {
                ++rightLinePosition
                findViewById<TextView>(R.id.etVerticalLineRight).setText(rightLinePosition.toString())
            }
        }
    }
    /**
     * The fields are filled before the watchers are attached, so loading the device's values does
     * not send them straight back.
     */
    fun setupTextView(){
        findViewById<TextView>(R.id.etHorizontalLineUp).setText(upLinePosition.toString())
        findViewById<TextView>(R.id.etHorizontalLineBelow).setText(bottomLinePosition.toString())
        findViewById<TextView>(R.id.etVerticalLineLeft).setText(leftLinePosition.toString())
        findViewById<TextView>(R.id.etVerticalLineRight).setText(rightLinePosition.toString())
        // Removing the watcher before adding it keeps it registered only once, even if the
        // position reply arrives more than once.
        findViewById<TextView>(R.id.etHorizontalLineUp).removeTextChangedListener(landLineTextWatcher)
        findViewById<TextView>(R.id.etHorizontalLineUp).addTextChangedListener(landLineTextWatcher)
        findViewById<TextView>(R.id.etHorizontalLineBelow).removeTextChangedListener(coverLineTextWatcher)
        findViewById<TextView>(R.id.etHorizontalLineBelow).addTextChangedListener(coverLineTextWatcher)
        findViewById<TextView>(R.id.etVerticalLineLeft).removeTextChangedListener(centerLineTextWatcher)
        findViewById<TextView>(R.id.etVerticalLineLeft).addTextChangedListener(centerLineTextWatcher)
        findViewById<TextView>(R.id.etVerticalLineRight).removeTextChangedListener(rightLineTextWatcher)
        findViewById<TextView>(R.id.etVerticalLineRight).addTextChangedListener(rightLineTextWatcher)
    }

    fun initToolBar(){
        toolbar.setTitle("")
        tvTitle.text = getString(R.string.steering_wheel_adjust)
        setSupportActionBar(toolbar)

        rlBack.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels polling only if it was started and is still active.
        if(getPictureSf != null && !getPictureSf!!.isCancelled){
            stpe?.remove(getPictureTask)
            getPictureSf?.cancel(true)
        }
        // After shutdown the executor accepts no new tasks.
        if(stpe != null) stpe?.shutdown()
        // The shared communicator lets go of this screen's callback, so no reply reaches it now.
        RecadasCommunicator.getInstance().setCommCallback(null)
    }
}
