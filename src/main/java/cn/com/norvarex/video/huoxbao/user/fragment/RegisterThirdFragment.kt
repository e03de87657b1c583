/*
 * Collects optional profile details during registration (nickname, gender, avatar and birthday)
 * and sends them as one string map through the presenter. Tapping the avatar or the camera button
 * checks storage read permission on Android M and above before opening the picture dialog. That
 * dialog's result is kept in fields until upload. The date picker writes a yyyy-MM-dd string into
 * the birthDate view, which uploadUserProfile later parses back into yyyyMMdd. When
 * setPersonalInfo is called, or the skip button is tapped, a hosting PersonalActivity is told to
 * skip the profile step.
 */
package cn.com.norvarex.video.huoxbao.user.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import cn.com.taldavia.common.util.SdkVersion
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleFragment
import cn.com.norvarex.video.huoxbao.data.PersonalInfo
import cn.com.norvarex.video.huoxbao.model.BaseClickListener
import cn.com.norvarex.video.huoxbao.permission.PermissionCheckHelper
import cn.com.norvarex.video.huoxbao.permission.PermissionRequestInfo
import cn.com.norvarex.video.huoxbao.user.IPersonalInfoView
import cn.com.norvarex.video.huoxbao.user.PersonalActivity
import cn.com.norvarex.video.huoxbao.user.presenter.PersonalInfoPresenter
import cn.com.norvarex.video.huoxbao.util.DialogUtil
import cn.com.norvarex.video.huoxbao.util.onClick
import cn.com.norvarex.video.huoxbao.util.toast
import kotlinx.android.synthetic.main.fragment_register_third.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RegisterThirdFragment : BaseLifecycleFragment<PersonalInfoPresenter>(), IPersonalInfoView {

    override fun createPresenter() = PersonalInfoPresenter(this)

    override fun getLayoutId() = R.layout.fragment_register_third

    /**
     * The picker fills these with today's date each time it opens, and they serve only as its
     * starting date; mMonth is zero-based like Calendar.MONTH, so May is 4.
     */
    private var mYear = 0
    private var mMonth = 0
    private var mDay = 0
    /**
     * Becomes "m" or "f" after a gender tap and stays empty until then; it is put into the upload
     * map as gender even when empty.
     */
    private var sexType = ""
    /**
     * Set together with uploadDir from the picture dialog result; the upload sends uploadDir
     * followed by this value only when both are non-empty.
     */
    private var avatarUrl: String? = null
    private var uploadDir: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        skipBtn.onClick(object : BaseClickListener {
            override fun doClick(v: View) {
                activity?.run {
                    if (this is PersonalActivity) {
                        skipProfile()
                    }
                }
            }
        })

        registerCompleteBtn.onClick(object : BaseClickListener {
            override fun doClick(v: View) {
                uploadUserProfile()
            }
        })

        // Male and female behave as a pair: selecting one clears the other, so at most one is
        // selected and sexType follows the last tap.
        male.onClick {
            if (female.isSelected)
                female.isSelected = false
            it.isSelected = true
            sexType = "m"
        }

        female.onClick {
            if (male.isSelected)
                male.isSelected = false
            it.isSelected = true
            sexType = "f"
        }

        headImg.apply {
            // The corner radius is half of size_camera, which gives a full circle when the view is
            // that size.
            setCircle(resources.getDimensionPixelSize(R.dimen.size_camera) / 2)
            onClick(object : BaseClickListener {
                override fun doClick(v: View) {
                    showImgDialog()
                }
            })
        }

        camereBtn.onClick(object : BaseClickListener {
            override fun doClick(v: View) {
                showImgDialog()
            }
        })

        birthDate.onClick(object : BaseClickListener {
            override fun doClick(v: View) {
                pickBirthdayCalendar()
            }
        })
        nickName.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
    }

    /**
     * Any result, including null, leads to skipping the profile step, but only while the activity
     * is not finishing.
     */
    override fun setPersonalInfo(info: PersonalInfo?) {
        activity?.run {
            if (!isFinishing && this is PersonalActivity) {
                skipProfile()
            }
        }
    }

    private fun showImgDialog() {
        // On versions below M, or when the permission is already held, the dialog opens directly.
        // Otherwise request code 0 is used, and the dialog opens only if the first grant result is
        // granted; a denial does nothing.
        if (SdkVersion.isAtLeast(Build.VERSION_CODES.M) && !PermissionCheckHelper.isPermissionGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionCheckHelper.instance().requestPermissions(activity,
                    PermissionRequestInfo.Builder()
                            .setRequestCode(0)
                            .setRequestPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                            .setTipMessages("read pic")
                            .setCallbackListener { requestCode, permissions, grantResults ->
                                if (requestCode == 0) {
                                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        showPicDialog()
                                    }
                                }
                            }.build()
            )
        } else {
            showPicDialog()
        }
    }

    private fun showPicDialog() {
        // A null result shows an error toast and leaves any earlier avatar fields and views as
        // they were.
        DialogUtil.showPicDialog(activity) { result ->
            result?.run {
                camereBtn.visibility = View.INVISIBLE
                headImg.visibility = View.VISIBLE
                headImg.loadImage(imgPath)
                avatarUrl = imgFile
                uploadDir = dir
            } ?: let {
                toast { setRes(R.string.upload_head_img_error) }
            }
        }
    }


    private fun pickBirthdayCalendar() {
        val calendar = java.util.Calendar.getInstance()
        mYear = calendar.get(java.util.Calendar.YEAR)
        mMonth = calendar.get(java.util.Calendar.MONTH)
        mDay = calendar.get(java.util.Calendar.DAY_OF_MONTH)
        val datePickerDialog = android.app.DatePickerDialog(context, android.app.AlertDialog.THEME_HOLO_LIGHT, DateSetListener(), mYear, mMonth, mDay)
        datePickerDialog.show()
    }


    /**
     * 自定义日期选择监听
     */
    private inner class DateSetListener : android.app.DatePickerDialog.OnDateSetListener {

        /**
         * A date later than now is clamped to the current date, so picking a day next year
         * displays today's date instead.
         */
        override fun onDateSet(view: android.widget.DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            val nowTime = Calendar.getInstance()
            val selectedTime = Calendar.getInstance()
            selectedTime.set(year, monthOfYear, dayOfMonth)
            val showTime = if (nowTime.before(selectedTime)) {
                nowTime
            } else {
                selectedTime
            }
            birthDate.text = android.text.format.DateFormat.format("yyyy-MM-dd", showTime)
        }
    }

    private fun uploadUserProfile() {
        this.showLoading()

        var nickNameStr: String? = nickName.text.toString().trim()

        // Empty text gives "", so no birthday key is sent; otherwise text such as "1990-05-01" is
        // re-formatted to "19900501".
        val birthdayStr = birthDate.text.toString().trim().takeIf { it.isNotEmpty() }?.let {
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    .parse(it)
                    .let {
                        SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(it)
                    }
        } ?: let {
            ""
        }
        val params = mutableMapOf<String, String>().apply {
            // A nickname that is empty after trimming gets no key, and neither does a field the
            // user never filled.
            nickNameStr = nickNameStr?.takeIf { it.isNotEmpty() }
            nickNameStr?.let {
                put("nickname", it)
            }
            if (birthdayStr.isNotEmpty()) {
                put("birthday", birthdayStr)
            }
            avatarUrl?.takeIf { it.isNotEmpty() }?.let {
                // uploadDir is checked here but concatenated directly below, so the avatar value
                // is the directory string followed by the file string.
                uploadDir?.takeIf { it.isNotEmpty() }?.let {
                    avatarUrl?.let {
                        put("avatar", uploadDir + it)
                    }
                }
            }
            put("gender", sexType)
        }

        // The map holds only the keys that passed the checks above, plus gender, and it is handed
        // to updatePersonalInfo in one call.
        mPresenter?.updatePersonalInfo(params)
    }

}
