/*
 * Declares an abstract TXBaseActivity subtype that adds no members.
 */
package com.norbelia.common.activity;

abstract public class TXPermissionActivity extends TXBaseActivity {
}
