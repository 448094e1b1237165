/*
 * Wraps a single AppCompatActivity passed in at construction.
 */
package com.melvetia.mashup.injection.module;

import android.support.v7.app.AppCompatActivity;

public class ActivityModule {

  private AppCompatActivity activity;

  public ActivityModule(AppCompatActivity activity) {
    this.activity = activity;
  }

}
