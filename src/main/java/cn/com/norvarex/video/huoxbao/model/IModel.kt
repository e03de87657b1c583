/*
 * Empty ViewModel base that adds no members.
 */
package cn.com.norvarex.video.huoxbao.model

import android.arch.lifecycle.ViewModel

abstract class IModel : ViewModel()
