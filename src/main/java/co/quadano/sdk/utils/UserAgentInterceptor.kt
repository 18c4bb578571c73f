/*
 * OkHttp interceptor that sets a User-Agent header built from the app's signing certificate and
 * package name on each request passing through it. At construction it reads the app's own
 * PackageInfo and keeps a colon-hex certificate digest, with the app label as fallback, in public
 * properties. On each request, intercept calls getSecureUserAgent, which SHA-1 hashes the first
 * signing certificate, Base64-wraps it with the package name, and stores the result in
 * ShareGApplication.useragentId.
 */
package co.quadano.sdk.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PackageManager.NameNotFoundException
import android.content.pm.Signature
import android.util.Base64

import co.quadano.sdk.ShareGApplication

import java.io.ByteArrayInputStream
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateEncodingException
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale

import kotlin.text.Charsets

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(context: Context) : Interceptor {

    /**
     * Hashes only when there is exactly one signer; a null array, or zero or several signers,
     * gives null, which sends userAgent to the label fallback.
     */
    private fun getSignature(packageInfo: PackageInfo): String? {
        val signatures = packageInfo.signatures
        return if (signatures != null && signatures.size == 1) {
            val signature = signatures[0]
            getSignatureSha256(signature.toByteArray())
        } else {
            null
        }
    }
    /**
     * PackageManager throws NameNotFoundException for an unknown package rather than returning
     * null.
     */
    private fun getPackageInfo(callingPackage: String): PackageInfo? {
        return packageManager.getPackageInfo(callingPackage, PackageManager.GET_SIGNATURES or PackageManager.GET_PERMISSIONS)
    }
    /**
     * Looks up the package named "android" and throws IllegalStateException when it has no single
     * signer to hash.
     */
    private fun getSystemSignature(): String {
        val packageInfo = getPackageInfo(ANDROID_PLATFORM)
        if (packageInfo != null) {
            val signature = packageInfo?.let { getSignature(it) }
            if (signature != null) {
                return signature
            }
        }

        throw IllegalStateException("Platform signature not found")
    }
    private fun getSignatureSha256(certificate: String): String {
        return getSignatureSha256(Base64.decode(certificate, 0))
    }

    private fun getSignatureSha256(certificate: ByteArray): String {
        try {
            val messageDigest = MessageDigest.getInstance("SHA256")
            messageDigest.update(certificate)
            // Each byte becomes two lowercase hex digits joined by colons, so bytes 0x0A and -1
            // give "0a:ff".
            return messageDigest.digest().joinToString(":") { "%02x".format(it) }
        } catch (e: NoSuchAlgorithmException) {
            Log.e("ERROR", "No such algorithm: " + e)
            throw RuntimeException("Could not find SHA256 hash algorithm", e)
        }
    }

    /**
     * Returns the raw 20-byte SHA-1 digest of the first signing certificate's encoded form, not
     * text. Checked exceptions are only printed, so a failure surfaces as a NullPointerException
     * at a later !!.
     */
    private fun getCertificateSHA1Fingerprint(mContext: Context): ByteArray {
        val packageManager: PackageManager = mContext.getPackageManager()
        val packageName: String = mContext.packageName
        val flags: Int = PackageManager.GET_SIGNATURES
        var packageInfo: PackageInfo? = null
        try {
            packageInfo = packageManager.getPackageInfo(packageName, flags)
        } catch (e: NameNotFoundException) {
            e.printStackTrace()
        }
        val signatures: Array<Signature> = packageInfo!!.signatures!!
        val cert: Signature = signatures[0]
        val certStream: InputStream = ByteArrayInputStream(cert.toByteArray())

        var certificateFactory: CertificateFactory? = null
        try {
            certificateFactory = CertificateFactory.getInstance("X509")
        } catch (e: CertificateException) {
            e.printStackTrace()
        }
        var x509Cert: X509Certificate? = null
        try {
            x509Cert = certificateFactory!!.generateCertificate(certStream) as X509Certificate
        } catch (e: CertificateException) {
            e.printStackTrace()
        }
        var md: MessageDigest? = null
        var publicKey: ByteArray? = null
        try {
            md = MessageDigest.getInstance("SHA1")
            publicKey = md.digest(x509Cert!!.encoded)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: CertificateEncodingException) {
            e.printStackTrace()
        }
        return publicKey!!
    }
    /**
     * Property initializers run top to bottom, so packageManager must stay above packageInfo,
     * whose getPackageInfo call reads it.
     */
    private val packageManager: PackageManager = context.packageManager
    val packageInfo = getPackageInfo(context.packageName)
    /**
     * If any link is null, toString on the null result gives the text "null" instead of failing.
     */
    val appName: String = packageInfo?.applicationInfo?.loadLabel(packageManager).toString()
    val signature = getSignature(packageInfo!!)
    /**
     * With two signers and label "My App", this gives "my app".
     */
    val userAgent: String = signature ?: appName.lowercase(Locale.ROOT)

    // Base64 of: signing certificate SHA-1 (Base64) + secret + package name
    fun getSecureUserAgent(): String
    {
        // Uses ShareGApplication's context and package info, not the constructor's context, so
        // both must be set before the first request or !! throws.
        val mContext: Context = ShareGApplication.context!!
        // Base64.DEFAULT ends with a newline, so the 20-byte digest becomes 28 characters plus a
        // line break.
        val cer: String = Base64.encodeToString(getCertificateSHA1Fingerprint(mContext), Base64.DEFAULT)
        val packge: String? = ShareGApplication.pinfo!!.packageName
        val origString = cer+"-YOUR_API_SECRET"+packge
        // The JDK basic encoder adds no line breaks, so the inner newline is hidden and the value
        // fits in one header.
        val encoder: java.util.Base64.Encoder = java.util.Base64.getEncoder()
        val useragentid = encoder.encodeToString(origString.toByteArray(Charsets.UTF_8))
        // Each call overwrites the shared field, so any reader of useragentId sees the latest
        // value.
        ShareGApplication.useragentId = useragentid
        val user_agent = ShareGApplication.useragentId!!
        return user_agent
    }

    /**
     * Member extension, usable only inside this class; bytes 0x1f and 0x0a give "1f0a".
     */
    fun ByteArray.toHex(): String = joinToString(separator = "") { eachByte -> "%02x".format(eachByte) }

    /**
     * The digest and encoding are recomputed for every request.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val useragent = getSecureUserAgent().toString()
        val userAgentRequest = request.newBuilder()
            .header(USER_AGENT, useragent).build()
        return chain.proceed(userAgentRequest)
    }

    companion object {
        const val USER_AGENT = "User-Agent"
        private const val ANDROID_PLATFORM = "android"
    }
}
