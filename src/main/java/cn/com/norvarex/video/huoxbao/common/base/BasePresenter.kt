/*
 * Base presenter holding the Ui it drives; the property getter is renamed mView on the JVM so it
 * does not clash with getMView(). createModel returns a ViewModel of type T scoped to an activity
 * or fragment Ui, otherwise null.
 */
package cn.com.norvarex.video.huoxbao.common.base

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

import cn.com.norvarex.video.huoxbao.model.IModel

abstract class BasePresenter<V : Ui>(@get:JvmName("mView") val mView: V) {

    fun getMView(): V = mView


    private inline fun <reified T : IModel> getModel(): T? = createModel<T>(mView) as T?

}

private inline fun <reified T : IModel> createModel(view: Ui): IModel? {
    return when (view) {
        is FragmentActivity -> ViewModelProviders.of(view).get(T::class.java)
        is Fragment -> ViewModelProviders.of(view).get(T::class.java)
        else -> null
    }
}
