/*
 * RecyclerView adapter base that inflates one layout per row and builds each row holder by
 * reflection from the holder class given as its second type argument. The subclass's convert binds
 * rows from a backing list that may stay null until data arrives, and the count is zero while it
 * does. setNewData replaces the data, and addData adds to it and reports where the items went.
 * addDataAndNotify uses that position to notify either a full refresh or a ranged insert.
 */
package cn.com.norvarex.video.huoxbao.common.base.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalnedor.core.extension.kotlin.common.isNullOrEmpty

import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType

abstract class CommonAdapter<T, K : CommonViewHolder>(private val layoutId: Int) : RecyclerView.Adapter<K>() {

    protected var mData: MutableList<T>? = null
    private var mShowEmptyLayout = 0
    private val mViewHolderClazz: Class<K>

    init {
        // Reads K from the direct superclass signature, so a subclass must extend CommonAdapter
        // directly with concrete types, e.g. CommonAdapter<String, TitleHolder>, for index 1 to be
        // TitleHolder.
        mViewHolderClazz = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[1] as Class<K>
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return createBaseViewHolder(view)
    }

    override fun onBindViewHolder(holder: K, position: Int) {
        convert(holder, mData?.get(position) as T)
    }

    abstract fun convert(holder: K, data: T?)

    override fun getItemCount(): Int = mData?.size ?: 0

    fun dataSource(): MutableList<T>? = mData

    fun isEmpty(): Boolean = mData.isNullOrEmpty

    fun getItem(index: Int): T? {
        // An out-of-range index or an empty list gives null instead of throwing.
        return if (mData.isNullOrEmpty || index < 0 || index >= itemCount) null else mData!!.get(index)
    }

    fun setNewData(data: List<T>?, notifyChanged: Boolean = true) {
        // A null argument keeps the current list; otherwise the given list object itself is
        // stored, so later adds change the caller's list.
        if (data != null) {
            mData = data as MutableList<T>
        }

        if (notifyChanged) {
            notifyDataSetChanged()
        }
    }

    /**
     * 返回新数据插入的起始位置,无数据时返回 -1
     */
    fun addData(newData: Collection<T>?, position: Int = -1): Int {
        return if (newData.isNullOrEmpty) -1 else {
            if (mData == null) {
                mData = mutableListOf()
            }
            val data = mData!!
            // With 3 items and 2 new ones, position 1 inserts at index 1 and returns 1, while
            // position -1 appends at 3 and returns 3.
            if (position >= 0) {
                data.addAll(position, newData!!)
                position
            } else {
                val start = data.size
                data.addAll(newData!!)
                start
            }
        }
    }

    /**
     * newData 添加到列表中并通知刷新UI
     */
    fun addDataAndNotify(newData: Collection<T>?, position: Int = -1, notifyAll: Boolean = true) {
        val insertPosition: Int = addData(newData, position)
        if (insertPosition == -1) {
            return
        }
        val insertCount = newData!!.size

        if (notifyAll) {
            notifyDataSetChanged()
        } else {
            // Continuing the example, an append notifies the range (3, 2).
            notifyItemRangeInserted(insertPosition, insertCount)
        }
    }

    fun clear() {
        mData?.apply {
            // Empties the list in place, keeping the same list object.
            this.clear()
        }
        notifyDataSetChanged()
    }

    private fun createBaseViewHolder(view: View): K {
        // Requires a public constructor taking only a View; a failure inside that constructor is
        // reported as ClassCastException.
        val constructor = mViewHolderClazz.getConstructor(View::class.java)
        return try {
            constructor.newInstance(view)
        } catch (e: Exception) {
            throw ClassCastException("$mViewHolderClazz can not cast to CommonViewHolder")
        }
    }


    private fun getInstancedGenericKClass(z: Class<*>): Class<*>? {
        val type = z.genericSuperclass
        if (type is ParameterizedType) {
            type.actualTypeArguments.forEach {
                if (it is Class<*> && CommonViewHolder::class.java.isAssignableFrom(it)) {
                    return it
                }
            }
        }
        return null
    }

    private fun createGenericKInstance(z: Class<*>, view: View): K? {
        try {
            // 非静态内部类的构造方法需要外部类实例
            val isInnerClass = z.isMemberClass && !Modifier.isStatic(z.modifiers)
            val constructor: Constructor<*>
            constructor = if (isInnerClass) {
                z.getDeclaredConstructor(javaClass, View::class.java)
            } else {
                z.getDeclaredConstructor(View::class.java)
            }
            constructor.isAccessible = true
            return (if (isInnerClass) constructor.newInstance(this, view) else constructor.newInstance(view)) as K
        } catch (e: Exception) {
        }
        return null
    }

}
