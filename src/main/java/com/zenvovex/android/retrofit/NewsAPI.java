package com.zenvovex.android.retrofit;

import com.zenvovex.android.model.Rank;
import com.zenvovex.android.model.Stat;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The stats server: readers' counts and votes on articles. */
public interface NewsAPI {

    /** Records the reader's count of read articles; answers the top 100 readers. */
    @FormUrlEncoded
    @POST("stats")
    Call<ArrayList<Stat>> sendStat(@Field("uniqueId") String uniqueId, @Field("token") String token,
                                   @Field("nbView") long nbView, @Field("country") String country,
                                   @Field("os") String os, @Field("itemId") String itemId);

    /** Records the reader's vote on an article; answers the rank of its site. */
    @FormUrlEncoded
    @POST("rank")
    Call<Rank> sendRank(@Field("itemId") String itemId, @Field("siteId") String siteId,
                        @Field("uniqueId") String uniqueId, @Field("isUp") boolean isUp);
}
