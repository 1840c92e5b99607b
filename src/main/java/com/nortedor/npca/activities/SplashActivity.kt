/*
 * Gathers runtime permissions, checks connectivity, then either signs in a saved user through the
 * API or opens the login screen. onCreate picks the entry point: API 23+ Lenovo devices first ask
 * for the overlay permission, other API 23+ devices ask for storage, SMS and contacts permissions,
 * and older versions go straight to the network check. Permission answers come back through
 * onActivityResult and onRequestPermissionsResult, which lead on to checkNetworkAndContinue. A
 * saved sign-in sends a request whose reply arrives in onResponse or onError; both dismiss the
 * shared progressDialog, then either start MainActivity or show an alert.
 */
package com.nortedor.npca.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.nortedor.npca.R
import com.nortedor.npca.network.ApiRequest
import com.nortedor.npca.dialogs.AlertMessageDialog
import com.nortedor.npca.dialogs.LoadingDialog
import com.nortedor.npca.listeners.ApiResponseListener
import com.nortedor.npca.utilities.AppConstants
import com.nortedor.npca.utilities.AppController
import com.nortedor.npca.utilities.JsonParser
import com.nortedor.npca.utilities.NetworkChecker
import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

class SplashActivity : AppCompatActivity(), ApiResponseListener {

    /**
     * Created in signInSavedUser and dismissed in onResponse and onError; it stays null until a
     * saved sign-in starts.
     */
    private var progressDialog: LoadingDialog? = null
    /**
     * With no signed-in user, the splash layout stays on screen for 1000 ms, one second, before
     * Login opens.
     */
    private val splashDelayMillis: Long = 1000
    /**
     * onActivityResult compares against overlayRequestCode, but onRequestPermissionsResult never
     * checks this code.
     */
    private val permissionRequestCode = 1
    private val overlayRequestCode = 1234
    private val requiredPermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_SMS,
        Manifest.permission.READ_CONTACTS
    )


    /**
     * Goes straight on only when all three permissions are already granted; otherwise it asks for
     * the whole array, and the answer arrives in onRequestPermissionsResult.
     */
    private fun requestPermissions() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_SMS
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            checkNetworkAndContinue()
        } else {
            ActivityCompat.requestPermissions(
                this,
                requiredPermissions,
                permissionRequestCode
            )
        }
    }

    private fun checkNetworkAndContinue() {
        val networkChecker = NetworkChecker(this)
        // With no connection, the activity shows an alert and closes instead of waiting for the
        // network.
        if (networkChecker.isConnected()) {
            // The cast requires the application class to be AppController, or it throws.
            val appController = applicationContext as AppController
            if (appController.isSignedIn()) {
                signInSavedUser()
            } else {
                Handler().postDelayed({ launchLoginScreen() }, splashDelayMillis)
            }
        } else {
            val message = resources.getString(R.string.noInternetConnectionMessage)
            val alert = AlertMessageDialog(this, "Alert!", message)
            alert.setOnDismissListener { this@SplashActivity.finish() } // Close the activity when there's no internet, once the alert is read
            alert.show()
        }
    }

    private fun launchLoginScreen() {
        val intent = Intent(this, Login::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Needs both a non-empty mobile number and a non-null auth token; if either is missing, it
     * falls back to the login screen.
     */
    private fun signInSavedUser() {
        val appController = applicationContext as AppController
        val mobile = appController.mobileNo

        if (mobile.isNotEmpty()) {
            val authToken = appController.authToken
            if (authToken != null) {
                // The null check stops a repeated call from stacking a second dialog.
                if (progressDialog == null) {
                    progressDialog = LoadingDialog(this)
                    progressDialog!!.setCancelable(false)
                    progressDialog!!.show()
                }
                // onResponse looks for the "signIn" tag before it opens MainActivity; the reply
                // comes back through this activity's listener methods.
                ApiRequest().sendSignInRequest(AppConstants.signInUrl, mobile, authToken, this, "signIn")
            } else {
                launchLoginScreen()
            }
        } else {
            launchLoginScreen()
        }
    }

    /**
     * If the overlay permission is already held, or the check throws, it moves on to runtime
     * permissions. Otherwise it opens the system overlay settings for this package and resumes in
     * onActivityResult.
     */
    private fun requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!android.provider.Settings.canDrawOverlays(this)) {
                    val intent = Intent(
                        android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:${packageName}")
                    )
                    startActivityForResult(intent, overlayRequestCode)
                } else {
                    requestPermissions()
                }
            } catch (e: Exception) {
                requestPermissions()
            }
        }
    }

    /**
     * resultCode is ignored, so the flow goes on whether or not overlay access was granted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == overlayRequestCode) {
            requestPermissions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash1)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Lowercasing the brand lets "Lenovo" and "LENOVO" both match.
            val deviceBrand = Build.BRAND.toLowerCase()
            if (deviceBrand.contains("lenovo")) {
                requestOverlayPermission()
            } else {
                requestPermissions()
            }
        } else {
            checkNetworkAndContinue()
        }
    }

    /**
     * grantResults is not read, so the network check runs even when a permission is denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        checkNetworkAndContinue()
    }

    /**
     * UI work is posted with runOnUiThread, so this works on whichever thread the request calls
     * back on.
     */
    override fun onResponse(response: String?, tag: String?) {
        runOnUiThread {
            if (progressDialog != null) progressDialog!!.dismissLoading()
        }

        // A body containing "404 Not Found" or an HTML "DOCTYPE" is shown as the 404 alert and
        // never parsed as JSON.
        if (response != null && (response.contains("404 Not Found") || response.contains("DOCTYPE"))) {
            runOnUiThread {
                val title = resources.getString(R.string.title404)
                val errorMessage = resources.getString(R.string.error_message404)
                AlertMessageDialog(this, title, errorMessage).show()
            }
            return
        }

        // A null response only dismisses the dialog.
        if (response != null) {
            try {
                val jsonObject = JSONObject(response)
                val statusCode = jsonObject.getInt("statusCode")
                val message = jsonObject.getString("message")

                // A statusCode of 0 counts as success. Any other value shows the server's message.
                // Success with a tag other than "signIn" does nothing.
                if (statusCode == 0) {
                    if (tag == "signIn") {
                        val userInfo = JsonParser().parseUserInfo(response)

                        (applicationContext as AppController).setSignedIn(true)
                        runOnUiThread {
                            val intent = Intent(applicationContext, MainActivity::class.java)
                            // The parsed user is both put in the intent and stored in
                            // AppConstants.currentUser.
                            intent.putExtra("userInfo", userInfo as Serializable)
                            AppConstants.currentUser = userInfo
                            startActivity(intent)
                            finish()
                            // Called after startActivity and finish so the slide animation applies
                            // to this transition.
                            overridePendingTransition(R.anim.left_in, R.anim.right_out)
                        }
                    }
                } else {
                    runOnUiThread { AlertMessageDialog(this, "Alert!", message).show() }
                }
            } catch (e: JSONException) {
                // A malformed body is logged and shown, as an error is. The loading dialog is
                // already dismissed.
                e.printStackTrace()
                runOnUiThread { AlertMessageDialog(this, "Error!", e.message).show() }
            }
        }
    }

    /**
     * The activity stays open behind the error alert, with no retry.
     */
    override fun onError(message: String?, tag: String?) {
        runOnUiThread {
            if (progressDialog != null) progressDialog!!.dismissLoading()
            AlertMessageDialog(this, "Error!", message).show()
        }
    }

    /**
     * Returns null until a saved sign-in has begun.
     */
    fun getProgressDialog(): LoadingDialog? = progressDialog
}
