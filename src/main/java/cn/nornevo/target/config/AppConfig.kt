package cn.nornevo.target.config

/**
 * APP配置文件
 */
object AppConfig {
    var BLOG_NAME = "阿明博客："

    var BLOG_URL = "http://personal.example/"

    /** APP官网  */
    var APP_URL = "https://app.example/"

    /**
     * APP 介绍
     *
     * APP_INTRODUCTION reads APP_URL once when this object initializes; reassigning APP_URL later
     * leaves the introduction text unchanged.
     */
    var APP_INTRODUCTION = "很高兴见到你！\n\n" +
            "你是否向往着别人的生活，自己却不实际行动，不如定下你的目标，规定天数，每天打卡，养成一种习惯。\n\n" +
            "主题设置，自定义侧滑栏头部背景，云端保存图片。\n\n" +
            "密码锁，指纹锁，更好的保护你的隐私。\n\n" +
            "邮件提醒、别忘了记录当下。 \n\n" +
            "打卡记录，准确保存你的打卡记录，哪些天打卡一目了然。\n\n" +
            "云端保存你的记录，账户一体化，永久记录你的打卡信息、已完成的目标等等。\n\n" +
            "软件永久更新，随时会出新功能，可在软件内更新新版本。\n\n" +
            "Material Design 设计语言，简洁，高效。\n\n" +
            "\n官网链接：" + APP_URL

    var TURAIIAO_URL = "https://blog.example/"

    var ROGER_REAL_URL = "http://friend.example/"


}
