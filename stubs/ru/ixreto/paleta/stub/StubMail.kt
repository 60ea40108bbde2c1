// Stand-in for the Paleta API server, which can't be had here: the mail it would send.
package ru.ixreto.paleta.stub

import java.io.File
import java.time.Instant
import java.util.concurrent.ConcurrentHashMap

/**
 * "Sends" a message by appending one line to a log file (default target/stub-mail.log, or the system
 * property paleta.stub.mail) and keeping the last code per address in memory for tests.
 */
class StubMail(val file: File = File(System.getProperty("paleta.stub.mail") ?: "target/stub-mail.log")) {

    private val codes = ConcurrentHashMap<String, String>()

    fun sendCode(email: String, subject: String, code: String) {
        codes[email.lowercase()] = code
        file.absoluteFile.parentFile?.mkdirs()
        file.appendText("${Instant.now()} to=$email subject=\"$subject\" code=$code\n")
    }

    fun lastCodeFor(email: String): String? = codes[email.lowercase()]

}
