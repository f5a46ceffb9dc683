/*
 * Runs a block repeatedly on the Android main thread at a fixed interval until cancelled. The
 * subscription is kept in one shared companion field, so cancel stops only the most recently
 * started timer.
 */
package com.dravolio.enterprise.common

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * 计时工具类
 *
 */
class RxTimerUtil {
    companion object {

        var mDisposable: Disposable? = null
        fun timer(block: () -> Unit, milliseconds: Long) {

            // The first tick comes after one full interval, not immediately.
            Observable.interval(milliseconds, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<Long> {

                        override fun onNext(number: Long) {
                            block()
                        }

                        override fun onSubscribe(d: Disposable) {
                            // The field is overwritten on every timer call, so an earlier timer's
                            // handle is lost.
                            mDisposable = d
                        }

                        override fun onComplete() {

                        }

                        // Errors end the stream silently and nothing is reported.
                        override fun onError(e: Throwable) {

                        }
                    })
        }


        fun cancel() {
            if (mDisposable != null && !mDisposable!!.isDisposed) {
                mDisposable!!.dispose()
            }
        }
    }

}
