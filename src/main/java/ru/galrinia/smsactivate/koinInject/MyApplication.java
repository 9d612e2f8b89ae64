package ru.galrinia.smsactivate.koinInject;

import android.app.Application;

import app.main.core.di.AppModules;

import j.d.a.b.f0.e;

import java.util.List;

import m.Unit;
import m.p.b.Function1;

import o.a.b.KoinApplication;
import o.a.b.c;
import o.a.b.f.GlobalContext;
import o.a.b.h.KoinAppAlreadyStartedException;
import o.a.b.j.Level;

/**
 * Starts Koin once per process, before any activity is created.
 */
public final class MyApplication extends Application {

    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // Registers the Android context first, then the app module. Only the INFO branch logs
            // the definition count and a duration.
            final Function1<KoinApplication, Unit> koinAppDeclaration = new Function1<KoinApplication, Unit>() {
                @Override
                public Unit invoke(KoinApplication koinApplication) {
                    Level level = Level.INFO;
                    MyApplication application = MyApplication.this;
                    // Register the Android context with Koin
                    if (koinApplication.a.c.d(level)) {
                        koinApplication.a.c.c("[init] declare Android Context");
                    }
                    koinApplication.a.a(e.k0(e.o0(false, new o.a.a.b.a.b(application), 1)), true);
                    List modules = e.k0(AppModules.appModule);
                    if (koinApplication.a.c.d(level)) {
                        double duration = e.m0(new c(koinApplication, modules));
                        int size = koinApplication.a.b_3.b_3.size();
                        koinApplication.a.c.c("loaded " + size + " definitions - " + duration + " ms");
                    } else {
                        koinApplication.a.a(modules, koinApplication.b);
                    }
                    return Unit.INSTANCE;
                }
            };
            GlobalContext globalContext = GlobalContext.a;
            // Holding the GlobalContext lock makes the check and set of GlobalContext.b atomic. A
            // second start throws KoinAppAlreadyStartedException.
            synchronized (globalContext) {
                KoinApplication koinApplication = new KoinApplication(null);
                KoinApplication koinApplication2 = koinApplication;
                if (GlobalContext.b != null) {
                    throw new KoinAppAlreadyStartedException("A Koin Application has already been started");
                }
                // Set before the declaration runs, so GlobalContext.b stays set even if the
                // declaration throws.
                GlobalContext.b = koinApplication2.a;
                koinAppDeclaration.invoke(koinApplication);
            }
        } catch (Throwable throwable) {
            // Any throwable, checked or not, leaves onCreate unwrapped.
            throw sneakyThrow(throwable);
        }
    }

    // Kotlin exceptions are unchecked; rethrow them unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
