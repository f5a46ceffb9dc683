/*
 * Walks the user through a province, city and district choice, one screen per level, by stacking
 * instances of this same activity. Each instance loads the child areas of areaCode. A tap writes
 * the chosen name into the shared Area at the field for curlayout, then either opens the next
 * level with the updated Area, level and code or, at level 3, submits. Submission returns the Area
 * as the result and posts RxBus event 554, which makes every open instance finish.
 */
package com.dravolio.enterprise.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.dravolio.enterprise.R
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.adapter.AreaAdapter
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.SettingApi
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.Area
import com.dravolio.enterprise.widgets.RecycleViewDivider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_area_select.*
import java.io.Serializable

class AreaSelectActivity : BaseActivity() {
    private val mContext: Context = this
    var area = Area()                        //地区
    /**
     * Level this screen fills: 1 is province, 2 is city, 3 is district.
     */
    var curlayout = 1                       // 当前显示
    var areaCode = 1                        //地址编码
    var areas: MutableList<Area> = ArrayList()
    lateinit var areaAdapter: AreaAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_area_select)
        val seri: Serializable? = intent.getSerializableExtra("area")
        if (seri != null) {
            area = seri as Area
        }
        curlayout = intent.getIntExtra("curlayout", 1)
        // Without an areaCode extra this becomes -1, not the field's initial 1, and that is the
        // code loadAreas sends.
        areaCode = intent.getIntExtra("areaCode", -1)
        setTopBarTitle("选择地址")
        initView()
        loadAreas()
    }

    private fun initView() {
        rv_area.layoutManager = LinearLayoutManager(mContext)
        areaAdapter = AreaAdapter(R.layout.item_filter_base, areas)
        rv_area.addItemDecoration(RecycleViewDivider(mContext))
        rv_area.adapter = areaAdapter
        // For example, a tap on row 0 at level 2 stores that row's areaName in area.city and keeps
        // its areaCode, then opens level 3 listing that city's children.
        areaAdapter.setOnItemClickListener { _, _, position: Int ->
            val areaInfo = areas[position]
            areaCode = areaInfo.areaCode

            when (curlayout) {
                1 -> {
                    area.province = areaInfo.areaName
                }
                2 -> {
                    area.city = areaInfo.areaName
                }
                3 -> {
                    area.district = areaInfo.areaName
                }
            }
            if (curlayout < 3) {
                curlayout++
                actionNextArea()
            } else {
                submitArea()
            }

        }
    }


    /**
     * 下一步
     */
    private fun actionNextArea() {
        val bundle = Bundle()
        bundle.putSerializable("area", area)
        bundle.putInt("curlayout", curlayout)
        bundle.putInt("areaCode", areaCode)
        startActivity(AreaSelectActivity::class.java, bundle)
        // The level was raised only to build the next screen's extras; lowering it keeps this
        // instance at its own level if the user comes back to it.
        curlayout--
    }

    /**
     * 结果提交
     */
    private fun submitArea() {
        val intent = Intent()
        //直辖市
        if (area.city.equals("市辖区")) {
            area.city = ""
        }
        // When all three names match, as with "A", "A", "A", only the province is kept.
        if (area.province.equals(area.city) && area.city.equals(area.district)) {
            area.city = ""
            area.district = ""
        }
        intent.putExtra("area", area)
        // Each open AreaSelectActivity receives key 554 in acceptRxBus and finishes, so the whole
        // chain of level screens closes together.
        RxBus.getDefault().post(RxBusEvent(554, area))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun loadAreas() {
        showLoading()
        SettingApi.getInstance().getAreas(areaCode)
            .compose(RxSchedulers.io_main())
            .subscribe(object : BaseObserver<String>(mContext) {
                override fun onHandleSuccess(any: Any) {
                    hideLoading()
                    // The list is cleared and refilled in place because the adapter was built on
                    // this same list object.
                    areas.clear()
                    val list: List<Area> = Gson().fromJson(
                        any.toString(),
                        object : TypeToken<List<Area?>?>() {}.type
                    )
                    areas.addAll(list)
                    areaAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun acceptRxBus(event: RxBusEvent<*>?) {
        super.acceptRxBus(event)
        if (event!!.rxBusKey == 554) {
            finish()
        }
    }
}
