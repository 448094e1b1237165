package com.melvetia.mashup;

import com.melvetia.mashup.data.MashupDataSource;

/**
 * Sets AppController's data source field directly, which is why that field is not private.
 */
public final class AppDataSourceBinder {

    /**
     * A null dataSource is stored as it is; a null instance throws.
     */
    public static void setDataSource(AppController instance, MashupDataSource dataSource) {
        instance.dataSource = dataSource;
    }
}
