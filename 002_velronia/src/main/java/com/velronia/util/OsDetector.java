package com.velronia.util;

public class OsDetector {
}
