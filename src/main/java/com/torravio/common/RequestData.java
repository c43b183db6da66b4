/*
 * Keeps the current request's Detail per thread, so code on the same thread can fetch it; a thread
 * that never called setDetail gets null.
 */
package com.torravio.common;

import com.torravio.dto.management.Detail;

public final class RequestData {
    private static final ThreadLocal<Detail> DETAIL = new ThreadLocal<>();

    public static Detail getDetail() {
        return DETAIL.get();
    }

    public static void setDetail(Detail detail) {
        DETAIL.set(detail);
    }
}
