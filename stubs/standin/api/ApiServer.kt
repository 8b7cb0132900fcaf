// Stand-in for the app's sentence and e-mail reminder REST server, written for this project from
// the app's API interfaces (net/api/SentenceApi.kt, net/api/EmailApi.kt) and the beans that read
// the replies (bean/api). It keeps everything in memory and answers JSON {code, message, data},
// code 0 meaning success. The tests and the start command run it in-process (ApiServer.shared()).
package standin.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

class ApiServer {

    /** One sentence; the property names are the JSON names the app reads. */
    private data class Sentence(
        val id: String,
        val content: String,
        val author: String,
        val authorId: String,
        val anonymous: Boolean,
        val createAt: String
    )

    /** One e-mail reminder, as GetEmailDataResponseBean reads it. */
    private data class EmailRemind(
        val id: String,
        var userId: String,
        var username: String,
        var emailAddress: String,
        var content: String,
        var timeType: Int,
        var latestUpdate: Int,
        var createAt: String
    )

    private class Page(val counts: Int, val list: List<Any>)

    private class Reply(val code: Int, val message: String, val data: Any?)

    private class Failure(val code: Int, override val message: String) : Exception(message)

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = Random()

    private val lock = Any()
    /** Oldest first; the lists are served newest first. */
    private val sentences = ArrayList<Sentence>()
    private val reminders = ArrayList<EmailRemind>()
    private var nextSentenceId = 1
    private var nextEmailId = 1

    private var server: HttpServer? = null

    init {
        seed("千里之行，始于足下。", "老子", "2018-03-01 08:00:00")
        seed("不积跬步，无以至千里；不积小流，无以成江海。", "荀子", "2018-03-02 09:30:00")
        seed("路漫漫其修远兮，吾将上下而求索。", "屈原", "2018-03-03 21:15:00")
        seed("少壮不努力，老大徒伤悲。", "", "2018-03-04 12:00:00", anonymous = true)
        seed("锲而舍之，朽木不折；锲而不舍，金石可镂。", "荀子", "2018-03-05 07:45:00")
    }

    private fun seed(content: String, author: String, createAt: String, anonymous: Boolean = false) {
        sentences.add(Sentence((nextSentenceId++).toString(), content, author, "seed", anonymous, createAt))
    }

