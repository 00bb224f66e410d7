package com.lanvotro.instrument.internal;

/* package */interface EventListener2<T> {

    void onSdkStop(T t);
}
