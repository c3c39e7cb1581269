package com.talnemex.data.meta

import com.google.gson.annotations.SerializedName

/** The server's answer to a sign-in or a token refresh. */
class AccessTokenResponse(@SerializedName("token") val accessToken: AccessToken)
