/*
 * Reuses WXEntryActivity's behavior unchanged under a second activity name.
 */
package com.evtalix.h5qp.wxapi;

public class WXPayEntryActivity extends WXEntryActivity {
}
