/*
 * Retrofit endpoint that posts a JSON batch of stats and suspends until the wrapped reply arrives.
 */
package ai.tc.material.net

import com.alibaba.fastjson.JSONObject
import com.mt.net.helper.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

interface StatsService {

    @POST("stats/batch")
    suspend fun uploadStats(@Body body: JSONObject): ApiResponse<JSONObject?>

}
