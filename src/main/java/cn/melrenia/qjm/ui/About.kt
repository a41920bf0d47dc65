/*
 * Shows the app's about screen. It fills the version line from the installed package info and
 * fills three text templates from the layout with string resources. A long press on the version
 * line reveals the push channel ID.
 */
package cn.melrenia.qjm.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.melrenia.qjm.AppContext
import cn.melrenia.qjm.R
import cn.melrenia.qjm.ui.base.BaseActivity

class About : BaseActivity() {

    override fun getLayoutID(): Int {
        return R.layout.about
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pi = packageManager.getPackageInfo(packageName, 0)
        val version = findViewById<TextView>(R.id.about_version)
        // For a versionName of "2.1" this shows "版本:2.1_release".
        version.text = "版本:" + pi.versionName + "_release"
        val orgTelView = findViewById<TextView>(R.id.orgTel)
        val techMail = findViewById<TextView>(R.id.techMail)
        val beianNo = findViewById<TextView>(R.id.beian_no)
        // The layout's own text acts as a format template, and its placeholder is filled with the
        // string resource. The mail and record-number fields follow the same pattern.
        orgTelView.text =
            String.format(orgTelView.text.toString(), getString(R.string.sysTel))
        techMail.text =
            String.format(techMail.text.toString(), getString(R.string.techSupportMail))
        beianNo.text =
            String.format(beianNo.text.toString(), getString(R.string.app_beian_no))
        val pushID = findViewById<TextView>(R.id.about_push_channelid)
        pushID.isLongClickable = true
        // Made selectable so the push ID can be copied once it is revealed.
        pushID.setTextIsSelectable(true)
        version.isLongClickable = true
        // The push ID stays hidden until this long press. Returning false leaves the event
        // unconsumed.
        version.setOnLongClickListener {
            pushID.text = AppContext.appContext.readPushID()
            pushID.visibility = View.VISIBLE
            false
        }
    }
}
