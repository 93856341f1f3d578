package com.jalvetro.helpers;

public class ViewUtils {

  public static boolean checkBlank(String value) {
    return value == null || value.trim().length() == 0;
  }
}
