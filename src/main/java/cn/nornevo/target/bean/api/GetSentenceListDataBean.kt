package cn.nornevo.target.bean.api

import com.google.gson.annotations.SerializedName

/**
 * One page of sentences: counts is the number of items in list, and 0 means there are no more.
 */
data class GetSentenceListDataBean(

    @SerializedName("counts")
    val counts: Int,

    @SerializedName("list")
    val list: List<GetSentenceDataListBean>
)
