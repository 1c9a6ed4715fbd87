package org.mozilla.focus.io.blu

import net.bluehack.blu.R

import org.mozilla.focus.FocusApplication

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object BluApiClient
{
    // Made on first use; the base URL is the setting blu_api_base_url.
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder ()
                .baseUrl (FocusApplication.context.getString (R.string.blu_api_base_url))
                .addConverterFactory (GsonConverterFactory.create ())
                .addCallAdapterFactory (RxJava2CallAdapterFactory.create ())
                .build ()
    }

    @JvmStatic
    fun getClient (): Retrofit = retrofit
}
