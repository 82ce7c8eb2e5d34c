// Stand-in for the Facebook SDK 4.x class com.facebook.login.LoginResult: what a successful login hands over (the
// app reads nothing of it).
package com.facebook.login;

public class LoginResult {
}
