/*
 * Checks a pairing code over an already opened secure connection. The six hex characters become
 * three bytes, which ProtoWire hashes together with both sides' RSA public keys, and the hash is
 * sent wrapped in field 40. Every failure posts a message through the activity's main handler and
 * stops. On a reply status of 200, run clears the activity's pending task, fetches status over a
 * new SocketRemote and posts a SessionTask with it.
 */
package app.remote

import android.widget.EditText
import app.codec.ProtoWire
import app.worker.SessionTask
import storage.SettingsStore
import com.elnorel.app.SetupActivity
import connection.SecureConnection
import java.security.interfaces.RSAPublicKey

class CodeVerifyTask(
    val connection: SecureConnection,
    val code: String,
    val activity: SetupActivity,
    val serverConfig: DeviceConfig,
    val input: EditText
) : Runnable {

    override fun run() {
        // 1. نتأكد إن الاتصال موجود
        val sslSocket = connection.socket
        if (sslSocket == null) {
            showError("ابدأ الربط الأول")
            return
        }

        // 2. ننظف الكود من المسافات
        val cleanCode = code.trim()

        // 3. بنتأكد إن الكود 6 حروف أو أرقام
        val codeBytes = if (cleanCode.length == 6 && cleanCode.matches(Regex("[0-9a-fA-F]+"))) {
            // بنحوله لبايتات
            val bytes = ByteArray(3)
            for (i in 0 until 3) {
                // Each pair of hex characters becomes one byte, so "ab12cd" gives 0xab, 0x12,
                // 0xcd, and values above 127 such as 0xab wrap to negative bytes.
                bytes[i] = cleanCode.substring(i * 2, i * 2 + 2).toInt(16).toByte()
            }
            bytes
        } else {
            null
        }

        if (codeBytes == null) {
            showError("الكود لازم يكون 6 حروف أو أرقام زي ما ظاهر على الشاشة")
            return
        }

        // 4. نحسب الـ Hash
        // لازم نقرأ مفاتيح السيرفر و مفاتيح التطبيق
        try {
            // A null identity throws here and lands in the catch below.
            val myCert = connection.identity!!.certificate
            val myPublicKey = myCert.publicKey as RSAPublicKey

            // Index 0 of the peer chain is the server's own certificate.
            val serverPublicKey = sslSocket.session.peerCertificates[0].publicKey as RSAPublicKey

            val hashBytes = ProtoWire.computeHash(
                myPublicKey.modulus,
                myPublicKey.publicExponent,
                serverPublicKey.modulus,
                serverPublicKey.publicExponent,
                codeBytes
            )

            // A null hash is reported as a wrong code before anything is sent.
            if (hashBytes == null) {
                showError("الكود غلط. اتأكد منه وجرب تاني")
                return
            }

            // 5. نبعت الـ Hash
            val verifyReq = ProtoWire.encodeBytesField(40, ProtoWire.encodeBytesField(1, hashBytes))
            connection.sendBytes(SecureConnection.buildMessage(arrayOf(verifyReq)))

            // 6. ننتظر الرد
            val response = connection.readResponse()

            // The connection is closed once a reply arrives, whether or not the code was accepted.
            connection.close()

            // Only a value of 200 under key 2 of the reply counts as accepted.
            if (response[2] != 200L) {
                showError("الكود ما اتقبلش")
                return
            }

        } catch (e: Exception) {
            connection.close()
            showError("الربط فشل. ابدأ من الأول")
            return
        }

        // 7. ✅ تم الربط! ننتقل للمرحلة التالية
        activity.pendingTask = null

        // This runs outside the try block, so its exceptions are not caught here.
        val client = SocketRemote(serverConfig.ip, SettingsStore(activity))
        val body = client.fetchStatus()
        client.close()

        activity.mainHandler.post(SessionTask(body, input, activity, 4))
    }

    private fun showError(message: String) {
        // Errors are posted to the handler rather than shown from this method directly.
        activity.mainHandler.post(StatusUpdater(activity, message, 3))
    }
}
