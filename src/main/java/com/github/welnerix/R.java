package com.github.welnerix;

public final class R {
    private R() {
    }
}
