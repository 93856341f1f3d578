// Stand-in for Firebase Authentication's credential type (the sign-in service can't be reached here); none is ever made.
package com.google.firebase.auth;

public abstract class AuthCredential {
}
