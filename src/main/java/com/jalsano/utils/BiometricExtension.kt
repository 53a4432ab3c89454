/*
 * Connects a React Native caller to the AndroidX biometric prompt. checkIfBiometricAvailable
 * probes what the device supports. startBiometric stores the caller's callbacks, builds a prompt
 * bound to the current activity and shows it. Results arrive through the stored callbacks, and
 * each one is cleared after its single use.
 */
package com.jalsano.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BiometricExtension {
  /**
   * Rebuilt on every start, so each prompt gets a callback that reads the latest stored callbacks.
   */
  private var biometricPrompt: BiometricPrompt? = null
  private var successCallback: Callback? = null
  private var errorCallback: Callback? = null

  // Reports "FINGER" for strong biometrics, "FACE" for weak ones, otherwise "error"
  fun checkIfBiometricAvailable(
    context: ReactApplicationContext,
    success: Callback,
    error: Callback,
  ) {
    val biometricManager = BiometricManager.from(context)
    // Strong is checked first, so a device passing both checks reports "FINGER".
    if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS) {
      success("FINGER")
    } else if (biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
      success("FACE")
    } else {
      error("error")
    }
  }

  private fun setBiometricPromptInfo(title: String): BiometricPrompt.PromptInfo {
    return BiometricPrompt.PromptInfo
      .Builder()
      .setTitle(title)
      .setSubtitle("")
      .setDescription("")
      .setAllowedAuthenticators(
        BiometricManager.Authenticators.BIOMETRIC_WEAK,
      )
      .setNegativeButtonText("Cancel")
      .build()
  }

  private fun initBiometricPrompt(context: ReactApplicationContext) {
    val executor = ContextCompat.getMainExecutor(context)
    val biometricPromptAuthentication = object : BiometricPrompt.AuthenticationCallback() {
      override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        errorCallback?.invoke("error")
        // Only the callback for the outcome that happened is cleared; the other stays set until
        // the next start replaces it.
        errorCallback = null
        super.onAuthenticationError(errorCode, errString)
      }

      override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        successCallback?.invoke("success")
        successCallback = null
        super.onAuthenticationSucceeded(result)
      }

      // A rejected attempt calls neither callback, and the prompt stays open for another try.
      override fun onAuthenticationFailed() {
        super.onAuthenticationFailed()
      }
    }
    // The current activity must be an AppCompatActivity; otherwise, including when there is none,
    // the cast throws.
    biometricPrompt = BiometricPrompt(
      context.currentActivity as AppCompatActivity,
      executor,
      biometricPromptAuthentication,
    )
  }

  fun startBiometric(
    context: ReactApplicationContext,
    success: Callback,
    error: Callback,
    title: String,
  ) {
    // Runs on the main thread, and the callbacks are stored before the prompt exists so its
    // results find them.
    CoroutineScope(Dispatchers.Main).launch {
      successCallback = success
      errorCallback = error
      initBiometricPrompt(context)
      biometricPrompt?.authenticate(setBiometricPromptInfo(title))
    }
  }
}
