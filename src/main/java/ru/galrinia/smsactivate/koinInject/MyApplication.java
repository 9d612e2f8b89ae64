/*
 * Starts Koin dependency injection when the application process is created. The declaration
 * registers this Application as the Android context and loads AppModules.appModule, so anything
 * resolved later can inject from that module.
 */
package ru.galrinia.smsactivate.koinInject;

import android.app.Application;

import app.main.core.di.AppModules;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.koin.android.ext.koin.KoinExtKt;
import org.koin.core.KoinApplication;
import org.koin.core.context.DefaultContextExtKt;

public final class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the Android context first, then the app module.
        final Function1<KoinApplication, Unit> koinAppDeclaration = new Function1<KoinApplication, Unit>() {
            @Override
            public Unit invoke(KoinApplication koinApplication) {
                KoinExtKt.androidContext(koinApplication, MyApplication.this);
                koinApplication.modules(AppModules.appModule);
                return Unit.INSTANCE;
            }
        };
        // A second start throws KoinAppAlreadyStartedException.
        DefaultContextExtKt.startKoin(koinAppDeclaration);
    }
}
