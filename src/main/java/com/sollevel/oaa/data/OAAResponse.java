package com.sollevel.oaa.data;

import com.google.gson.annotations.SerializedName;

/**
 * The open access server's answer: a status ("accept", "reject", ...) and a message.
 */
public class OAAResponse {

  /**
   * Gson fills both fields. A field missing from the JSON stays null, and there are no setters.
   */
  @SerializedName("status")
  private String status;
  @SerializedName("message")
  private String message;

  public String getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }
}
