// Stand-in for Tencent's QQ connect SDK (a sign-in service): the error a failed QQ sign-in reports.
package com.tencent.tauth;

public class UiError {
}
