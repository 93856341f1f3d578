// Stand-in for the Firebase core (Google's services can't be reached here): there is nothing to set up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

  public static void initializeApp(Context context) {
  }
}
