/*
 * Shows message boxes and text-input boxes that the native side requests, and sends the chosen
 * button back through JNI callbacks. Button labels are collected with addBtn. showMsgBox or
 * showMsgInputBox then posts a ShowMsgBox message to a main-looper handler, and showInternal
 * builds and shows an AlertDialog there. A button press or a cancel posts a MsgBoxMessage.
 * msgBoxMessageInternal passes the result to the stored queue runner, which calls the native
 * callback and clears prevData. setActivity and setQueueMessage must be called before any box is
 * shown. The button list stays in place between boxes until reset replaces it.
 */
package kr.co.sysavan

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import kr.co.sysavan.ssgamelib.CommonGLQueueMessage
import kr.co.sysavan.ssgamelib.R
import java.util.Locale

@SuppressLint("StaticFieldLeak")
object SSGameMsgBox {
    /**
     * This marker type adds no members of its own to CommonGLQueueMessage.
     */
    interface SSGameMsgBoxQueueMessage : CommonGLQueueMessage

    private var act: Activity? = null
    private var queueMessage: CommonGLQueueMessage? = null
    /**
     * The handler is bound to the main looper, so building the dialog and handling its results
     * happen on the UI thread whatever thread posted the request.
     */
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // msg.what must be the ordinal of a Msg constant, because values() is indexed with it
            // directly.
            when (Msg.values()[msg.what]) {
                Msg.ShowMsgBox -> {
                    val bundle = msg.data
                    showInternal(bundle)
                }
                Msg.MsgBoxMessage -> {
                    val bundle = msg.data
                    msgBoxMessageInternal(bundle)
                }
                else -> {
                }
            }
        }
    }
    enum class Msg {
        ShowMsgBox, MsgBoxMessage,
    }

    /**
     * How many labels this holds when a dialog is built decides the button layout. One to three
     * labels give that many buttons, and any other count gives none.
     */
    private var arrBtns: MutableList<String> = mutableListOf()
    /**
     * This holds the key of the last request, built as title_msg_btnIndex. It is cleared only
     * after a result reaches the queue runner.
     */
    private var prevData: String = ""

    /**
     * Both callbacks are implemented natively and receive the seqid that came with the request.
     */
    @JvmStatic
    external fun onSSGameMsgBoxResult(seqId: Int, btnIndex: Int)

    @JvmStatic
    external fun onSSGameMsgInputBoxResult(
        seqId: Int,
        btnIndex: Int,
        inputString: String?,
    )

    @JvmStatic
    fun addBtn(btnTxt: String) {
        arrBtns.add(btnTxt)
    }

    @JvmStatic
    fun msgBoxMessageInternal(bundle: Bundle) {
        // The native call runs wherever the queue runner executes the Runnable. If no runner is
        // set, nothing is reported and prevData stays set, so an identical request is still
        // ignored.
        queueMessage?.run(object : Runnable {
            override fun run() {
                // The type string stored in the result bundle chooses the callback. Only input
                // boxes pass the typed text, which is empty after a cancel.
                if (bundle.getString("type") == "inputbox") {
                    onSSGameMsgInputBoxResult(
                        bundle.getInt("seqid"),
                        bundle.getInt("idx"),
                        bundle.getString("input")
                    )
                } else {
                    onSSGameMsgBoxResult(bundle.getInt("seqid"), bundle.getInt("idx"))
                }
                prevData = ""
            }
        })
    }

    @JvmStatic
    fun reset() {
        // The list is replaced with a new one, not cleared in place.
        arrBtns = mutableListOf()
    }

    @JvmStatic
    fun setActivity(act: Activity) {
        this.act = act
    }

    @JvmStatic
    fun setQueueMessage(q: CommonGLQueueMessage) {
        queueMessage = q
    }

    @JvmStatic
    fun showInternal(bundle: Bundle) {
        var builder: AlertDialog.Builder? = null

        val title = bundle.getString("title")
        val msg = bundle.getString("msg")
        val type = bundle.getString("type")
        val seqid = bundle.getInt("seqid")

        builder = AlertDialog.Builder(act).setTitle(title).setMessage(msg)
        var textInputDialogUserInput: EditText? = null
        // Only input boxes inflate msginputbox and keep its EditText for reading the typed text
        // later.
        if (type == "inputbox") {
            val li =
                act?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val promptsView: View = li.inflate(R.layout.msginputbox, null)
            builder.setView(promptsView)
            textInputDialogUserInput =
                promptsView.findViewById<EditText>(R.id.editTextDialogUserInput)
        }
        // Copying the field into a val lets the listeners below capture it and use it as non-null
        // after their null checks.
        val inputView = textInputDialogUserInput

        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, idx: Int) {
                val msg = Message()
                msg.what = Msg.MsgBoxMessage.ordinal
                val bundle = Bundle()
                bundle.putString("type", type)

                // The index matches the label's position in arrBtns, because positive, neutral and
                // negative take labels 0, 1 and 2.
                when (idx) {
                    DialogInterface.BUTTON_POSITIVE -> bundle.putInt("idx", 0)
                    DialogInterface.BUTTON_NEUTRAL -> bundle.putInt("idx", 1)
                    DialogInterface.BUTTON_NEGATIVE -> bundle.putInt("idx", 2)
                }
                bundle.putInt("seqid", seqid)
                if (inputView != null) {
                    bundle.putString("input", inputView.text.toString())
                }
                msg.data = bundle
                handler?.sendMessage(msg)
            }
        }
        // With two buttons the negative button reports index 1
        val twoButtonListener = object : DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, idx: Int) {
                val msg = Message()
                msg.what = Msg.MsgBoxMessage.ordinal
                val bundle = Bundle()
                bundle.putString("type", type)

                when (idx) {
                    DialogInterface.BUTTON_POSITIVE -> bundle.putInt("idx", 0)
                    DialogInterface.BUTTON_NEGATIVE -> bundle.putInt("idx", 1)
                }
                if (inputView != null) {
                    bundle.putString("input", inputView.text.toString())
                }
                bundle.putInt("seqid", seqid)
                msg.data = bundle
                handler?.sendMessage(msg)
            }
        }
        // A dialog dismissed without a button press reports index 99. For input boxes it also
        // reports an empty string.
        builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
            override fun onCancel(di: DialogInterface) {
                val msg = Message()
                msg.what = Msg.MsgBoxMessage.ordinal
                val bundle = Bundle()
                bundle.putInt("idx", 99)
                bundle.putString("type", type)
                bundle.putInt("seqid", seqid)
                if (inputView != null) {
                    bundle.putString("input", "")
                }
                msg.data = bundle
                handler?.sendMessage(msg)
            }
        })
        // The number of labels added through addBtn picks which buttons appear and which listener
        // reports their index.
        when (arrBtns.size) {
            3 -> {
                builder.setPositiveButton(arrBtns[0], listener)
                builder.setNeutralButton(arrBtns[1], listener)
                builder.setNegativeButton(arrBtns[2], listener)
            }
            2 -> {
                builder.setPositiveButton(arrBtns[0], twoButtonListener)
                builder.setNegativeButton(arrBtns[1], twoButtonListener)
            }
            // A single button always reports index 0.
            1 -> builder.setPositiveButton(arrBtns[0], object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface, idx: Int) {
                    val msg = Message()
                    msg.what = Msg.MsgBoxMessage.ordinal
                    val bundle = Bundle()
                    bundle.putString("type", type)
                    bundle.putInt("idx", 0)
                    bundle.putInt("seqid", seqid)
                    if (inputView != null) {
                        bundle.putString("input", inputView.text.toString())
                    }
                    msg.data = bundle
                    handler?.sendMessage(msg)
                }
            })
            else -> {
            }
        }
        builder.show()
    }

    @JvmStatic
    fun showMsgBox(title: String, msg: String, seqid: Int, btnIndex: Int) {
        // btnIndex is used only in this key and is not passed on to the dialog. For example, title
        // "Hi", msg "Quit?" and btnIndex 2 give "Hi_Quit?_2". An identical second call is dropped
        // even if its seqid differs, because seqid is not part of the key.
        val data = String.format(Locale.US, "%s_%s_%d", title, msg, btnIndex)
        val oldData = prevData
        prevData = data
        // Ignore a repeated request for the same box
        if (prevData.equals(oldData, ignoreCase = true)) {
            return
        }
        val m = Message()
        m.what = Msg.ShowMsgBox.ordinal
        val b = Bundle()
        b.putString("title", title)
        b.putString("msg", msg)
        b.putString("type", "msgbox")
        b.putInt("seqid", seqid)
        m.data = b
        handler?.sendMessage(m)
    }

    @JvmStatic
    fun showMsgInputBox(title: String, msg: String, seqid: Int, btnIndex: Int) {
        val data = String.format(Locale.US, "%s_%s_%d", title, msg, btnIndex)
        val oldData = prevData
        prevData = data
        if (prevData.equals(oldData, ignoreCase = true)) {
            return
        }
        val m = Message()
        m.what = Msg.ShowMsgBox.ordinal
        val b = Bundle()
        b.putString("title", title)
        b.putString("msg", msg)
        // The "inputbox" type is what makes showInternal add a text field and the result handler
        // call the input callback.
        b.putString("type", "inputbox")
        b.putInt("seqid", seqid)
        m.data = b
        handler?.sendMessage(m)
    }
}
