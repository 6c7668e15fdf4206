package com.example.namespace2;

/**
 * 定义原生资源文件的R
 */
public final class R {
    private R() {
    }
}