    /**
     * Binds to 127.0.0.1:[port] (0 = any free port) and returns the bound port. A second call on a
     * running instance returns the port it already has.
     */
    @Synchronized
    fun start(port: Int): Int {
        server?.let { return it.address.port }
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange -> handle(exchange) }
        s.executor = null
        s.start()
        server = s
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val segments = exchange.requestURI.path.split("/").filter { it.isNotEmpty() }
            val form = if (exchange.requestMethod == "POST" || exchange.requestMethod == "PUT")
                parseForm(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
            else {
                exchange.requestBody.readBytes()
                emptyMap()
            }
            val reply = try {
                synchronized(lock) { route(exchange.requestMethod, segments, form) }
            } catch (e: Failure) {
                Reply(e.code, e.message, null)
            }
            if (reply == null)
                send(exchange, 404, Reply(404, "没有这个接口", null))
            else
                send(exchange, 200, reply)
        } catch (e: Exception) {
            send(exchange, 500, Reply(500, e.toString(), null))
        } finally {
            exchange.close()
        }
    }

    private fun send(exchange: HttpExchange, status: Int, reply: Reply) {
        val bytes = gson.toJson(reply).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** Returns null when no route matches. */
    private fun route(method: String, path: List<String>, form: Map<String, String>): Reply? {
        val first = path.getOrNull(0)
        return when {
            first == "sentence" && path.size == 1 && method == "GET" -> randomSentence()
            first == "sentence" && path.size == 1 && method == "POST" -> postSentence(form)
            first == "sentence" && path.size == 2 && path[1] == "user" && method == "POST" ->
                page(sentences.filter { it.authorId == required(form, "userId") },
                    number(required(form, "page")), number(required(form, "amount")))
            first == "sentence" && path.size == 2 && method == "DELETE" -> deleteSentence(path[1])
            first == "sentence" && path.size == 3 && method == "GET" ->
                page(sentences, number(path[1]), number(path[2]))
            first == "email" && path.size == 1 && method == "POST" -> postEmail(form)
            first == "email" && path.size == 2 && method == "GET" -> getEmail(path[1])
            first == "email" && path.size == 2 && method == "PUT" -> putEmail(path[1], form)
            first == "email" && path.size == 2 && method == "DELETE" -> deleteEmail(path[1])
            else -> null
        }
    }

    private fun randomSentence(): Reply {
        if (sentences.isEmpty())
            throw Failure(NO_SENTENCE, "还没有句子")
        return Reply(OK, "成功", sentences[random.nextInt(sentences.size)])
    }

    private fun postSentence(form: Map<String, String>): Reply {
        requireAuth(form)
        val sentence = Sentence(
            (nextSentenceId++).toString(),
            required(form, "content"),
            required(form, "author"),
            required(form, "authorId"),
            required(form, "anonymous").toBoolean(),
            now()
        )
        sentences.add(sentence)
        return Reply(OK, "成功", sentence)
    }

    /** Pages are numbered from 0; counts is the number of items in this page. */
    private fun page(all: List<Sentence>, page: Int, amount: Int): Reply {
        if (page < 0 || amount < 0)
            throw Failure(BAD_PARAM, "参数错误")
        val newestFirst = all.asReversed()
        val from = page.toLong() * amount
        val list = if (from >= newestFirst.size) emptyList()
        else newestFirst.subList(from.toInt(), minOf(newestFirst.size.toLong(), from + amount).toInt()).toList()
        return Reply(OK, "成功", Page(list.size, list))
    }

    private fun deleteSentence(id: String): Reply {
        if (!sentences.removeAll { it.id == id })
            throw Failure(NO_SUCH_SENTENCE, "没有这条句子")
        return Reply(OK, "成功", id)
    }

    /** One reminder per user: a second post replaces the user's reminder and keeps its id. */
    private fun postEmail(form: Map<String, String>): Reply {
        requireAuth(form)
        val userId = required(form, "userId")
        val username = required(form, "username")
        val email = required(form, "email")
        val content = required(form, "content")
        val timeType = number(required(form, "timeType"))
        val reminder = reminders.find { it.userId == userId }
            ?: EmailRemind((nextEmailId++).toString(), userId, "", "", "", 0, 0, "").also { reminders.add(it) }
        reminder.username = username
        reminder.emailAddress = email
        reminder.content = content
        reminder.timeType = timeType
        reminder.latestUpdate = today()
        reminder.createAt = now()
        return Reply(OK, "成功", reminder.id)
    }

    private fun getEmail(userId: String): Reply {
        val reminder = reminders.find { it.userId == userId }
            ?: throw Failure(NO_EMAIL, "还没有开启邮件提醒")
        return Reply(OK, "成功", reminder)
    }

    /** Updating also renews the activation date (latestUpdate). */
    private fun putEmail(id: String, form: Map<String, String>): Reply {
        val reminder = reminders.find { it.id == id }
            ?: throw Failure(NO_EMAIL, "还没有开启邮件提醒")
        val userId = required(form, "userId")
        val username = required(form, "username")
        val content = required(form, "content")
        val email = required(form, "email")
        val timeType = number(required(form, "timeType"))
        reminder.userId = userId
        reminder.username = username
        reminder.content = content
        reminder.emailAddress = email
        reminder.timeType = timeType
        reminder.latestUpdate = today()
        return Reply(OK, "成功", reminder.id)
    }

    private fun deleteEmail(id: String): Reply {
        if (!reminders.removeAll { it.id == id })
            throw Failure(NO_EMAIL, "还没有开启邮件提醒")
        return Reply(OK, "成功", id)
    }

    private fun requireAuth(form: Map<String, String>) {
        if (form["auth"].isNullOrEmpty())
            throw Failure(NO_AUTH, "没有授权")
    }

    private fun required(form: Map<String, String>, key: String): String =
        form[key] ?: throw Failure(BAD_PARAM, "缺少参数 $key")

    private fun number(value: String): Int =
        value.toIntOrNull() ?: throw Failure(BAD_PARAM, "参数错误")

    private fun parseForm(body: String): Map<String, String> {
        val form = LinkedHashMap<String, String>()
        for (pair in body.split("&")) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val key = if (i < 0) pair else pair.substring(0, i)
            val value = if (i < 0) "" else pair.substring(i + 1)
            form[URLDecoder.decode(key, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
        }
        return form
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

    private fun today(): Int = SimpleDateFormat("yyyyMMdd").format(Date()).toInt()

    companion object {
        const val OK = 0
        const val BAD_PARAM = 10001
        const val NO_AUTH = 10002
        const val NO_SENTENCE = 10003
        const val NO_SUCH_SENTENCE = 10004
        const val NO_EMAIL = 20016

        private var shared: ApiServer? = null

        /**
         * One running server per JVM (for tests and the start command): started on a free port on
         * the first call (or again after stop()), and "target.api.url" is pointed at it.
         */
        @Synchronized
        fun shared(): ApiServer {
            val server = shared ?: ApiServer().also { shared = it }
            val port = server.start(0)
            System.setProperty("target.api.url", "http://127.0.0.1:$port/")
            return server
        }
    }
}
