/*
 * Extends AppCompatActivity without adding or overriding anything, so it behaves exactly as its
 * parent.
 */
package com.akamai.cast.activity;

import android.support.v7.app.AppCompatActivity;

public class CastAmpCompatActivity extends AppCompatActivity {
}
