/*
 * Injection helper that sets a BaseActivity's public data-source field to the given
 * MashupDataSource.
 */
package com.melvetia.mashup.ui.base;

import com.melvetia.mashup.data.MashupDataSource;

public final class BaseActivity_MembersInjector{

  public static void injectMembers(BaseActivity instance, MashupDataSource mDataManager) {
    instance.mDataManager = mDataManager;
  }
}
