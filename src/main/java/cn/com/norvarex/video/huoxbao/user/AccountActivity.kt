/*
 * Shows the user's bound phone number and WeChat account, and lets the user start binding either
 * one while it is still unbound. init sets up the toolbar and both click handlers, then asks the
 * presenter for personal info. The presenter answers through setPersonalInfo, which styles each
 * row through changeMenuStat. A WeChat auth event arrives over EventBus, enabled by bindEventOn,
 * and is passed to presenter.bindToWeChat. A successful return from AccountBindActivity triggers a
 * fresh info request, and leaving the screen hands mPhone back to the caller.
 */
package cn.com.norvarex.video.huoxbao.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.Toolbar
import android.widget.TextView

import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.app.event.WXAuthEvent
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleActivity
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.data.CopyData
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.share.checkPlatformValid
import cn.com.norvarex.video.huoxbao.share.loginToWx
import cn.com.norvarex.video.huoxbao.user.presenter.PersonalInfoPresenter
import cn.com.norvarex.video.huoxbao.util.convertPhoneNoDisplay
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.toast
import cn.com.norvarex.video.huoxbao.util.widget.mountTitleText
import com.jalnedor.core.extension.kotlin.common.toNotNullString as nullToEmpty
import com.jalnedor.core.extension.kotlin.common.orDefaultIfBlank

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的账号
 */
class AccountActivity : BaseLifecycleActivity<PersonalInfoPresenter>(),IPersonalInfoView {

    private val mTextLabelNoBound by lazy {
        getString(R.string.account_non_bind)
    }

    /**
     * Starts empty, so backing out before info arrives returns an empty phone to the caller.
     */
    private var mPhone : String = ""

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onWXAuthEvent(event: WXAuthEvent) {
        val accessToken = event.accessToken
        // Both the token and the openid must be non-empty, otherwise the event is ignored; the !!
        // below relies on this check.
        if (accessToken?.access_token.isNullOrEmpty() || accessToken?.openid.isNullOrEmpty()) return
        // POSTING delivers on the poster's thread, so the bind call is moved onto the UI
        // dispatcher.
        launch(UI) {
            mPresenter.bindToWeChat(accessToken?.access_token!!, accessToken?.openid!!)
        }
    }

    override fun createPresenter() = PersonalInfoPresenter(this)


    override fun getLayoutId() = R.layout.activity_account

    override fun init() {
        super.init()
        findViewById<Toolbar>(R.id.app_toolbar).run {
            setBackgroundColor(Color.WHITE)
            setNavigationOnClickListener { onBackPressedSupport() }
            mountTitleText(this, getString(R.string.title_account), Color.BLACK)
        }
       findViewById<TextView>(R.id.tv_menu_mobile).run {
           onClick(this,300L){
               val intent = Intent(this@AccountActivity,AccountBindActivity::class.java)
               // AccountBindActivity.REQUEST_CODE is matched again in onActivityResult, which then
               // reloads the info.
               startActivityForResult(intent,AccountBindActivity.REQUEST_CODE)
           }
       }
      findViewById<TextView>(R.id.tv_account_wechat).run {
          onClick(this,300L){
              // Without a valid WeChat platform the user gets a toast and no login starts.
              if (!checkPlatformValid()) {
                  toast {
                      setRes(R.string.tips_share_no_wechat_installed_binding)
                  }
              } else {
                  loginToWx()
              }
          }
      }

        mPresenter.requestPersonalInfo(false)
   }




    override fun bindEventOn() : Boolean = true

    override fun setPersonalInfo(info: PersonalInfo?) {
        if (info == null) return
        mPhone = info.phone.nullToEmpty()
        // The row is clickable only while no phone is bound, so a bound number cannot be reopened
        // for binding here.
        findViewById<TextView>(R.id.tv_menu_mobile).isClickable = info.phone.isNullOrEmpty()
        val phoneNum = convertPhoneNoDisplay(info.phone)
        findViewById<TextView>(R.id.phoneNum).let {
            // An empty display string counts as expandable (darker text plus arrow) and falls back
            // to the "not bound" label.
            changeMenuStat(it,phoneNum.length == 0){
                it.text = phoneNum.orDefaultIfBlank(mTextLabelNoBound)
            }
        }
        // Takes the first third-party entry of type "wechat"; the result is null if the list is
        // null or has no match.
        val wechatAccount = info.thirdAccounts?.firstOrNull {
            it.type == "wechat"
        }?.account
        findViewById<TextView>(R.id.tv_account_wechat).let {
           // The row stays enabled only while no WeChat account is bound.
           it.isEnabled = wechatAccount.isNullOrEmpty()
           changeMenuStat(it,wechatAccount.isNullOrEmpty()){
              it.text =  wechatAccount.orDefaultIfBlank(mTextLabelNoBound)
           }
        }

    }
    /**
     * When expandable, uses color_575757 with a trailing arrow; otherwise uses the account content
     * color and no drawable. block runs last, so it sets the text after the styling.
     */
    private inline fun changeMenuStat(view: TextView, expandable: Boolean, changeTextColor: Boolean = true, block: (view: TextView) -> Unit) {
        if (changeTextColor) view.setTextColor(if (expandable) view.context.color(R.color.color_575757) else view.context.color(R.color.settings_account_content_text))
        view.compoundDrawables
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (expandable) R.mipmap.img_scanner_btn_go else 0, 0)
        block(view)
    }

    override fun bindPhoneNumResult(success: Boolean?, message: String?) {
        super.bindPhoneNumResult(success, message)
    }

    override fun setCopyWritingInfo(data: CopyData?) {
        super.setCopyWritingInfo(data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == AccountBindActivity.REQUEST_CODE) {
            (if (resultCode == Activity.RESULT_OK) data else null) ?: return
            mPresenter.requestPersonalInfo(false)
        }
    }

    override fun onBackPressedSupport() {
        val intent = Intent()
        // Always reports RESULT_OK with the last known phone, before super finishes the screen.
        intent.putExtra("phone",mPhone)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressedSupport()
    }
}
