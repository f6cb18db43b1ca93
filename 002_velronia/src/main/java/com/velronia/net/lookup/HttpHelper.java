package com.velronia.net.lookup;

public class HttpHelper {
}
