/*
 * Base for electronic-contract screens that need the user's real-name authentication state.
 * loadECInfo fetches the state once. showECInfo stores it, lets the subclass redraw through
 * setECInfoUI, and starts or stops a 5-second poll depending on whether auth is 2. actionAuth
 * opens ECAuthInfoActivity and feeds the ecInfo it returns back through showECInfo.
 */
package com.dravolio.enterprise.activity.ElecContract

import android.os.Bundle
import com.dravolio.enterprise.activity.base.BaseActivity
import com.dravolio.enterprise.api.BaseObserver
import com.dravolio.enterprise.api.ElecContractApi
import com.dravolio.enterprise.common.AuthorityUtils
import com.dravolio.enterprise.common.RxBus
import com.dravolio.enterprise.common.RxBusEvent
import com.dravolio.enterprise.common.RxSchedulers
import com.dravolio.enterprise.model.contract.ECInfo
import com.dravolio.enterprise.utils.ToolUtils
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 电子合同实名认证状态：加载认证信息，认证中（auth 2）时每 5 秒查询一次直到有结果，发起认证
 */
abstract class ECAuthStatusActivity : BaseActivity() {
    lateinit var ecInfo: ECInfo
    /**
     * Handle of the running poll; null until the first poll subscribes.
     */
    private var timer: Disposable? = null

    /**
     * 认证信息（ecInfo）加载或变化后刷新界面
     */
    abstract fun setECInfoUI()

    fun loadECInfo() {
        ElecContractApi.getInstance().getECInfo()
            .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe(object : BaseObserver<String>(this@ECAuthStatusActivity) {
                override fun onHandleSuccess(obj: Any) {
                    showECInfo(ECInfo.objectFromData(obj.toString()))
                }
            })
    }

    private fun showECInfo(info: ECInfo) {
        ecInfo = info
        setECInfoUI()
        // Any auth value other than 2 ends polling, so a finished result stops the poll that found
        // it.
        if (info.auth == 2) timerStart() else timerStop()
    }

    private fun timerStart() {
        // A live poll is kept rather than doubled; a disposed or never-started one is replaced.
        if (timer?.isDisposed == false) return
        Observable.interval(5, TimeUnit.SECONDS)
            .flatMap { ElecContractApi.getInstance().getECInfo() }
            .compose(RxSchedulers.io_main()).compose(bindUntilEvent(ActivityEvent.DESTROY))
            .doOnSubscribe { timer = it }
            .subscribe(object : BaseObserver<String>(this@ECAuthStatusActivity) {
                override fun onHandleSuccess(obj: Any) {
                    val info = ECInfo.objectFromData(obj.toString())
                    // While the server still reports 2, nothing is redrawn and polling continues.
                    // The first other value goes through showECInfo, which disposes this poll.
                    if (info.auth == 2) return
                    showECInfo(info)
                    // 认证通过，通知其它电子合同页面
                    if (info.auth == 1) RxBus.getDefault().post(RxBusEvent(821, info))
                }
            })
    }

    fun timerStop() {
        timer?.dispose()
    }

    /**
     * 打开实名认证页，返回的认证信息（"ecInfo"）即为当前状态
     */
    @JvmOverloads
    fun actionAuth(isShowAuthTip: Boolean = false) {
        // Without permission 264 the user is only told to ask an administrator, and no screen
        // opens.
        if (!AuthorityUtils.checkPermissions(264)) {
            ToolUtils.Toast_S("您没有实名认证权限，请联系管理员")
            return
        }
        val bundle = Bundle()
        bundle.putSerializable("ecInfo", ecInfo)
        bundle.putBoolean("isShowAuthTip", isShowAuthTip)
        startActivityForResult(ECAuthInfoActivity::class.java, bundle, 0) { intent ->
            showECInfo(intent.getSerializableExtra("ecInfo") as ECInfo)
        }
    }
}
