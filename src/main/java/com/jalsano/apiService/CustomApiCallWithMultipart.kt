package com.jalsano.apiService

import android.content.Context
import com.jalsano.apiService.ApiRequest.accessToken
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Uploads the course picture as multipart/form-data: fields courseId, courseName and viewerMode (those not
 * null) and the JPEG file as "image", with the user's access token.
 */
class CustomApiCallWithMultipart(
    context: Context?,
    url: String,
    courseId: String?,
    courseName: String?,
    viewerMode: String?,
    file: File?,
    token: String?,
    callback: ResponseCallback
) {
    interface ResponseCallback : ApiResponseCallback

    init {
        ApiRequest.send(url, callback) {
            requireNotNull(file) { "no file to upload" }
            val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            courseId?.let { form.addFormDataPart("courseId", it) }
            courseName?.let { form.addFormDataPart("courseName", it) }
            viewerMode?.let { form.addFormDataPart("viewerMode", it) }
            form.addFormDataPart("image", file.name, file.asRequestBody("image/jpeg".toMediaType()))
            accessToken(token)
            post(form.build())
        }
    }
}
