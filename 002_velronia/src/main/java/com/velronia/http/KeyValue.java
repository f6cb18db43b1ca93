package com.velronia.http;

public class KeyValue {
}
