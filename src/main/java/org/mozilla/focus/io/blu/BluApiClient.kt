package org.mozilla.focus.io.blu

import android.os.Handler
import android.os.Looper

import net.bluehack.blu.R

import org.mozilla.focus.FocusApplication

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object BluApiClient
{
    // Made on first use; the base URL is the setting blu_api_base_url. Callbacks run on the main
    // thread, which Retrofit picks by itself only on a Dalvik VM.
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder ()
                .baseUrl (FocusApplication.context.getString (R.string.blu_api_base_url))
                .addConverterFactory (GsonConverterFactory.create ())
                .addCallAdapterFactory (RxJava2CallAdapterFactory.create ())
                .callbackExecutor { Handler (Looper.getMainLooper ()).post (it) }
                .build ()
    }

    @JvmStatic
    fun getClient (): Retrofit = retrofit
}
