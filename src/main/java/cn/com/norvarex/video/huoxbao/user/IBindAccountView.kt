package cn.com.norvarex.video.huoxbao.user

import cn.com.norvarex.video.huoxbao.common.base.Ui

/**
 *@title 账号绑定视图接口
 */
interface IBindAccountView : Ui {

    /**
     *@discription 绑定手机号结果
     */
    fun bindPhoneNumResult(isSucceed: Boolean ?= null, msg: String ?= null){

    }
}
