/*
 * Exposes the app-wide data source and fills an AppController with it.
 */
package com.melvetia.mashup.injection.component;

import com.melvetia.mashup.AppController;
import com.melvetia.mashup.data.MashupDataSource;

public interface AppComponent {
    void injectAppController(AppController appController);

    MashupDataSource getController();

}
