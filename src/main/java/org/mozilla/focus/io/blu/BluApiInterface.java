/*
 * Retrofit declarations for two endpoints: getNotice emits a single Notice through an RxJava
 * Single, while doGetStyles returns a Call the caller must execute or enqueue.
 */
package org.mozilla.focus.io.blu;

import io.reactivex.Single;

import org.mozilla.focus.io.blu.model.GetStylesResponse;
import org.mozilla.focus.io.blu.model.Notice;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BluApiInterface {

    @GET(value = "ads/apps/{app_name}")
    Single<Notice> getNotice(@Path("app_name") String appName, @Query("release_mode") String releaseMode,
                             @Query("country") String country, @Query("app_version") int version);

    /**
     * The leading slash makes Retrofit resolve this path against the host root, not against the
     * base URL's path.
     */
    @GET(value = "/styles")
    Call<GetStylesResponse> doGetStyles(@Query("query") String query, @Query("offset") int offset, @Query("limit") int limit);

}
