package ai.tc.material.net

import com.alibaba.fastjson.JSONObject
import com.mt.net.helper.ApiResponse
import g7.a_2
import g7.o_2

interface StatsService {

    @o_2("stats/batch")
    suspend fun uploadStats(@a_2 body: JSONObject): ApiResponse<JSONObject?>

}
