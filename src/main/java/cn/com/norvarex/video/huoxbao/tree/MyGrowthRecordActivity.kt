/*
 * Shows a user's sunlight income history in a scrolling list and loads more rows as the user nears
 * the end. The presenter is asked for records when the screen starts and again from a scroll
 * listener. It reports back through setCoinList, which replaces the list and shows the coin total,
 * or through addCoinList, which appends rows. A load-more flag shared by the listener and
 * addCoinList stops a second request from starting before the previous page has been appended.
 */
package cn.com.norvarex.video.huoxbao.tree

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView

import cn.com.taldavia.common.log.Logger
import cn.com.norvarex.video.huoxbao.R
import cn.com.norvarex.video.huoxbao.common.base.BaseLifecycleActivity
import cn.com.norvarex.video.huoxbao.common.utils.color
import cn.com.norvarex.video.huoxbao.data.Income
import cn.com.norvarex.video.huoxbao.tree.adapter.GrowthRecordAdapter
import cn.com.norvarex.video.huoxbao.tree.presenter.GrowthRecordPresenter
import cn.com.norvarex.video.huoxbao.util.widget.initDefault
import cn.com.norvarex.video.huoxbao.util.widget.mountTitleText

/**
 * description: 成长记录(我的阳光收入明细)
 */
class MyGrowthRecordActivity : BaseLifecycleActivity<GrowthRecordPresenter>(), IGrowthRecordView {

    /**
     * True from the moment a load-more request is sent until addCoinList receives a non-null list;
     * while it is true, the scroll listener sends no further requests.
     */
    private var mIsLoadMore: Boolean = false
    private val mAdapter: GrowthRecordAdapter by lazy { GrowthRecordAdapter() }

    override fun createPresenter(): GrowthRecordPresenter = GrowthRecordPresenter(this)

    override fun getLayoutId(): Int = R.layout.activity_growth_record

    override fun init() {
        super.init()
        findViewById<Toolbar>(R.id.growth_record_toolbar).initDefault(true).apply {
            setBackgroundColor(context.color(R.color.color_7AC8F9))
            mountTitleText(context?.getString(R.string.growth_record) ?: "", context.color(R.color.divide_gray_color))
        }
        findViewById<RecyclerView>(R.id.rv_growth_record).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = mAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                /**
                 * 滚动状态改变
                 */
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    //当前屏幕所看到的子项个数
                    val visibleItemCount = recyclerView?.childCount ?: 0

                    //当前RecyclerView的所有子项个数
                    val itemCount = (recyclerView?.layoutManager as LinearLayoutManager?)?.itemCount ?: 0

                    //firstVisibleItem
                    val firstVisibleItem = (recyclerView?.layoutManager as LinearLayoutManager?)?.findFirstVisibleItemPosition()
                            ?: 0

                    // Fires when the last item is on screen or nearly so. For example, with 20
                    // items, 8 visible and the first visible at 12, 20 - 8 = 12 <= 12, so a
                    // request goes out. The check runs on every scroll state change.
                    if ((itemCount - visibleItemCount <= firstVisibleItem) and !mIsLoadMore) {
                        Logger.debug(" childCount = $visibleItemCount itemCount = $itemCount firstVisible = $firstVisibleItem")
                        mPresenter.requestGrowthRecord()
                        mIsLoadMore = true
                    }

                    Logger.debug("newState : $newState")
                }

            })
        }
        // Initial request for records, made after the list and its scroll listener are in place.
        mPresenter.requestGrowthRecord()
    }

    /**
     * A null result is ignored and the current list stays; otherwise the header total and the
     * whole list are replaced.
     */
    override fun setCoinList(data: Income.Data?) {
        if (data == null) return
        findViewById<TextView>(R.id.tv_sunlight_quantity).text = data.coins.toString()
        mAdapter.setNewData(data.list)
    }

    override fun addCoinList(list: List<Income.CashList>?) {
        list?.let {
            mAdapter.addDataAndNotify(it)
            mIsLoadMore = false
        }
    }
}
