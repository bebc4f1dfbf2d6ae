package com.selvara.okhttp.base;

import java.util.HashMap;

/**
 * 请求头（名称 - 值）
 */
public class HttpHeader extends HashMap<String, String> {
}
