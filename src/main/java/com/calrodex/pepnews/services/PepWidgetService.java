/*
 * Gives the widget host a new PepWidgetRemoteViewsFactory for each bind, built on the application
 * context rather than the service.
 */
package com.calrodex.pepnews.services;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class PepWidgetService extends RemoteViewsService {

    public static final String TAG = PepWidgetService.class.getSimpleName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

        return(new PepWidgetRemoteViewsFactory(this.getApplicationContext(), intent));
    }
}
