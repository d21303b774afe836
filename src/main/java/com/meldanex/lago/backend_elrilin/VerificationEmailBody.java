/*
 * Request body for resendVerificationEmail; Gson writes the email under the JSON key "username".
 */
package com.meldanex.lago.backend_elrilin;

import com.google.gson.annotations.SerializedName;

public class VerificationEmailBody {
  @SerializedName("username")
  String email;

  public VerificationEmailBody(String email) {
    this.email = email;
  }
}
