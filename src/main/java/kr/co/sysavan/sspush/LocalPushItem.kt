package kr.co.sysavan.sspush

import java.util.Calendar

/** 예약된 로컬 푸시 하나: 알람의 requestCode, 시각, 메시지, sspush_json, 그림 경로. */
data class LocalPushItem(
    val requestCode: Int,
    val time: Calendar,
    val msg: String,
    val json: String,
    val picturePath: String,
    val flag: Boolean,
)
